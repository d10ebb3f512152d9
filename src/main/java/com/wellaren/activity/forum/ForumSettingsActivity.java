package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/** A screen that the main screen opens; it shows its title only. */
public final class ForumSettingsActivity extends BaseActivity {
}
