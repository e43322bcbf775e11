/*
 * Comment model for an activity post that adds the owning activity id. Its two factories build a
 * comment by the logged-in user, either standalone or as a reply.
 */
package com.cyvatro.model;

import com.cyvatro.dao.DBManager;

/**
 * 动态的评论模型
 */
public class ActivityComment extends BaseComment {

    public String activity_id;// 所属动态id

    /**
     * Returns null when no user is logged in; otherwise the comment is filled from the current
     * user and has no reply fields set.
     */
    public static ActivityComment createSelf(String content, String comment_id) {
        if (DBManager.INSTANCE.getUser() == null) return null;
        ActivityComment comments = new ActivityComment();
        comments.setData(content, comment_id);
        return comments;
    }

    public static ActivityComment createFake(BaseComment comment, String content, String comment_id) {
        if (DBManager.INSTANCE.getUser() == null) return null;
        ActivityComment comments = new ActivityComment();
        comments.setData(comment, content, comment_id);
        return comments;
    }

}
