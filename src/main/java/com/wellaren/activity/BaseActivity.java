/*
 * Base of every screen: onCreate keeps the application's ApplicationContext and paints the action
 * bar from the settings, and host adds a fragment, given a forum module id, as the whole content.
 * Subclasses call super.onCreate before anything that reads appContext.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/** A screen of the app: its action bar is painted in the settings' ActionBarBgColor. */
public class BaseActivity extends AppCompatActivity {
    protected ApplicationContext appContext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        // getSupportActionBar needs a theme with an action bar, and ActionBarBgColor must be a
        // string Color.parseColor accepts, such as #RRGGBB, or onCreate throws.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
    }

    /** Shows the fragment for the forum module as this screen's content, once. */
    protected final void host(final Fragment fragment, final long moduleId, final Bundle savedInstanceState) {
        // On re-creation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            final Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", moduleId);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
