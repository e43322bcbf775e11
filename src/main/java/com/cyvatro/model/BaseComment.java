/*
 * Shared comment model whose fields come from JSON mapping or from setData. setData stamps a new
 * comment with the logged-in user's face, name, id and level, sets is_self to 1, and sets the time
 * to the R.string.just resource. Equality and hashing use comment_id alone.
 */
package com.cyvatro.model;

import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.utils.ResourceUtils;

/**
 * 基础 评论对象
 */
public class BaseComment extends BaseModel {
    public String face;
    public String ctime;
    public String level;
    public String comment_id;

    public String user_name;
    public String content;
    public String user_id;
    /**
     * 被回复的评论id
     */
    public String reply_comment_id;

    public String reply_user_id_name;
    public String reply_user_id;
    public String reply_content;
    public String resource_id;
    public String type;

    /**
     * Set to 1 by both setData forms to mark a comment the current user wrote.
     */
    public int is_self;// 是不是自己发的


    /**
     * Reply form: the reply_ fields copy the replied-to comment's author name, user id and
     * content, and reply_comment_id is not set. If no user is logged in it returns null and
     * changes nothing; otherwise it returns this.
     */
    public BaseComment setData(BaseComment comment, String content, String comment_id) {
        User user = DBManager.INSTANCE.getUser();
        if (user == null) return null;
        this.comment_id = comment_id;
        this.is_self = 1;
        this.face = user.getFace();
        this.user_name = user.getUsername();
        this.ctime = ResourceUtils.getString(R.string.just);
        this.content = content;
        this.reply_user_id_name = comment.user_name;
        this.reply_user_id = comment.user_id;
        this.reply_content = comment.content;
        this.user_id = user.getUser_id();
        // Concatenation turns the level into a string; for example, level 3 becomes "3".
        this.level = user.getLevel() + "";
        return this;
    }

    /**
     * Same as the reply form but leaves every reply_ field untouched.
     */
    public BaseComment setData(String content, String comment_id) {
        User user = DBManager.INSTANCE.getUser();
        if (user == null) return null;
        this.comment_id = comment_id;
        this.is_self = 1;
        this.face = user.getFace();
        this.user_name = user.getUsername();
        this.ctime = ResourceUtils.getString(R.string.just);
        this.content = content;
        this.user_id = user.getUser_id();
        this.level = user.getLevel() + "";
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a VideoComment never equals an ActivityComment, even when both
        // have the same comment_id.
        if (o == null || getClass() != o.getClass()) return false;
        BaseComment comment = (BaseComment) o;
        return comment_id.equals(comment.comment_id);
    }

    @Override
    public int hashCode() {
        return comment_id.hashCode();
    }
}
