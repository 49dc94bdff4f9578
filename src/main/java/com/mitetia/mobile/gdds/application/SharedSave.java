/*
 * Wraps a private SharedPreferences file named "gdds" for string values; getValue gives an empty
 * string for a missing key, and setValue writes at once with commit.
 */
package com.mitetia.mobile.gdds.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存数据
 */
public class SharedSave {

	private SharedPreferences preferences;

	public SharedSave(Context context) {
		preferences = context.getSharedPreferences("gdds", Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		return preferences.getString(key, "");
	}

	public void setValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
