/*
 * Reads the default display's pixel size and density through the "window" system service, logs
 * them with Logger.verbose, and returns a new DisplayMetrics on each call.
 */
package com.qualezo.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenUtils {
	private static boolean enabled = false;

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService("window"))
				.getDefaultDisplay().getMetrics(metrics);
		Logger.verbose("screen width=" + metrics.widthPixels
				+ "px, screen height=" + metrics.heightPixels
				+ "px, densityDpi=" + metrics.densityDpi
				+ ", density=" + metrics.density);
		return metrics;
	}
}
