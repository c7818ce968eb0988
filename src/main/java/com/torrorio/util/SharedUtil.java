/*
 * Stores and reads string values in the app's private "sftflyz" SharedPreferences file.
 */
package com.torrorio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 里的字符串
 */
public class SharedUtil {

	private static final String NAME = "sftflyz";

	public static void putString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// commit writes to disk before it returns.
		sp.edit().putString(key, value).commit();
	}

	/** 没有保存过时返回 "" */
	public static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
}
