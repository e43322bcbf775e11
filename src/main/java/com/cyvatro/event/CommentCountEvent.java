/*
 * Carries a post id together with its new comment count, so that subscribers can update their own
 * copy of that number.
 */
package com.cyvatro.event;

/**
 * A post's comment count changed (posted after a comment is sent).
 */
public class CommentCountEvent {
    public final String activityId;
    public final long commentNum;

    public CommentCountEvent(String activityId, long commentNum) {
        this.activityId = activityId;
        this.commentNum = commentNum;
    }
}
