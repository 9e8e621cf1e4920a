/*
 * Gates Android logging behind one process-wide switch: setEnableLogs flips a static flag, and
 * each level method writes under a fixed tag only while it is on, prefixing the caller's class
 * name to the message. Logging stays off until enabled.
 */
package com.jalrorex.sdkadvanced;

import android.util.Log;

public class APIBLogs {

	private static final String tag = "SDKAdvanced";
	private static boolean isLogEnabled = false;

	private APIBLogs() {
	}

	public static void setEnableLogs(boolean bool) {
		isLogEnabled = bool;
	}

	static void v(String className, String data) {
		if (isLogEnabled)
			Log.v(tag, className + " ----- " + data);
	}

	static void d(String className, String data) {
		if (isLogEnabled)
			Log.d(tag, className + " ----- " + data);
	}

	static void i(String className, String data) {
		if (isLogEnabled)
			Log.i(tag, className + " ----- " + data);
	}

	static void w(String className, String data) {
		if (isLogEnabled)
			Log.w(tag, className + " ----- " + data);
	}

	static void e(String className, String data) {
		if (isLogEnabled)
			Log.e(tag, className + " ----- " + data);
	}
}
