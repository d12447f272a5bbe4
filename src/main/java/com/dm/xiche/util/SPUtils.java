/*
 * Gives one shared handle to a private SharedPreferences file through typed get and save pairs.
 * getInstance keeps a single instance tied to the application context and builds a new one when a
 * different application context arrives. Every save is applied asynchronously.
 */
package com.dm.xiche.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own settings file (audit_state, car_number, is_agree_location). */
public class SPUtils {
    private static SPUtils instance;
    private final Context appContext;
    private final SharedPreferences sp;

    /**
     * Private, so instances come only from getInstance.
     */
    private SPUtils(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences("sp_xiche", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two threads cannot both build an instance at once.
     */
    public static synchronized SPUtils getInstance(Context context) {
        // The singleton holds the application context, not the caller's, so it does not keep an
        // activity alive.
        Context app = context.getApplicationContext();
        // A new application (as in each test) gets a new instance.
        if (instance == null || instance.appContext != app) {
            instance = new SPUtils(app);
        }
        return instance;
    }

    public int get(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void save(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        sp.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void save(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
