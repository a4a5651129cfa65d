/*
 * Stores String, Boolean or Integer values in the private "im" preferences file through one shared
 * instance. getInstance opens the file on its first call, so any caller holding the instance can
 * use put. put commits each value synchronously and ignores any other type, null included.
 */
package com.qualezo.util;

import android.content.SharedPreferences;

import com.qualezo.application.MyApplication;

public class ImPreferences {
	private static SharedPreferences preferences;
	private static ImPreferences instance = new ImPreferences();

	private ImPreferences() {
	}

	public static ImPreferences getInstance() {
		if (preferences == null) {
			preferences = MyApplication.getAppContext()
					.getSharedPreferences("im", 0);
		}
		return instance;
	}

	public void put(String key, Object value) {
		if ((value instanceof String)) {
			preferences.edit()
					.putString(key, (String) value).commit();
		} else if ((value instanceof Boolean)) {
			preferences.edit()
					.putBoolean(key, ((Boolean) value).booleanValue())
					.commit();
		} else if ((value instanceof Integer)) {
			preferences.edit()
					.putInt(key, ((Integer) value).intValue())
					.commit();
		}

	}
}
