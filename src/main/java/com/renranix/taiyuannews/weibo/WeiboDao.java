/*
 * Turns a statuses JSON reply into WeiboItemInfor objects, formats dates for display, and fetches
 * one page of comments on a worker thread that posts the parsed list to a Handler. The HTTP
 * helpers getInfo_weibo and getinfo and the vb_success code are inherited from the parent
 * WeiboDao. The static date formats are shared across threads, so each use here takes a lock:
 * parsing locks sdf explicitly, and buildDate is synchronized to guard df and df2.
 */
package com.renranix.taiyuannews.weibo;

import android.os.Handler;
import android.os.Message;

import com.ellavel.weibo.WeiboContent;
import com.ellavel.weibo.WeiboItemInfor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboDao extends com.ellavel.weibo.WeiboDao {
	/**
	 * Parses the created_at form of weekday, month name, time, zone offset and year; Locale.US
	 * keeps English day and month names parseable whatever the device's default locale.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat(
			"EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Only buildDate uses df and df2; the two spaces between date and time match the spacing of
	 * the "今天" label it builds.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("MM月dd日  HH:mm");
	static SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");

	// 获取微博记录
	public static ArrayList getJsonString_weibo(String url) throws Exception {
		// A missing required field or an unparseable created_at throws out of the method, so one
		// bad status loses the whole list; only the picture fields and the retweet are optional.
		String strs = getInfo_weibo(url);
		System.out.println(strs);
		JSONArray json = new JSONObject(strs).getJSONArray("statuses");
		ArrayList al = new ArrayList();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			WeiboItemInfor o = new WeiboItemInfor();
			JSONObject obj = json.getJSONObject(i);
			synchronized (sdf) {
				o.setCreated_at(sdf.parse(obj.getString("created_at")));
			}
			o.setCreated_str(obj.getString("timestamp"));

			o.setcCount(obj.getString("comments_count"));

			JSONObject user = obj.getJSONObject("user");

			// The main item's avatar URL gets "/120" appended, while the retweeted author's avatar
			// below is stored as returned.
			o.setProfile_image_url(user.getString("profile_image_url") + "/120");
			o.setName(user.getString("name"));

			o.setUserID(user.getString("id"));

			o.setId(obj.getString("id"));
			o.setSource(obj.getString("source"));
			o.setText(obj.getString("text"));
			o.setrCount(obj.getString("reposts_count"));

			// 图片字段可能不存在
			try {
				// These three are read in order, so if bmiddle_pic exists but thumbnail_pic is
				// missing, only bmiddle_pic is set.
				o.setBmiddle_pic(obj.getString("bmiddle_pic"));
				o.setThumbnail_pic(obj.getString("thumbnail_pic"));
				o.setOriginal_pic(obj.getString("original_pic"));
			} catch (Exception e) {

			}
			// 转发的原微博，可能不存在
			try {
				// Any failure in this block drops the retweet entirely: ro is attached only at the
				// end, so o never holds a half-filled retweet.
				JSONObject re = obj.getJSONObject("retweeted_status");
				WeiboItemInfor ro = new WeiboItemInfor();
				synchronized (sdf) {
					ro.setCreated_at(sdf.parse(re.getString("created_at")));
				}

				ro.setcCount(re.getString("comments_count"));

				JSONObject user1 = re.getJSONObject("user");

				ro.setProfile_image_url(user1.getString("profile_image_url"));
				ro.setName(user1.getString("name"));

				ro.setUserID(user1.getString("id"));

				ro.setId(re.getString("id"));
				ro.setSource(re.getString("source"));
				ro.setText(re.getString("text"));
				ro.setrCount(re.getString("reposts_count"));

				try {
					ro.setBmiddle_pic(re.getString("bmiddle_pic"));
					ro.setThumbnail_pic(re.getString("thumbnail_pic"));
					ro.setOriginal_pic(re.getString("original_pic"));
				} catch (Exception e) {
				}
				o.setRetweeted(ro);
				o.setRetweetedID(ro.getId());

			} catch (Exception e) {
			}
			al.add(o);
		}

		return al;
	}

	/**
	 * Compares year, month and day with the current local time: the same day gives "今天  HH:mm",
	 * any other day gives "MM月dd日  HH:mm" with no year, and a null date gives an empty string.
	 */
	public static synchronized String buildDate(Date date1) {
		Date date = new Date();
		String str = "";
		if (date1 != null) {
			if (date.getYear() == date1.getYear()
					&& date.getMonth() == date1.getMonth()
					&& date.getDate() == date1.getDate()) {
				str = "今天" + "  " + df2.format(date1);
			} else {
				str = df.format(date1);
			}
		}
		return str;
	}

	// 获取评论信息的方法
	public static void weibo_get_commentlist_m(final String sname,final String sid,final String pagetime, final String twitterid, final String pageflag,final Handler handler) {
		// The sname argument is not read, so the request always carries sname "qq" and asks for 15
		// comments. Prefixing "" turns a null pagetime, twitterid or pageflag into the text
		// "null".
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", "qq"));
		param.add(new BasicNameValuePair("sid", sid));
		param.add(new BasicNameValuePair("reqnum", "15"));
		param.add(new BasicNameValuePair("pagetime", "" + pagetime));
		param.add(new BasicNameValuePair("twitterid", "" + twitterid));
		param.add(new BasicNameValuePair("pageflag", "" + pageflag));
		param.add(new BasicNameValuePair("action", "comments"));
		final ArrayList al = new ArrayList();
		
		new Thread(){
			@Override
			public void run() {
				try {
					String str = getinfo("http://push.cms.example/wb/api_v2.php", param);
					System.out.println("评论返回:" + str);
					JSONArray json = new JSONObject(str).getJSONObject("data")
							.getJSONArray("info");
					int count = json.length();
					for (int i = 0; i < count; i++) {
						JSONObject obj = json.getJSONObject(i);
						WeiboContent o =new WeiboContent();
						o.wid = obj.getString("id");
						o.content = obj.getString("text");
						// timestamp is in seconds since the epoch and is scaled to milliseconds; a
						// non-numeric value throws and takes the failure path.
						o.date = buildDate(new Date(Long.parseLong(obj.getString("timestamp")) * 1000));
						System.out.println("当前时间:"+o.date);
						System.out.println("当前时间2:"+obj.getString("timestamp"));
						o.username = obj.getString("nick");
						o.head_url = obj.getString("head");
						o.date_str = obj.getString("timestamp");
						al.add(o);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request or reply reaches the handler as a null list, not as a page.
					handler.sendEmptyMessage(vb_success);
					return;
				}
				// Success and failure both use vb_success, so receivers can tell them apart only
				// by whether obj is null.
				Message msg = new Message();
				msg.obj = al;
				msg.what=vb_success;
				handler.sendMessage(msg);
			};
		}.start();
		
	}

}
