package com.wellaren.forum;

import android.support.v4.app.Fragment;

/** The support Fragment that the app's screens build on. */
public class BaseFragment extends Fragment {
}
