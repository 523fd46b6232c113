/*
 * Shows a two-row list of weibo accounts, Sina and Tencent, built from the bind records that
 * DBHelper returns, and styles each row by its "mark" value. Tapping a row's button either opens
 * WeiboBangdingActivity with a bind URL or sends message 1 to the outer handler and asks WeiboDao
 * to unbind. The unbind result comes back to the inner handler, which updates the database, sends
 * message 2 to the outer handler and calls gengxing. gengxing rereads the database, rebuilds the
 * rows and notifies the view. Row position selects the account: 0 is sina, 1 is qq.
 */
package com.renranix.taiyuannews.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboDao;
import com.ellavel.weibo.WeiboUserInfor;
import com.renranix.taiyuannews.R;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboListAdapter extends BaseAdapter {
	// 取消绑定微博
	public static final int WB_UNBUNDING=101;
	// 刷新微博绑定列表
	public static final int WB_LIST_REFRESH=102;
	// 获取用的的昵称
	public static final int WB_GET_USERNAME=103;
	
	/**
	 * Result of select_weibomar: keyed by account name ("sina", "qq"), each value a map holding
	 * "mark" and "username". It is replaced on every gengxing.
	 */
	private Map<String, Object> mymap = new HashMap<String, Object>();
	public static Map<Integer, Boolean> isSelected;
	public Map<Integer, ToggleButton> d = new HashMap<Integer, ToggleButton>();
	
	public ToggleButton to;
	private LayoutInflater mInflater;
	/**
	 * Rows rebuilt by getData, each a map with title, img, img_n, mark and nic.
	 */
	private List<Map<String, Object>> list;
	public final class ViewHolder {
		public ImageView img,cBox;
		public TextView title,nic;
	}
	
	DBHelper db; 
	Activity context;
	public static Handler hand;
	/**
	 * Reads the bind records and the "set_user" uid before building the rows, so getCount and
	 * getView work as soon as construction returns.
	 */
	public WeiboListAdapter(Activity context,Handler hand) {
		mInflater = LayoutInflater.from(context);
		db = DBHelper.getDBHelper();
		this.context=context;
		this.hand=hand;
		mymap = db.select_weibomar();
		uid = PerfHelper.getStringData("set_user");
		getData();
	}
	private String uid;
	
		
	/**
	 * Base bind URL: pid is fixed when the class loads, and uid and sname are appended on each
	 * click.
	 */
	static String pushbind = "http://push.cms.example/wb/bind_v2.php?pid="+FinalVariable.pid+"&cid=3";
	static String renrenbind = "http://push.cms.example/wb/renren/bind_v2.php?pid="+FinalVariable.pid+"&cid=3";
	/**
	 * Row order is fixed: sina first, qq second, which is what the position switch in the click
	 * listener relies on. Both "sina" and "qq" entries must be present in mymap, or listmap.get
	 * throws a NullPointerException.
	 */
	private List<Map<String, Object>> getData() {
		list = new ArrayList<Map<String, Object>>();
		Map<String, String> listmap = (Map<String, String>) mymap.get("sina");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "新浪微博");
		map.put("img", R.drawable.sina);
		map.put("img_n", R.drawable.sina_n);
		// mark is the text "true" (bound) or "false" (not bound), and getView compares it as text.
		map.put("mark", listmap.get("mark"));
		map.put("nic",listmap.get("username"));
		list.add(map);
		Map<String, String> listmap1 = (Map<String, String>) mymap.get("qq");
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "腾讯微博");
		map1.put("img", R.drawable.qqlogo);
		map1.put("img_n", R.drawable.qqlogo_n);
		map1.put("mark", listmap1.get("mark"));
		map1.put("nic", listmap1.get("username"));
		list.add(map1);
		return list;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	ViewHolder holder = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated only when there is no recycled view; otherwise the holder is
		// taken back from the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.st_weiboguanli_list, null);
			holder.img = (ImageView) convertView.findViewById(R.id.st_weibo_image);
			holder.title = (TextView) convertView.findViewById(R.id.st_weibo_title);
			holder.nic= (TextView) convertView.findViewById(R.id.st_weibo_title2);
			holder.cBox = (ImageView) convertView.findViewById(R.id.st_weibo_xuanze);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 监听checkBox并根据原来的状态来设置新的状态
		holder.cBox.setTag(position);
		holder.nic.setText(list.get(position).get("nic")
				.toString());
		holder.title.setText(list.get(position).get("title").toString());
		// Bound rows get black text, the unbind button image and the img_n icon; unbound rows get
		// grey text, the bind button image and the img icon.
		if (list.get(position).get("mark").equals("true")) {
			holder.title.setTextColor(context
					.getResources().getColor(R.color.black));
			holder.nic.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.cBox.setImageResource(R.drawable.wb_qxbangding_btn);
			holder.img.setBackgroundResource((Integer) list
					.get(position).get("img_n"));
		} else if (list.get(position).get("mark").equals("false")) {
			holder.title.setTextColor(context.getResources()
					.getColor(R.color.huise));
			holder.nic.setTextColor(context.getResources().getColor(
					R.color.huise));
			holder.cBox.setImageResource(R.drawable.wb_bangding_btn);
			holder.img.setBackgroundResource((Integer) list
					.get(position).get("img"));
		}
		holder.cBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network connection the tap only shows an error toast and nothing else
				// happens.
				if (!Utils.isNetworkAvailable(context)) {
					Utils.showToast(R.string.network_error);
					return;
				}
				int vid = (Integer) v.getTag();
				switch (vid) {
				case 0:
					// 点击事件的处理
					String smark = getmark("sina");
					if (smark.equals("false")) {
						Intent intent = new Intent();
						intent.putExtra("url", pushbind
								+ "&uid=" + uid + "&sname=" + "sina");
						intent.putExtra("sname", "sina");
						intent.setClass(context, WeiboBangdingActivity.class);
						context.startActivity(intent);
					} else if (smark.equals("true")) {
						try {
							// Message 1 goes to the outer handler before the unbind request; the
							// inner handler later answers with message 2.
							hand.sendEmptyMessage(1);
							WeiboDao.weibo_unbinded("sina", handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 1:
					String smark1 = getmark("qq");
					if (smark1.equals("false")) {
						Intent intent = new Intent();
						intent.putExtra("url", pushbind
								+ "&uid=" + uid + "&sname=" + "qq");
						intent.putExtra("sname", "qq");
						intent.setClass(context, WeiboBangdingActivity.class);
						context.startActivity(intent);
					} else if (smark1.equals("true")) {
						try {
							hand.sendEmptyMessage(1);
							WeiboDao.weibo_unbinded("qq", handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		});
		return convertView;
	}

	/**
	 * Receives results from WeiboDao and runs on the thread that created the adapter.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WB_UNBUNDING:
				// obj is expected as "name,text", for example "qq,done": sstr becomes "qq" and the
				// toast shows "done". Text with no comma makes indexOf return -1, and substring
				// throws.
				String str=String.valueOf(msg.obj);
				String sstr=str.substring(0, str.indexOf(","));
				// Unbinding resets the mark to "false" and, for any of the five account names,
				// sets the stored username to a single space.
				db.up_webo(sstr, "false", "null");
				if(sstr.equals("sina")){
					db.up_webouserinfo("sina", " ");
				}else if(sstr.equals("qq")){
					db.up_webouserinfo("qq", " ");
				}else if(sstr.equals("renren")){
					db.up_webouserinfo("renren", " ");
				}else if(sstr.equals("163")){
					db.up_webouserinfo("163", " ");
				}else if(sstr.equals("sohu")){
					db.up_webouserinfo("sohu", " ");
				}
				hand.sendEmptyMessage(2);
				Toast.makeText(context, str.substring(str.indexOf(",")+1), 2*1000).show();
				gengxing();
				break;
			case WB_GET_USERNAME:
				// The "name" field of the JSON object is stored as the sina username.
				JSONObject jo=(JSONObject) msg.obj;
				try {
					username=jo.getString("name");
					db.up_webouserinfo("sina", username);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				gengxing();
				break;
			case WB_LIST_REFRESH:
				gengxing();
				break;
			}
		};
	};
	String username="";
	
	
	/**
	 * Reloads from the database, rebuilds the rows and redraws the list; it is called after every
	 * handler case.
	 */
	public void gengxing() {
		mymap = db.select_weibomar();
		getData();
		this.notifyDataSetChanged();
	}
	/**
	 * Reads a single account's record and returns its mark text.
	 */
	public String getmark(String sname) {
		WeiboUserInfor wi = db.select_one(sname);
		return wi.mark;
	}
}
