/*
 * Wraps one private SharedPreferences file that is created lazily and shared by all calls. Every
 * setter writes with apply(), and every getter takes a default that is returned when the key is
 * missing.
 */
package com.meituan.android.loader.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils{

	private static String PREF_NAME = "dynlaoder";
	/**
	 * Volatile for the double-checked creation in getPreferences.
	 */
	private static volatile SharedPreferences preferences;

	public static final String KEY_ENABLE = "enable";
	public static final String KEY_DIFF_MODE = "diffMode";

	/**
	 * Only the first non-null ctx is used; later contexts are ignored. The application context is
	 * taken so no Activity is held by the static field.
	 */
	public static SharedPreferences getPreferences(Context ctx) {
		if (preferences == null) {
			synchronized (SharedPreferenceUtils.class) {
				if (preferences == null) {
					Context appContext = ctx.getApplicationContext();
					preferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
				}
			}
		}
		return preferences;
	}
	
	public static void setBoolean(String key, boolean value , Context ctx){
		SharedPreferences pref = getPreferences(ctx);
		// apply() updates memory at once and writes to disk in the background, so a write failure
		// is not reported to the caller.
		pref.edit().putBoolean(key, value).apply();
	}
	public static boolean getBoolean2(String key, boolean value , Context ctx){
		SharedPreferences pref = getPreferences(ctx);
		return pref.getBoolean(key, value);
	}
	
	public static void setString(String key, String value , Context ctx){
		SharedPreferences pref = getPreferences(ctx);
		pref.edit().putString(key, value).apply();
	}
	
	public static String getString2(String key, String value , Context ctx){
		SharedPreferences pref = getPreferences(ctx);
		return pref.getString(key, value);
	}
	public static void setInt(String key, int value , Context ctx){
		SharedPreferences pref = getPreferences(ctx);
		pref.edit().putInt(key, value).apply();
	}
	public static int getInt2(String key, int value , Context ctx){
		SharedPreferences pref = getPreferences(ctx);
		return pref.getInt(key, value);
	}
	public static void remove2(String key  , Context ctx) {
		SharedPreferences pref = getPreferences(ctx);
		pref.edit().remove(key).apply();
	}
	
	/**
	 * Removes every key in this file, including the enable and diffMode entries.
	 */
	public static void clear2(Context ctx) {
		SharedPreferences pref = getPreferences(ctx);
		pref.edit().clear().apply();
	}
}
