/*
 * Holds shared constants, including the preference key for the logged-in user.
 */
package com.drasavia.trafficshare.current;

/**
 * 应用上下文
 */
public class AppContext {
    public final static String APP_TAG = "WIFITAG";

    public final static String LOGIN_USER = "login_user";
}
