/*
 * State of one forum module, shared between background tasks and the UI thread; ForumStore sets
 * config and user, and the screens read them through these checks.
 */
package com.wellaren.data.forum;

/**
 * One forum the app shows: its address, its config once loaded and the signed-in user. The flags
 * are on only when the loaded config says "1".
 */
public final class ForumModule {
    public final long id;
    public final String url;
    /**
     * Volatile because background tasks write config and user while the UI thread reads them; a
     * null config turns every flag off.
     */
    public volatile ForumConfig config;
    public volatile ForumUser user;

    public ForumModule(final long id, final String url) {
        this.id = id;
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMemberListDisabled() {
        return config != null && "1".equals(config.memberListDisabled);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }
}
