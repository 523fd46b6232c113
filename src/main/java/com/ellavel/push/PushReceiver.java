/*
 * On each broadcast, a worker thread asks the push server for news newer than the stored
 * send_endtime and turns each entry into a Listitem. It posts one notification per item, and
 * tapping it opens the article screen. send_endtime advances only after every notification has
 * been posted. A failure part way therefore leaves it unchanged, and the next broadcast fetches
 * the same items again; repeated ids replace the earlier notifications rather than adding new
 * ones.
 */
package com.ellavel.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Listitem;
import com.utils.FinalVariable;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PushService 的定时广播：取 send_endtime 之后发布的新闻，每条发一个通知，点开就是那篇文章，
 * 再记下服务器给的新 send_endtime。服务器的回答：
 * {"list":[{"id":"..","title":"..","des":"..","cid":".."}],"endtime":"<最新的发布时间>"}
 * 取不到（网络不通、服务器出错）什么也不做，下次再取。
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "push";

	@Override
	public void onReceive(final Context context, Intent intent) {
		// onReceive is called on the main thread, where network access is not allowed, so the work
		// moves to a new thread and the receiver returns at once.
		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action", "push"));
					param.add(new BasicNameValuePair("pid", FinalVariable.pid));
					param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
					param.add(new BasicNameValuePair("endtime", PerfHelper.getStringData("send_endtime")));
					String info = ClientInfo.getinfo(ClientInfo.push_url, param);
					JSONObject json = new JSONObject(info);
					// A reply without "list" throws, which also skips the endtime update.
					JSONArray list = json.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						Listitem li = new Listitem();
						li.nid = obj.getString("id");
						li.title = obj.getString("title");
						li.des = obj.getString("des");
						li.cid = obj.getString("cid");
						// Copies nid into n_mark so the item carries the same mark as items loaded
						// from lists.
						li.getMark();
						showNotification(context, li);
					}
					if (json.has("endtime")) {
						PerfHelper.setInfo("send_endtime", json.getString("endtime"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showNotification(Context context, Listitem li) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later require a channel. Creating a channel whose id already exists does not
		// add another one, so this runs before every notification.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "新闻推送",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// 文章页在应用的包里：<包名>.ui.ArticleActivity
		Intent i = new Intent();
		i.setClassName(context, context.getPackageName() + ".ui.ArticleActivity");
		i.putExtra("item", li);
		i.putExtra("current_index", 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// Newer platforms require a mutability flag; immutable suits an intent whose extras are
		// all set here.
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// 每条新闻一个编号，各自的 PendingIntent 带各自的文章
		int id = li.nid.hashCode();
		// With FLAG_UPDATE_CURRENT, a repeated nid refreshes the extras of the existing
		// PendingIntent instead of creating a second one.
		PendingIntent pi = PendingIntent.getActivity(context, id, i, flags);
		// Auto-cancel removes the notification once it is tapped.
		builder.setSmallIcon(R.drawable.icon).setContentTitle(li.title).setContentText(li.des)
				.setContentIntent(pi).setAutoCancel(true);
		nm.notify(id, builder.build());
	}
}
