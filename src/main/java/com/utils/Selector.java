/*
 * The constructor takes an activity but stores and uses nothing.
 */
package com.utils;

import android.app.Activity;

/**
 * Made for an activity; its caller uses no member of it.
 */
public class Selector {
	public Selector(Activity activity) {
	}
}
