/*
 * HTTP client for the forum modules and holder of their state. Only the module from the settings
 * is registered, so every id passed in must be that module's id. Each public request goes through
 * call and then copies the reply's data object into a typed result. login and loadForumConfig also
 * store what they read on the ForumModule, and login keeps the session token for logout. Calls
 * block on the network, which is why SignInTask runs login in doInBackground.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to the forum modules over HTTP (each reply is JSON {success, data, message}) and holds the
 * credentials that login uses. A request that fails on the way comes back unsuccessful with the
 * error's message.
 */
public final class ForumStore {
    /**
     * Volatile because a background task sets them and login may read them on another thread; both
     * must be non-null for login to send a request.
     */
    public volatile String username;
    public volatile String password;
    private final Map<Long, ForumModule> modules = new ConcurrentHashMap<>();
    /**
     * Session token of each module's last successful login, removed again by logout.
     */
    private final Map<Long, String> sessions = new ConcurrentHashMap<>();

    public ForumStore(final ConfigManager configManager) {
        modules.put(configManager.forumModuleId, new ForumModule(configManager.forumModuleId, configManager.forumUrl));
    }

    public ForumModule getModule(final long id) {
        return modules.get(id);
    }

    public boolean hasCredentials() {
        return username != null && password != null;
    }

    public void setCredentials(final String username, final String password) {
        this.username = username;
        this.password = password;
    }

    public RestfulApiResult<ForumConfig> loadForumConfig(final long id) {
        final RestfulApiResult<JSONObject> reply = call(id, "config", null);
        // On failure data stays null and message carries the forum's text or the exception's.
        final RestfulApiResult<ForumConfig> result = new RestfulApiResult<>(reply.success, null, reply.message);
        if (reply.success && reply.data != null) {
            final ForumConfig config = new ForumConfig();
            // optString with a null fallback leaves an absent key null, and turns a reported
            // number such as 1 into the string "1".
            config.registrationEnabled = reply.data.optString("registrationEnabled", null);
            config.guestMemberListEnabled = reply.data.optString("guestMemberListEnabled", null);
            config.guestSearchEnabled = reply.data.optString("guestSearchEnabled", null);
            config.memberListDisabled = reply.data.optString("memberListDisabled", null);
            config.messageEnabled = reply.data.optString("messageEnabled", null);
            config.conversationEnabled = reply.data.optString("conversationEnabled", null);
            // Assigns the same object to the result and the module, so the module's flag checks
            // follow this reply.
            getModule(id).config = result.data = config;
        }
        return result;
    }

    /** Signs in with the held credentials; on success the module's user is set. */
    public RestfulApiResult<ForumUser> login(final long id) {
        if (!hasCredentials()) {
            // No request is sent; the result is unsuccessful and has no message.
            return new RestfulApiResult<>(false, null, null);
        }
        final RestfulApiResult<JSONObject> reply = call(id, "login", "username=" + encode(username) + "&password=" + encode(password));
        final RestfulApiResult<ForumUser> result = new RestfulApiResult<>(reply.success, null, reply.message);
        if (reply.success && reply.data != null) {
            final ForumUser user = new ForumUser();
            user.userId = reply.data.optLong("userId");
            user.userName = reply.data.optString("userName", null);
            user.avatarUrl = reply.data.optString("avatarUrl", null);
            // The token is kept per module for logout; on failure neither the token nor the
            // module's user changes.
            sessions.put(id, reply.data.optString("token"));
            getModule(id).user = result.data = user;
        }
        return result;
    }

    /** Ends the forum session of the last login; false when there was none or the forum refused. */
    public boolean logout(final long id) {
        final String token = sessions.remove(id);
        // The token is removed before the request, so a second logout returns false without
        // calling the forum; the && skips the request when no token was held.
        return token != null && call(id, "logout", "token=" + encode(token)).success;
    }

    public RestfulApiResult<ForumStatistics> getStatistics(final long id) {
        final RestfulApiResult<JSONObject> reply = call(id, "statistics", null);
        final RestfulApiResult<ForumStatistics> result = new RestfulApiResult<>(reply.success, null, reply.message);
        if (reply.success && reply.data != null) {
            result.data = new ForumStatistics();
            // Each figure goes through number, so {"totalPosts": 5} gives 5 and a missing key
            // gives null.
            result.data.totalThreads = number(reply.data, "totalThreads");
            result.data.totalPosts = number(reply.data, "totalPosts");
            result.data.totalMembers = number(reply.data, "totalMembers");
            result.data.activeMembers = number(reply.data, "activeMembers");
            result.data.totalOnline = number(reply.data, "totalOnline");
            result.data.guestOnline = number(reply.data, "guestOnline");
        }
        return result;
    }

    /** GETs api/{path} of the module's forum, or POSTs the form when there is one. */
    private RestfulApiResult<JSONObject> call(final long id, final String path, final String form) {
        try {
            // The module URL must end with a slash, because "api/" plus the path is appended to it
            // directly.
            final HttpURLConnection connection = (HttpURLConnection) new URL(getModule(id).url + "api/" + path).openConnection();
            if (form != null) {
                // Enabling output turns the request into a POST; the body is written before the
                // reply is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws an IOException for an error status, so such a reply becomes an
            // unsuccessful result, just like a network failure.
            try (InputStream in = connection.getInputStream()) {
                final JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // A missing success reads as false, a data value that is not an object as null,
                // and a missing message as null.
                return new RestfulApiResult<>(reply.optBoolean("success"), reply.optJSONObject("data"), reply.optString("message", null));
            }
        } catch (final IOException | JSONException ex) {
            ErrorLogger.log(ex);
            // Only IOException and JSONException are turned into a result; other exceptions
            // propagate to the caller.
            return new RestfulApiResult<>(false, null, ex.getMessage());
        }
    }

    private static Long number(final JSONObject json, final String name) {
        // optLong coerces a present value and falls back to 0 when it cannot, so only an absent
        // key yields null.
        return json.has(name) ? json.optLong(name) : null;
    }

    private static String encode(final String value) {
        // Form encoding in UTF-8: "a b&c" becomes "a+b%26c", so the credentials cannot split the
        // form.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static final class RestfulApiResult<T> {
        public boolean success;
        public T data;
        public String message;

        public RestfulApiResult(final boolean success, final T data, final String message) {
            this.success = success;
            this.data = data;
            this.message = message;
        }
    }
}
