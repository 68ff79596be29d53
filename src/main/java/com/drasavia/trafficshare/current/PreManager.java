/*
 * Stores any object as Gson JSON text under a preferences key and reads it back into a given
 * class. Both calls make their own Gson and go through SharedPreferencesHelper with the caller's
 * Context.
 */
package com.drasavia.trafficshare.current;

import android.content.Context;

import com.google.gson.Gson;
import com.symeto.lib.tools.SharedPreferencesHelper;

/**
 * Keeps objects as JSON in the app's preferences.
 */
public class PreManager {
    /**
     * Created lazily by instance(); the static put and get never use it.
     */
    private static PreManager mInstance;

    public static PreManager instance() {
        if (mInstance == null) {
            mInstance = new PreManager();
        }
        return mInstance;
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferencesHelper.saveString(context, key, new Gson().toJson(object));
    }

    /**
     * Null when nothing is kept under key.
     */
    public static <T> T get(Context context, String key, Class<T> type) {
        String json = SharedPreferencesHelper.getString(context, key, null);
        // Parses into type, so the class read back must match the shape that was stored.
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
