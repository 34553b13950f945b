/*
 * Writes a message to the Android log at debug level, under the caller's tag.
 */
package com.lanririo.dangtv.application;

import android.util.Log;

/**
 * Debug logging.
 */
public class DebugLog {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
