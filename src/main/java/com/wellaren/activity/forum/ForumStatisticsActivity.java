/*
 * Statistics screen: hosts ForumStatisticsFragment for the module id passed in the starting
 * intent, which is 0 when the extra is absent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** The statistics of the forum module of ARG_MODULE_ID. */
public final class ForumStatisticsActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host(new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0), savedInstanceState);
    }
}
