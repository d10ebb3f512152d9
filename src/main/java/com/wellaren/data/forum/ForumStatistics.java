/*
 * Filled by ForumStore.getStatistics; boxed Longs keep an absent figure apart from a reported
 * zero.
 */
package com.wellaren.data.forum;

/** The forum's statistics; a figure the forum does not report is null. */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
