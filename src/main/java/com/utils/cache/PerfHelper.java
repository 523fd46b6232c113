/*
 * Reads and writes single values in the private SharedPreferences file P_NAME, always through the
 * current ShareApplication, so no Context needs keeping and getPerferences does nothing.
 */
package com.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavel.app.ShareApplication;

/**
 * 简单的配置存取(SharedPreferences)，全部是静态方法。
 * 未设置时：字符串为 ""，整数为 0，布尔为 false。
 */
public class PerfHelper {
	/** 屏幕宽、高(像素) */
	public static final String phone_w = "phone_w";
	public static final String phone_h = "phone_h";

	private static final String P_NAME = "ellavel_info";

	/**
	 * 配置总是经当前的 ShareApplication 读写，所以这里不用记下什么。
	 */
	public static void getPerferences(Context c) {
	}

	private static SharedPreferences sp() {
		// Looked up on every call; Android keeps one instance per name, so this is a lookup, not a
		// reload.
		return ShareApplication.getApplication().getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringData(String key) {
		return sp().getString(key, "");
	}

	public static int getIntData(String key) {
		return sp().getInt(key, 0);
	}

	public static boolean getBooleanData(String key) {
		return sp().getBoolean(key, false);
	}

	public static void setInfo(String key, String value) {
		// commit writes before returning, so a call on the main thread waits for the write.
		sp().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}
}
