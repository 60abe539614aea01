/*
 * Each call looks the preferences up again, so callers pass only a Context.
 */
package com.elravo.fzmobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's default shared preferences.
 */
public class PreferenceUtils {

	private PreferenceUtils() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Any Context of the app gives the same per-package default preferences.
	 */
	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return preferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes synchronously, so the value is stored before putString returns.
		preferences(context).edit().putString(key, value).commit();
	}
}
