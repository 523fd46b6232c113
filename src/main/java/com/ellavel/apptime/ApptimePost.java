/*
 * Sends a batch of collected usage records to a fixed endpoint as a form-encoded POST on a new
 * background thread and reports the outcome through the caller's Handler. A message with what 1
 * means the reply parsed as JSON whose code is "1". A message with what 0 covers any other code
 * and any network or parse error. A null batch sends nothing and posts no message, so a caller
 * waiting on the handler gets no reply in that case.
 */
package com.ellavel.apptime;

import android.os.Build;
import android.os.Handler;

import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class ApptimePost {
	private static String Apptime_post_url = "http://dbms.api.example/api/dbms2.php";

	public static void post(JSONArray data,
			final Handler handler) {
		if (data != null) {
			// The parameters are built on the calling thread and captured by the thread below, so
			// the user id, pid and key are read when post is called, not when the request runs.
			final List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("uid", PerfHelper
					.getStringData("set_user")));
			param.add(new BasicNameValuePair("pid", FinalVariable.pid));
			param.add(new BasicNameValuePair("action", "appdata_collection"));
			param.add(new BasicNameValuePair("platform", "a"));
			param.add(new BasicNameValuePair("mobile", Build.MODEL));
			param.add(new BasicNameValuePair("data", data.toString()));
			param.add(new BasicNameValuePair("e", JniUtils.getkey()));
			new Thread() {
				public void run() {
					try {
						HttpClient httpclient = MySSLSocketFactory
								.getNewHttpClient();
						HttpPost httppost = new HttpPost(Apptime_post_url);
						httppost.setEntity(new UrlEncodedFormEntity(param,
								"utf-8"));
						HttpResponse response = httpclient.execute(httppost);
						String jsonstr = EntityUtils.toString(
								response.getEntity(), "utf-8");
						JSONObject json = new JSONObject(jsonstr);
						if (json.getString("code").equals("1")) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
					}
				};
			}.start();
		}
	}
}
