/*
 * Keeps each module's username and password in the private "accounts" SharedPreferences, under
 * keys made from the module id: module 1 uses "1.username" and "1.password".
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumModule;

/** The credentials saved for each forum module, kept across restarts; null clears one. */
public final class AccountStore {
    private final SharedPreferences preferences;

    public AccountStore(final Context context) {
        preferences = context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    public String getUsername(final ForumModule module) {
        // An absent key reads as null, so a module with no saved account gives null.
        return preferences.getString(module.id + ".username", null);
    }

    public String getPassword(final ForumModule module) {
        return preferences.getString(module.id + ".password", null);
    }

    public void setUsername(final ForumModule module, final String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(module.id + ".username", value).apply();
    }

    public void setPassword(final ForumModule module, final String value) {
        preferences.edit().putString(module.id + ".password", value).apply();
    }
}
