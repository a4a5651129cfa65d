/*
 * Wraps the "userinfro" preferences file in a lazily created singleton bound to the application
 * context. Each getter returns its default ("", 0, false, or true for getBooleanDefaultTrue) both
 * for a missing entry and for a null or empty key. Each putter ignores a null or empty key. Writes
 * go through a fresh editor and commit, which writes to disk synchronously.
 */
package com.qualezo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qualezo.application.MyApplication;

public class UserPreferences {
	private static UserPreferences instance = null;
	private SharedPreferences preferences;
	/**
	 * Reassigned by every put, so it holds no pending edits between calls.
	 */
	private SharedPreferences.Editor editor;

	private UserPreferences(Context context) {
		preferences = context.getSharedPreferences("userinfro", 0);
	}

	public static UserPreferences getInstance() {
		if (instance == null) {
			instance = new UserPreferences(
					MyApplication.getAppContext());
		}
		return instance;
	}

	public String getString(String key) {
		if ((key == null)
				|| (key.equals("")))
			return "";
		return preferences.getString(key, "");
	}

	public void putInt(String key, int value) {
		if ((key == null)
				|| (key.equals("")))
			return;
		editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putLong(String key, long value) {
		if ((key == null)
				|| (key.equals("")))
			return;
		editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	public void putBoolean(String key, boolean value) {
		if ((key == null)
				|| (key.equals("")))
			return;
		editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		if ((key == null)
				|| (key.equals("")))
			return 0;
		return preferences.getInt(key, 0);
	}

	public boolean getBoolean(String key) {
		if (!TextUtils.isEmpty(key)) {
			return preferences.getBoolean(key, false);
		}
		return false;
	}

	/**
	 * Differs from getBoolean only in defaulting to true, so an unset flag reads as on.
	 */
	public boolean getBooleanDefaultTrue(String key) {
		if (!TextUtils.isEmpty(key)) {
			return preferences.getBoolean(key, true);
		}
		return true;
	}

}
