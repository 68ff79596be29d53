package com.drasavia.trafficshare.current;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects as JSON in the app's preferences.
 */
public class PreManager {
    private static final String PREFERENCES_NAME = "pre_manager";
    private static PreManager mInstance;

    public static PreManager instance() {
        if (mInstance == null) {
            mInstance = new PreManager();
        }
        return mInstance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        preferences(context).edit().putString(key, new Gson().toJson(object)).commit();
    }

    /**
     * Null when nothing is kept under key.
     */
    public static <T> T get(Context context, String key, Class<T> type) {
        String json = preferences(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
