/*
 * Fills the metrics once, when built from an activity's default display; both getters return those
 * pixel sizes and never read the display again.
 */
package com.lanririo.dangtv.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the display in pixels.
 */
public class ScreenSize {
	private DisplayMetrics metrics = new DisplayMetrics();

	public ScreenSize(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
