/*
 * Puts an activity's window into full-screen mode.
 */
package com.symeto.lib.tools;

import android.app.Activity;
import android.view.WindowManager;

public class SystemUtil {
	/**
	 * Hides the status bar for the whole activity window.
	 */
	public static void setFullScreen(Activity activity) {
		// The mask equals the flag, so only the full-screen bit changes and other window flags
		// stay as they were.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
