/*
 * Each method passes its tag, message and optional throwable unchanged to the Log method of the
 * same level, so output and filtering follow Log.
 */
package com.android.soundcloud.utils;

import android.util.Log;

/**
 * The application's logging calls, handed on to android.util.Log.
 */
public class CommonLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
