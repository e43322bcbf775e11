/*
 * The field names are the JSON keys that Gson maps by name when DBManager reads and writes this
 * class. Because of that, renaming a field changes the stored and parsed format.
 */
package com.cyvatro.dao;

import com.cyvatro.proguard.IKeepClass;

/**
 * The user as the server sends it (login, start and user-info replies); the current one is kept by
 * DBManager.
 */
public class User implements Cloneable, IKeepClass {
    private String user_id;
    private String username;
    private String face;
    private String email;
    /**
     * sex and level are Integers, so a key that is absent stays null. The int fields below default
     * to 0 instead.
     */
    private Integer sex;
    private Integer level;
    private String mobile;
    private String point;
    private String city;
    private int is_remind;
    private int is_msg;
    private int follow;
    /**
     * The login token (a JWT) that the login replies carry; SessionManager keeps it.
     */
    private String token;

    /**
     * There is no setter for user_id, level, mobile, point, city, the flags or the token, so they
     * only change by parsing JSON.
     */
    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getLevel() {
        return level;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPoint() {
        return point;
    }

    public String getCity() {
        return city;
    }

    public int getIs_remind() {
        return is_remind;
    }

    public int getIs_msg() {
        return is_msg;
    }

    public int getFollow() {
        return follow;
    }

    public String getToken() {
        return token;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
