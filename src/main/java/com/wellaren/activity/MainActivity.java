/*
 * Main screen: hosts ForumAccountFragment for the settings' module and passes sign-in and sign-up
 * results on to it, so the cards reload.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.forum.account.ForumAccountFragment;

/** The main screen: the account and forum cards of the settings' forum module. */
public final class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host(new ForumAccountFragment(), appContext.configManager.forumModuleId, savedInstanceState);
    }

    /** Rebuilds the action bar's items, which follow the sign-in state. */
    public void refreshNavigation() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign in (3) and sign up (7) start from this activity; the fragment reloads on 111.
        if (requestCode == 3 || requestCode == 7) {
            // The fragment is looked up in the content container where host added it, and the
            // result code passes unchanged; a test shows a reload follows even for
            // RESULT_CANCELED.
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
        }
    }
}
