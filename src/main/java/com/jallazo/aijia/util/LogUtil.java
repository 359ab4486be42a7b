/*
 * Thin wrappers writing info-level messages to logcat, under a fixed tag or a given one.
 */
package com.jallazo.aijia.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
	private static final String TAG = "aijia";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
