package com.umeng.analytics;

import android.content.Context;

/*
 * Stands in for Umeng's MobclickAgent (com.umeng.analytics usage analytics): the calls the app
 * makes, doing nothing and sending nothing.
 */
public class MobclickAgent {
	public static void openActivityDurationTrack(boolean open) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
