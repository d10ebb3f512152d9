/*
 * Sign-in screen: each tap of the sign-in button starts a new SignInTask with the two fields'
 * current text. The task sets the credentials in ForumStore and logs in off the UI thread. Back on
 * the UI thread it either saves the account to AccountStore and finishes, or shows the forum's
 * message.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.mobile.gamer.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.manager.ForumStore.RestfulApiResult;
import com.wellaren.task.BaseAsyncTask;

/**
 * Signs in to the forum module of ARG_MODULE_ID. On success the credentials are saved and the
 * screen finishes with RESULT_OK; on failure it shows the forum's message and stays.
 */
public final class ForumSignInActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in).setOnClickListener(view -> new SignInTask(
                ((EditText) findViewById(R.id.user_name)).getText().toString(),
                ((EditText) findViewById(R.id.password)).getText().toString()).execute());
    }

    private final class SignInTask extends BaseAsyncTask {
        /**
         * Read from the starting intent when the task is built; without the extra this is 0.
         */
        private final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        private final String username;
        private final String password;

        SignInTask(final String username, final String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            // Set before login because login reads the held credentials; they stay held even when
            // the login fails.
            appContext.forumStore.setCredentials(username, password);
            return appContext.forumStore.login(moduleId);
        }

        @Override
        protected void onPostExecute(final Object result) {
            final RestfulApiResult<ForumUser> login = (RestfulApiResult<ForumUser>) result;
            if (login.success) {
                final ForumModule module = appContext.forumStore.getModule(moduleId);
                // Saving them lets a later start of the main screen sign in on its own.
                appContext.accountStore.setUsername(module, username);
                appContext.accountStore.setPassword(module, password);
                // The result is set before finish so MainActivity receives RESULT_OK under the
                // sign-in request code.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, login.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
