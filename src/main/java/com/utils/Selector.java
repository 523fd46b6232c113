package com.utils;

import android.app.Activity;

/**
 * Holds the activity it was made for; its caller uses no member of it.
 */
public class Selector {
	public Activity activity;

	public Selector(Activity activity) {
		this.activity = activity;
	}
}
