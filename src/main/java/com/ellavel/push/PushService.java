/*
 * Background service that, once created, schedules a repeating wakeup alarm whose broadcast goes
 * to PushReceiver; it offers no binding.
 */
package com.ellavel.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Calendar;

public class PushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void push() {
		Intent intent = new Intent();
		intent.setClass(this, PushReceiver.class);
		// Same target, request code 0 and no flags yield a matching PendingIntent on each call, so
		// AlarmManager replaces the earlier schedule rather than stacking another.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		Calendar calNow = Calendar.getInstance();
		calNow.setTimeInMillis(System.currentTimeMillis());
		calNow.add(Calendar.SECOND, 1);
		// The first broadcast is due immediately because the trigger time is now on the
		// elapsed-realtime clock.
		long now = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// 每 2.5 小时重复一次
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now, 1000 * 60 * 150,
				sender);
	}

	@Override
	public void onCreate() {
		push();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
