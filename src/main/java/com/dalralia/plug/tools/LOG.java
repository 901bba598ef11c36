/*
 * Wraps android.util.Log so debug and error lines are written only while DEBUG is true, under the
 * tag "LOG" when no tag is given.
 */
package com.dalralia.plug.tools;

import android.util.Log;

import com.dalralia.plug.PlugBuildConfig;

public class LOG {
	public static final String TAG = "LOG";
	/**
	 * Not final, so logging can be switched at run time; it starts from the build setting.
	 */
	public static boolean DEBUG = PlugBuildConfig.ENABLE_LOG;

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
}
