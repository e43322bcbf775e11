/*
 * Video comment model with no fields of its own. Its factories return null when no user is logged
 * in; otherwise they fill a new comment from the current user, either standalone or as a reply to
 * a given comment.
 */
package com.cyvatro.model;

import com.cyvatro.dao.DBManager;

/**
 * 视频的评论
 *
 */
public class VideoComment extends BaseComment {


	public static VideoComment createSelf(String content, String comment_id) {
		if (DBManager.INSTANCE.getUser() == null) return null;
		VideoComment comments = new VideoComment();
		comments.setData(content, comment_id);
		return comments;
	}

	public static VideoComment createFake(BaseComment comment, String content, String comment_id) {
		if (DBManager.INSTANCE.getUser() == null) return null;
		VideoComment comments = new VideoComment();
		comments.setData(comment, content, comment_id);
		return comments;
	}
}
