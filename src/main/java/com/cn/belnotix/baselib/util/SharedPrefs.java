/*
 * Wraps one named, private SharedPreferences file opened through the application context. Each put
 * or remove uses commit, so the write reaches disk before the method returns. A missing key reads
 * as an empty string or as false.
 */
package com.cn.belnotix.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.belnotix.baselib.AppHolder;

public class SharedPrefs {

    private SharedPreferences preferences;

    public SharedPrefs(String name) {
        preferences = AppHolder.getApplication().getSharedPreferences(name,Context.MODE_PRIVATE);
    }

    public void putString(String key,String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public void putBoolean(String key,boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    /**
     * Removing a key that doesn't exist still commits, without error.
     */
    public void remove(String key ){
         preferences.edit().remove(key).commit();
    }

    public String getString(String key) {
        return preferences.getString(key,"");
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key,false);
    }
}
