/*
 * Logs a debug message under the given tag only when the caller's isDebug flag is true.
 */
package com.symeto.lib.tools;

import android.util.Log;

/**
 * 可开关的调试日志。
 *
 */
public class MyLog {

	/**
	 * isDebug为true时输出调试日志。
	 *
	 */
	public static void d(boolean isDebug, String tag, String msg) {
		if(isDebug){
			Log.d(tag, msg);
		}
	}
}
