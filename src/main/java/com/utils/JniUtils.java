/*
 * Loads the native "md5" library, passes the stored "set_user" value to native code, and saves the
 * resulting key as "md5_key".
 */
package com.utils;

import com.utils.cache.PerfHelper;

public class JniUtils {
	static {
		System.loadLibrary("md5");
	}
	
	/**
	 * 获取 key
	 */
	public static String getkey() {
		String key=stringFromJNI(PerfHelper.getStringData("set_user"));
		PerfHelper.setInfo("md5_key", key);
		return key;
	}

	native static String stringFromJNI(String user);

}
