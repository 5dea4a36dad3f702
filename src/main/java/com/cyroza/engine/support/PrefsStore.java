/*
 * Wraps one private SharedPreferences file, either the default avl_conf or a caller-named one,
 * with typed getters and setters. Each write opens its own editor and commits synchronously,
 * returning whether the write reached storage.
 */
package com.cyroza.engine.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class PrefsStore {
    private final SharedPreferences prefs;
    
    public PrefsStore(Context context) {
        this.prefs = context.getSharedPreferences("avl_conf", Context.MODE_PRIVATE);
    }
    
    public PrefsStore(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    
    public final boolean putString(String name, String value) {
        Editor editor = prefs.edit();
        editor.putString(name, value);
        // commit blocks the calling thread until the write finishes; the boolean lets callers
        // detect a failed write.
        return editor.commit();
    }
    
    public final String getString(String name, String defval) {
        return this.prefs.getString(name, defval);
    }
    
    public final boolean remove(String name) {
        Editor editor = prefs.edit();
        editor.remove(name);
        return editor.commit();
    }
    
    public final boolean putBoolean(String name, boolean value) {
        Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        return editor.commit();
    }
    
    /**
     * Missing keys read as false, and getLong likewise reads them as 0, so a stored false or 0
     * can't be told from an absent key; getString instead takes the caller's default.
     */
    public final boolean getBoolean(String name) {
        return prefs.getBoolean(name, false);
    }
    
    public final long getLong(String name) {
        return prefs.getLong(name, 0);
    }
    
    public final boolean putLong(String name, long value) {
        Editor editor = prefs.edit();
        editor.putLong(name, value);
        return editor.commit();
    }
}
