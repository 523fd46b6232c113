/*
 * Base list adapter for account management. The constructor builds snames, loads mymap and then
 * calls getData. That call runs before any subclass field initializer, so getData can rely only on
 * fields set here. getData's return value is ignored while getCount reads list.size(), so getData
 * must assign list itself. The unbind handler always hides the loading layer. On success it writes
 * the unbound state to the database, and in every case it ends with gengxing, so the rows are
 * rebuilt from the database.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.List;
import java.util.Map;

/**
 * 微博账号管理列表：每个平台(R.array.wb_list_name_a)一行，绑定状态与昵称来自数据库。
 * 子类提供 getData(每个平台一行：title, sname, mark, nic)和 getView(行的按钮：未绑定打开绑定页，已绑定调用 WeiboDao.weibo_unbinded(sname, handler))。
 */
public abstract class WeiboGaunliAdapter extends BaseAdapter {
	/**
	 * Built once at class load, with FinalVariable.pid in its query.
	 */
	public static String pushbind = "http://push.cms.example/wb/bind_v2.php?pid="
			+ FinalVariable.pid + "&cid=3";

	/**
	 * getCount and getItem index into this directly, so it must be non-null once the constructor
	 * returns.
	 */
	public List<Map<String, Object>> list;
	/** 各平台名，以","相连 */
	public String snames;
	/** DBHelper.select_weibomar()：sname -> {mark, username} */
	public Map<String, Object> mymap;
	public LayoutInflater mInflater;
	public Activity context;
	/** 加载层：1 显示，2 隐藏 */
	public Handler hand;
	public String uid;
	public DBHelper db;
	public ViewHolder holder;

	public final class ViewHolder {
		public ImageView img, cBox;
		public TextView title, nic;
	}

	/** 解除绑定的结果(WeiboDao.weibo_unbinded) */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden first, whatever the outcome of the call.
			hand.sendEmptyMessage(2);
			switch (msg.what) {
			case WeiboDao.vb_success:
				// On success msg.obj carries the platform name, which is the key for both updates
				// below.
				String sname = String.valueOf(msg.obj);
				// Resets the row to mark "false" and token "null", the same values insertWeibo
				// writes for a new row; the next line sets the nickname back to one space.
				db.up_webo(sname, "false", "null");
				db.up_webouserinfo(sname, " ");
				Utils.showToast(R.string.cancel_success);
				break;
			// Both codes just show msg.obj as text.
			case WeiboDao.vb_bind:
			case WeiboDao.vb_error:
				Utils.showToast(String.valueOf(msg.obj));
				break;
			}
			// Runs for every message, unknown what codes included, so the rows always match the
			// database after a reply.
			gengxing();
		}
	};

	public WeiboGaunliAdapter(Activity context, Handler hand) {
		this.context = context;
		this.hand = hand;
		mInflater = LayoutInflater.from(context);
		db = DBHelper.getDBHelper();
		uid = PerfHelper.getStringData("set_user");
		String[] names = context.getResources().getStringArray(R.array.wb_list_name_a);
		// Joins with commas and no trailing comma, e.g. {"a","b"} gives "a,b"; an empty array
		// gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(names[i]);
		}
		snames = sb.toString();
		// Loaded before getData so that getData can read the binding states.
		mymap = db.select_weibomar();
		getData();
	}

	public abstract List<Map<String, Object>> getData();

	/** 从数据库重读并刷新列表 */
	public void gengxing() {
		// Same order as the constructor: reload states, rebuild list, then notify so the ListView
		// redraws from the new list.
		mymap = db.select_weibomar();
		getData();
		notifyDataSetChanged();
	}

	/** 绑定标示 "true"/"false" */
	public String getmark(String sname) {
		// Reads the database rather than mymap, so it sees writes made since the last gengxing.
		WeiboUserInfor wi = db.select_one(sname);
		return wi.mark;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; rows carry no id of their own.
		return position;
	}
}
