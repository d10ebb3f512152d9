/*
 * Filled by ForumStore.login from the login reply's data object.
 */
package com.wellaren.data.forum;

/** The signed-in member of a forum. */
public final class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}
