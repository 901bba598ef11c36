/*
 * Wraps one SharedPreferences file named PREFS_NAME, opened in private mode, with typed get and
 * put helpers. When the context is null, the getters fall back to their default and the setters do
 * nothing. Every put goes through an Editor and is committed at once, so each call is a
 * synchronous save of one key.
 */
package com.dalralia.plug.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	
	public final static String PREFS_NAME = "com.torbedor.iReaderPlugSdk";

	public static SharedPreferences.Editor getEditor(Context context) {
		// The one-argument form passes false for the shared flag.
		SharedPreferences prefs = getPreferences(context, false);
		if(prefs == null){
			return null;
		}
		SharedPreferences.Editor editor = prefs.edit();
		return editor;
	}

	public static SharedPreferences.Editor getEditor(Context context,
			boolean isShared) {
		SharedPreferences prefs = getPreferences(context, isShared);
		if(prefs == null){
			return null;
		}
		SharedPreferences.Editor editor = prefs.edit();
		return editor;
	}

	public static SharedPreferences getPreferences(Context context) {
		return getPreferences(context, false);
	}

	public static SharedPreferences getPreferences(Context context,
			boolean isShared) {
		// A null context gives null, which each getter and setter here checks before use.
		if(context == null){
			return null;
		}
		// Both values of isShared lead to this same file name and mode.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences prefs = getPreferences(context);
		if (prefs != null) {
			return prefs.getString(key, defaultValue);
		}
		return defaultValue;
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getEditor(context);
		if (editor != null) {
			editor.putString(key, value);
			// commit writes to storage before returning, and its success flag is not passed back
			// to the caller.
			editor.commit();
		}
	}

	/**
	 * Commits the caller's editor, so any edits already pending on it are saved along with this
	 * key.
	 */
	public static void putString(SharedPreferences.Editor editor, String key,
			String value) {
		if (editor != null) {
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Lets callers that already hold the preferences read without opening them again; null prefs
	 * gives the default.
	 */
	public static String getString(SharedPreferences prefs, String key, String defaultValue) {
		if (prefs != null) {
			return prefs.getString(key, defaultValue);
		}
		return defaultValue;
	}

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences prefs = getPreferences(context);
		if (prefs != null) {
			// A key stored under another type makes the SharedPreferences getter throw rather than
			// return the default.
			return prefs.getInt(key, defaultValue);
		}
		return defaultValue;	
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getEditor(context);
		if (editor != null) {
			editor.putInt(key, value);
			// Like the other setters, a null editor from a null context makes this a no-op.
			editor.commit();
		}
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = getPreferences(context);
		if (prefs != null) {
			return prefs.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getEditor(context);
		if (editor != null) {
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	/**
	 * Missing keys and a null context both give defaultValue.
	 */
	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences prefs = getPreferences(context);
		if (prefs != null) {
			return prefs.getLong(key, defaultValue);
		}
		return defaultValue;
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getEditor(context);
		if (editor != null) {
			editor.putLong(key, value);
			editor.commit();
		}
	}
}
