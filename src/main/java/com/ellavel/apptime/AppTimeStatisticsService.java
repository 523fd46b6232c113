/*
 * When started, reads every apptime row, sends those with mark "0" through ApptimePost.post, and
 * remembers their c_id values in sending. The handler deletes exactly those rows when the reply is
 * message 1, and clears sending either way, so a failed upload leaves the rows for the next start.
 * While sending is non-empty, a new start does nothing, which keeps two uploads from overlapping.
 */
package com.ellavel.apptime;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传使用时长：启动时把已结束(mark "0")的 apptime 记录交给 ApptimePost.post，
 * 服务器收下(消息 1)就删掉这些行，没收下(消息 0)就留着下次再传。
 * 每行上传为 {"type","aid","s_time","e_time","open_mode","flag"}。
 */
public class AppTimeStatisticsService extends Service {
	private static final String TABLE = "apptime";

	/** apptime 表的一行 */
	public static class AppTime {
		public Integer c_id;
		public String type;
		public String s_time;
		public String e_time;
		public String flag;
		public String aid;
		public String open_mode;
		public String mark;
	}

	/** 正在上传的行的 c_id */
	private List<Integer> sending = new ArrayList<Integer>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				DBHelper db = DBHelper.getDBHelper();
				for (Integer id : sending) {
					db.delete_fav(TABLE, "c_id=?", new String[] { String.valueOf(id) });
				}
			}
			sending.clear();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (sending.isEmpty()) {
			upload();
		}
		return START_NOT_STICKY;
	}

	private void upload() {
		DBHelper db = DBHelper.getDBHelper();
		// The count becomes the limit of the select below, so the whole table is read at once; an
		// empty table returns here without posting.
		int count = (int) db.counts(TABLE, null);
		if (count == 0) {
			return;
		}
		List rows = db.select(TABLE, AppTime.class, null, 0, count);
		JSONArray data = new JSONArray();
		try {
			for (Object o : rows) {
				AppTime t = (AppTime) o;
				// Rows with any other mark, including null, are neither sent nor deleted.
				if (!"0".equals(t.mark)) {
					continue;
				}
				JSONObject obj = new JSONObject();
				obj.put("type", t.type);
				obj.put("aid", t.aid);
				obj.put("s_time", t.s_time);
				obj.put("e_time", t.e_time);
				obj.put("open_mode", t.open_mode);
				obj.put("flag", t.flag);
				data.put(obj);
				sending.add(t.c_id);
			}
		} catch (JSONException e) {
			// On a JSON error nothing is posted and sending is emptied, so the next start can try
			// again.
			e.printStackTrace();
			sending.clear();
			return;
		}
		// When no row had mark "0", nothing is posted, and sending is empty as well.
		if (data.length() > 0) {
			ApptimePost.post(data, handler);
		}
	}
}
