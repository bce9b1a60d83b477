/*
 * Reads and writes string preferences, looking up the default shared preferences on every call;
 * put and remove use apply, so a change is seen in memory at once while the disk write runs in the
 * background.
 */
package com.raldelor.client.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raldelor.client.App;

/**
 * String values in the default shared preferences of App.getContext().
 */
public class PreferenceUtils {

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(App.getContext());
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void put(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	public static void remove(String key) {
		getPreferences().edit().remove(key).apply();
	}
}
