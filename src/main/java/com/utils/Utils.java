/*
 * Static helpers whose UI work is queued on h instead of run inline, so each call returns at once
 * and its effect happens later on that handler's thread. h must be set before the first call. pd
 * holds the one progress dialog shared by show and dismiss, and it is touched only inside posted
 * runnables, so those changes happen in the order they were posted.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

/**
 * 公共工具: toast、网络判断、进度框。
 * Toast and dialog work is posted through h (made on the main thread by ShareApplication), so
 * worker threads may call these too.
 */
public class Utils {
	public static Handler h;
	private static ProgressDialog pd;

	public static void showToast(final int resId) {
		h.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareApplication.getApplication(), resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final String text) {
		h.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no connection at all; a network that exists but is still
		// connecting also counts as unavailable.
		return info != null && info.isConnected();
	}

	public static void showProcessDialog(Context context, int resId) {
		showProcessDialog(context, context.getResources().getString(resId));
	}

	/**
	 * 显示进度框; only one is kept, a new one replaces the old.
	 */
	public static void showProcessDialog(final Context context, final String text) {
		h.post(new Runnable() {
			@Override
			public void run() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Indeterminate and not cancelable, so it stays until dismissProcessDialog;
				// context must still be able to show a window when this runnable runs.
				pd = ProgressDialog.show(context, null, text, true, false);
			}
		});
	}

	public static void dismissProcessDialog() {
		h.post(new Runnable() {
			@Override
			public void run() {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Cleared even when nothing was showing, so the next show starts fresh.
				pd = null;
			}
		});
	}

	/**
	 * Action bars exist from Android 3.0 on.
	 */
	public static boolean hasActionBar() {
		// HONEYCOMB is API level 11.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
