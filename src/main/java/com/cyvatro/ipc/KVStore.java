/*
 * Wraps one private SharedPreferences file. Every value is stored as a String, and writes use
 * commit(), so the data is on disk once a call returns.
 */
package com.cyvatro.ipc;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A string key-value store in its own preferences file, as KVProvider serves it.
 */
class KVStore {
    private final SharedPreferences prefs;

    KVStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    String get(String key, String def) {
        return prefs.getString(key, def);
    }

    boolean put(ContentValues values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : values.keySet()) {
            // getAsString turns each value, whatever its type, into its string form before it is
            // stored.
            editor.putString(key, values.getAsString(key));
        }
        return editor.commit();
    }

    Map<String, ?> getAll() {
        return prefs.getAll();
    }

    void clear() {
        prefs.edit().clear().commit();
    }

    boolean remove(String key) {
        // Returns false without writing anything when the key is absent. When the key is present,
        // it returns the result of the commit.
        return prefs.contains(key) && prefs.edit().remove(key).commit();
    }
}
