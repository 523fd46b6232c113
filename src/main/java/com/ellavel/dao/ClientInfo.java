/*
 * Talks to the push server at push_url with form POSTs made through getinfo. Registration stores
 * the returned uid under the set_user preference, and feedback, the version check and the push
 * receiver then send it as uid. Feedback and the version check each run on a new thread: feedback
 * reports back through a Handler, and the version check posts its dialog to the activity's UI
 * thread. The version check builds a Version from the reply and shows the dialog only when isNewer
 * finds the server's latestversion above the app's version name.
 */
package com.ellavel.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.push.Version;
import com.utils.FinalVariable;
import com.utils.MySSLSocketFactory;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 客户端信息: registration, feedback and the version check, all on push_url.
 */
public class ClientInfo {
	/**
	 * The endpoint for every request in this class and for PushReceiver; it is a public static
	 * field, so reassigning it redirects all of them.
	 */
	public static String push_url = "http://push.cms.example/api_v2.php";

	/**
	 * POST 表单 to url, returns the reply body.
	 */
	public static String getinfo(String url, List<NameValuePair> params) throws Exception {
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
		HttpPost post = new HttpPost(url);
		// Parameters are form-encoded as UTF-8 and the reply is decoded as UTF-8, so Chinese text
		// survives both ways.
		post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		HttpResponse response = httpclient.execute(post);
		return EntityUtils.toString(response.getEntity(), "utf-8");
	}

	/**
	 * 注册客户端: stores the uid the server gives under pref set_user; throws when the server
	 * cannot be reached or refuses.
	 */
	public static void sendClient_UserInfo(String pid, Context context) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "register"));
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("platform", "a"));
		params.add(new BasicNameValuePair("mobile", Build.MODEL));
		// A network failure, bad JSON or a reply without "code" reaches the caller as an
		// exception.
		JSONObject json = new JSONObject(getinfo(push_url, params));
		// Only code 1 counts as success. The uid is stored after this check, so a refused
		// registration keeps any earlier set_user value.
		if (json.getInt("code") != 1) {
			throw new Exception("register failed: " + json);
		}
		PerfHelper.setInfo("set_user", json.getString("uid"));
	}

	/**
	 * 用户反馈, on its own thread: handler gets 1 when the server took it, else 2. The process
	 * dialog the caller shows is closed first.
	 */
	public static void senduser_feedback(final String email, final String text, final Handler handler) {
		new Thread() {
			public void run() {
				// Starts as failure, so an exception or any code other than 1 reports 2.
				int what = 2;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "feedback"));
					params.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
					params.add(new BasicNameValuePair("pid", FinalVariable.pid));
					params.add(new BasicNameValuePair("email", email));
					params.add(new BasicNameValuePair("content", text));
					JSONObject json = new JSONObject(getinfo(push_url, params));
					if (json.getInt("code") == 1) {
						what = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on this worker thread whatever the outcome, and before the handler is told.
				Utils.dismissProcessDialog();
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	/**
	 * 检查更新, on its own thread. When the latest version is newer than the app's, a dialog on
	 * the UI thread shows the alert and offers update_url in the browser; with force "1" there is
	 * no cancel, and leaving the dialog finishes the activity.
	 */
	public static void check_update(final Activity ac) {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "version"));
					params.add(new BasicNameValuePair("pid", FinalVariable.pid));
					params.add(new BasicNameValuePair("platform", "a"));
					params.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
					JSONObject json = new JSONObject(getinfo(push_url, params));
					final Version v = new Version();
					// optString gives a blank value for a missing key instead of null, and a
					// missing latestversion is then caught by the first check in isNewer.
					v.alert = json.optString("alert");
					v.update_url = json.optString("update_url");
					v.code = json.optString("code");
					v.available = json.optString("available");
					v.latestversion = json.optString("latestversion");
					v.force = json.optString("force");
					// Returns quietly unless the server's version is strictly newer; equal
					// versions show nothing.
					if (!isNewer(v.latestversion, ShareApplication.getApplication().getVersionName())) {
						return;
					}
					// The dialog has to be built on the UI thread, so it is posted to the activity
					// rather than shown from this worker.
					ac.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showUpdateDialog(ac, v);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static void showUpdateDialog(final Activity ac, final Version v) {
		// The activity may have closed while the request ran, and a dialog cannot be shown on a
		// finishing activity's window.
		if (ac.isFinishing()) {
			return;
		}
		// Only the exact string "1" forces the update; any other value, including a blank one,
		// gives a cancel button.
		final boolean force = "1".equals(v.force);
		AlertDialog.Builder builder = new AlertDialog.Builder(ac)
				.setTitle(R.string.checkupdate_hasnew)
				.setMessage(v.alert)
				.setPositiveButton(R.string.checkupdate_getnew, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens update_url in whichever app handles the link; with force set, the
						// activity finishes right after.
						ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v.update_url)));
						if (force) {
							ac.finish();
						}
					}
				});
		if (force) {
			// A forced dialog has no cancel button, but pressing back still cancels it and reaches
			// this listener, which also finishes the activity.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ac.finish();
				}
			});
		} else {
			builder.setNegativeButton(R.string.cancel, null);
		}
		builder.show();
	}

	/**
	 * Compares dotted versions number by number, e.g. "1.0.10" is newer than "1.0.9".
	 */
	private static boolean isNewer(String latest, String current) {
		// A blank latest version or an unknown current version never counts as newer.
		if ("".equals(latest) || current == null) {
			return false;
		}
		String[] a = latest.split("\\.");
		String[] b = current.split("\\.");
		// The shorter version is padded with zeros, so "1.2" against "1.2.0" finds no difference
		// and returns false, while "1.0.10" against "1.0.9" stops at index 2 with 10 > 9.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int toInt(String s) {
		// Keeps only the digits, so "2b" reads as 2 and a part with no digits as 0. A digit run
		// beyond int range makes parseInt throw NumberFormatException, which check_update's catch
		// absorbs.
		String digits = s.replaceAll("\\D", "");
		return "".equals(digits) ? 0 : Integer.parseInt(digits);
	}
}
