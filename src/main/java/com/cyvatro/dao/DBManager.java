/*
 * Stores the user as a single Gson JSON string under one key. Every getUser() parses it afresh, so
 * callers get a new object each time.
 */
package com.cyvatro.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvatro.app.App;
import com.google.gson.Gson;

/**
 * Keeps the current user (null when nobody is logged in) in the app's preferences, so it survives
 * a restart.
 */
public enum DBManager {
    INSTANCE;

    private static final String PREFS = "user_store";
    private static final String KEY_USER = "current_user";

    private final Gson gson = new Gson();

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public User getUser() {
        String json = prefs().getString(KEY_USER, null);
        // A missing key means nobody is logged in.
        return json == null ? null : gson.fromJson(json, User.class);
    }

    public void saveUser(User user) {
        // Writing null removes the entry, which logs the user out. commit() finishes the write
        // before it returns.
        prefs().edit().putString(KEY_USER, user == null ? null : gson.toJson(user)).commit();
    }
}
