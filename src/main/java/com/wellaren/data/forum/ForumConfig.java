/*
 * Holder that ForumStore.loadForumConfig fills from the config reply; ForumModule reads four of
 * the flags.
 */
package com.wellaren.data.forum;

/** The forum's settings as it reports them, each "1" for on; null when not reported. */
public final class ForumConfig {
    public String registrationEnabled;
    public String guestMemberListEnabled;
    public String guestSearchEnabled;
    public String memberListDisabled;
    public String messageEnabled;
    public String conversationEnabled;
}
