/*
 * Asks every provider in turn, enabled or not, and stores the first last-known fix found, then
 * stops. If none has a fix, the pref keeps its old value. Values use Double's default text, e.g.
 * 1.5 and 2.25 give "1.5,2.25".
 */
package com.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ellavel.app.ShareApplication;
import com.utils.cache.PerfHelper;

/**
 * 定位: the last known location goes into pref p_location as "lat,lng" (the ad requests send it).
 */
public class GpsUtils {
	public static void getLocation() {
		LocationManager lm = (LocationManager) ShareApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(false)) {
			Location loc = null;
			try {
				loc = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// 没有定位权限
				e.printStackTrace();
			}
			if (loc != null) {
				PerfHelper.setInfo("p_location", loc.getLatitude() + "," + loc.getLongitude());
				return;
			}
		}
	}
}
