/*
 * Loads the settings properties file from the raw resource once, in the constructor, and exposes
 * it as fields: the two colours in the mutable AppSetting, and the module id and forum URL as
 * finals.
 */
package com.wellaren.manager;

import android.content.Context;

import com.mobile.gamer.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** The app's settings, read from res/raw/settings.properties: theme colours and the forum module. */
public final class ConfigManager {
    public final AppSetting config = new AppSetting();
    public final long forumModuleId;
    public final String forumUrl;

    public ConfigManager(final Context context) {
        final Properties settings = new Properties();
        try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
            settings.load(in);
        } catch (final IOException ex) {
            // Wrapped unchecked, so a missing or unreadable file makes app start fail.
            throw new UncheckedIOException(ex);
        }
        config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
        config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
        // ForumModuleId must be present and a decimal long; otherwise parseLong throws
        // NumberFormatException.
        forumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
        forumUrl = settings.getProperty("ForumUrl");
    }

    public static final class AppSetting {
        /** "DARK" for the dark layouts, anything else for the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, as Color.parseColor reads it. */
        public String ActionBarBgColor;
    }
}
