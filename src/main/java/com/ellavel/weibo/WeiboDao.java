/*
 * Wraps a set of social-posting server endpoints: each public action builds a form parameter list,
 * then starts a background thread that posts the list through getinfo, parses the JSON reply and
 * reports the outcome to a caller-supplied Handler as a Message whose what is one of the vb_
 * codes. getinfo appends the stored user id, pid, platform, device model and key to every request,
 * so callers add only the fields for their action. Server code 1 means success, 2 means an unbound
 * account and also clears the local binding through DBHelper, and 0 is an error carrying the
 * server's msg. getInfo and getInfo_weibo fetch by GET, and getJsonString_weibo parses a status
 * list on the caller's own thread.
 */
package com.ellavel.weibo;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ellavel.R;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboDao {

	/**
	 * Result codes placed in Message.what for the caller's Handler. The server codes 0, 1 and 2
	 * are translated into these before dispatch; any other code the branches below don't name is
	 * passed through unchanged as the raw number.
	 */
	public static final int vb_text_long = 10021;
	public static final int vb_get_userinfor = 10022;
	public static final int vb_conten_null = 10003;
	public static final int vb_error = 10002;
	public static final int vb_bind = 10001;
	public static final int vb_success = 10000;
	public static final int vb_shortid = 10014;
	/**
	 * One endpoint serves forwarding, commenting, sharing, user info, short links and comment
	 * lists; the "action" form field selects the operation.
	 */
	public static final String main_weibo = "http://push.cms.example/wb/api_v2.php";
	// 微博解除绑定
	public static final String weib_unbind = "http://push.cms.example/wb/unbind_v2.php";
	// 推荐
	public static String wb_tuijian = "http://push.cms.example/wb/sug2weibo_v2.php";

	/**
	 * Concatenated once when the class loads, so it holds whatever FinalVariable.pid was at that
	 * moment.
	 */
	public static String pushbind = "http://push.cms.example/wb/bind_v2.php?pid="
			+ FinalVariable.pid
			+ "&cid=3";
	/**
	 * Parses the server's timestamp form (weekday, month name, day, time, numeric zone offset,
	 * year). Locale.US lets English day and month names parse on devices with any default locale.
	 * SimpleDateFormat keeps mutable state, so every use in this class locks on sdf.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat(
			"EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

	/**
	 * Output format for comment dates; it is only used inside the synchronized (sdf) block, which
	 * is what serializes access to it.
	 */
	static SimpleDateFormat sdf1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	
	/**
	 * 微博接口请求（POST）
	 * 
	 * @return
	 */
	public static String getinfo(String url, List<NameValuePair> param) {
		// Appends the common fields to the caller's list, so passing the same list twice would
		// send every common field twice; each action here builds a fresh list. The call blocks on
		// the network and therefore runs only on the worker threads started below.
		param.add(new BasicNameValuePair("uid", PerfHelper
				.getStringData("set_user")));
		param.add(new BasicNameValuePair("pid", FinalVariable.pid));
		param.add(new BasicNameValuePair("platform", "a"));
		param.add(new BasicNameValuePair("mobile", Build.MODEL));
		param.add(new BasicNameValuePair("e", JniUtils.getkey()));
		// Stays empty when the request throws IOException; the callers' JSONObject constructor
		// then rejects "" with JSONException, so a network failure surfaces through their error
		// branch.
		String resultData = "";
		// A new client is created per call and its connection manager is shut down in finally, so
		// no connection is reused between requests.
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
		try {
			HttpPost hp = new HttpPost(url);
			// UTF-8 form encoding keeps the Chinese comment text intact.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param,
					"utf-8");
			hp.setEntity(entity);
			HttpResponse response = httpclient.execute(hp);
			resultData = EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return resultData;
	}

	/**
	 * 微博转发
	 */
	public static void weibo_forwarding(final String sname,
			final String comment, final String sid, final Handler handler) {

		// The list is filled on the calling thread before start(), and the worker only reads it
		// afterwards.
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("action", "transmit"));
		param.add(new BasicNameValuePair("sid", sid));
		param.add(new BasicNameValuePair("comment", comment));
		new Thread() {
			@Override
			public void run() {
				String json = getinfo(main_weibo, param);
				Message msg = new Message();
				System.out.println(json);
				try {
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					// Trace: a reply {"code":2} becomes vb_bind, and the stored record for sname
					// is marked unbound with its user info blanked, so the next share attempt
					// finds no valid binding locally.
					if (msg.what == 1) {
						msg.what = vb_success;
						msg.obj = "转发成功";
					} else if (msg.what == 2) {
						msg.what = vb_bind;
						msg.obj = "微博未绑定或者绑定失效，请重新绑定";
						DBHelper db = DBHelper.getDBHelper();
						db.up_webo(sname, "false", "null");
						db.up_webouserinfo(sname, " ");
					} else if (msg.what == 0) {
						msg.what = vb_error;
						msg.obj = jo.getString("msg");
					}
				} catch (JSONException e) {
					// Also reached when getinfo returned "" after a network error.
					msg.what = vb_error;
					msg.obj = "转发失败";
					e.printStackTrace();
				}
				// sendMessage queues the message on the Handler's Looper, so the handler code runs
				// on that thread rather than on this worker.
				handler.sendMessage(msg);
			}

		}.start();

	}

	/**
	 * 微博评论
	 */
	public static void weibo_comment(final String sname, final String comment,
			final String sid, final Handler handler) {
		// Same flow as weibo_forwarding; only the action value and the result texts differ.
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("action", "comment"));
		param.add(new BasicNameValuePair("sid", sid));
		param.add(new BasicNameValuePair("comment", comment));
		new Thread() {
			@Override
			public void run() {
				String json = getinfo(main_weibo, param);
				Message msg = new Message();
				try {
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = vb_success;
						msg.obj = "评论成功";
					} else if (msg.what == 2) {
						msg.what = vb_bind;
						msg.obj = "微博未绑定或者绑定失效，请重新绑定";
						DBHelper db = DBHelper.getDBHelper();
						db.up_webo(sname, "false", "null");
						db.up_webouserinfo(sname, " ");
					} else if (msg.what == 0) {
						msg.what = vb_error;
						msg.obj = jo.getString("msg");
					}
				} catch (JSONException e) {
					msg.what = vb_error;
					msg.obj = "评论失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}

		}.start();

	}

	/****
	 * 解绑
	 */
	public static void weibo_unbinded(final String sname, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// sname travels both in the query string and in the form body.
				String url = weib_unbind + "?sname=" + sname;
				final List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("sname", sname));
				String json = getinfo(url, param);
				Message msg = new Message();
				try {
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						// On success obj carries the account name instead of a text, so the
						// handler can tell which binding was removed.
						msg.obj = sname;
						msg.what = vb_success;
					} else if (msg.what == 2) {
						msg.what = vb_bind;
						msg.obj = "微博未绑定或者绑定失效，请重新绑定";
						DBHelper db = DBHelper.getDBHelper();
						db.up_webo(sname, "false", "null");
						db.up_webouserinfo(sname, " ");
					} else if (msg.what == 0) {
						msg.what = vb_error;
						msg.obj = jo.getString("msg");
					}
				} catch (JSONException e) {
					// msg.what is not set here and stays 0, the default of a new Message, so the
					// handler receives what 0 with this text.
					msg.obj = "取消绑定失败";
					Utils.showToast(msg.obj.toString());
					e.printStackTrace();
				}
				handler.sendMessage(msg);

			}

		}.start();

	}

	/**
	 * 分享文章
	 * 
	 * @param sname
	 *            分享微博
	 * @param comment
	 *            分享内容
	 * @param picurl
	 *            分享图片
	 * @param handler
	 *            处理过程
	 */
	public static void weibo_share_article(final String sname,
			final String comment, final String picurl, final Handler handler) {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("action", "share"));
		// The picture is left out when picurl is null, empty or the literal text "null".
		if (picurl != null && !"".equals(picurl) && !"null".equals(picurl)) {
			param.add(new BasicNameValuePair("picurl", picurl));
		}
		param.add(new BasicNameValuePair("comment", comment));
		// Created on the calling thread and filled in only by the worker.
		final Message msg = new Message();
		new Thread() {
			@Override
			public void run() {
				try {
					String json = getinfo(main_weibo, param);
					System.out.println(json);
					// Surrounding whitespace or line breaks are removed before parsing.
					json = json.trim();
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = vb_success;
						msg.obj = "分享成功";
					} else if (msg.what == 2) {
						msg.what = vb_bind;
						msg.obj = "微博未绑定或者绑定失效，请重新绑定";
						DBHelper db = DBHelper.getDBHelper();
						db.up_webo(sname, "false", "null");
						db.up_webouserinfo(sname, " ");
					} else if (msg.what == 3) {
						msg.what = vb_error;
						msg.obj = "文章已分享";

					} else if (msg.what == 0) {
						msg.obj = jo.getString("msg");
						msg.what = vb_error;
					}
				} catch (JSONException e) {
					msg.what = vb_error;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}

		}.start();

	}

	/**
	 * 分享文章-人人
	 * 
	 * @param sname
	 *            分享微博
	 * @param comment
	 *            分享内容
	 * @param picurl
	 *            分享图片
	 * @param aurl
	 *            文章地址
	 * @param atitle
	 *            文章名称
	 * @param handler
	 *            处理过程
	 */
	public static void weibo_share_article_renren(final String sname,
			final String comment, final String picurl, final String aurl,
			final String atitle, final Handler handler) {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("action", "share"));
		if (picurl != null && !"".equals(picurl) && !"null".equals(picurl)) {
			param.add(new BasicNameValuePair("picurl", picurl));
		}
		param.add(new BasicNameValuePair("comment", comment));
		param.add(new BasicNameValuePair("url", aurl));
		String title = atitle;
		// Only titles longer than 30 characters are cut: a 40-character title becomes its first 25
		// characters plus "...", 28 in all, while a title of 26 to 30 characters is sent whole.
		if (atitle != null && atitle.length() > 30) {
			title = atitle.substring(0, 25);
			title = title + "...";
		}
		param.add(new BasicNameValuePair("title", title));
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String json = getinfo(main_weibo, param);
				try {
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = vb_success;
						msg.obj = "分享成功";
					} else if (msg.what == 2) {
						msg.what = vb_bind;
						msg.obj = "微博未绑定或者绑定失效，请重新绑定";
						DBHelper db = DBHelper.getDBHelper();
						db.up_webo(sname, "false", "null");
						db.up_webouserinfo(sname, " ");
					} else if (msg.what == 3) {
						msg.what = vb_error;
						msg.obj = "文章已分享";

					} else if (msg.what == 0) {
						msg.obj = jo.getString("msg");
						msg.what = vb_error;
					}
				} catch (JSONException e) {
					msg.what = vb_error;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}

		}.start();

	}

	/**
	 * 获取用户信息
	 * 
	 * @param sname
	 * @param wbid
	 * @param hander
	 * @throws Exception
	 */
	public static void weibo_get_userinfo(final String sname,
			String wbid, final Handler hander) throws Exception {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "userinfo"));
		param.add(new BasicNameValuePair("sname", sname));
		// getinfo appends pid again, so this request carries the pid field twice.
		param.add(new BasicNameValuePair("pid", FinalVariable.pid));
		param.add(new BasicNameValuePair("wbid", wbid));
		new Thread() {
			@Override
			public void run() {
				try {
					String json = getinfo(main_weibo, param);
					System.out.println("用户信息返回:" + json);
					JSONObject jo = new JSONObject(json);
					Message msg = new Message();
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = vb_get_userinfor;
						// On success the whole reply object is handed over, leaving field
						// extraction to the handler.
						msg.obj = jo;
					} else if (msg.what == 2) {
						msg.what = vb_bind;
						msg.obj = "微博未绑定或者绑定失效，请重新绑定";
						DBHelper db = DBHelper.getDBHelper();
						db.up_webo(sname, "false", "null");
						db.up_webouserinfo(sname, " ");
					} else if (msg.what == 0) {
						msg.what = vb_error;
						msg.obj = sname + ",获取用户信息失败";
					}
					hander.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					hander.sendMessage(hander.obtainMessage(vb_error, sname + ",获取用户信息失败"));
				}
			}

		}.start();

	}

	/***
	 * 推荐
	 * 
	 * @param version
	 * @param handler
	 * @throws Exception
	 */
	public static void weibo_tuijian(String vbtype, String sug_type,
			String version, final Handler handler) throws Exception {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", vbtype));
		// cid is fixed at 3, matching the value in pushbind.
		param.add(new BasicNameValuePair("cid", "3"));
		param.add(new BasicNameValuePair("sug_type", sug_type));
		param.add(new BasicNameValuePair("version", version));
		new Thread() {
			@Override
			public void run() {
				try {
					// The reply is parsed only to see that it is JSON; nothing is reported back,
					// and errors are only printed.
					String json = getinfo(wb_tuijian, param);
					new JSONObject(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取短链接
	 * 
	 * @param aid
	 * @param hand
	 * @throws Exception
	 */
	public static void weibo_get_shortid(String aid, final Handler hand)
			throws Exception {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("aid", aid));
		new Thread() {
			@Override
			public void run() {
				String str;
				Message msg = new Message();
				try {
					String json = getinfo(main_weibo, param);
					JSONObject jo = new JSONObject(json);
					// Compared as a string; getString on org.json also returns a numeric code as
					// text, so both 1 and "1" match.
					if (jo.getString("code").equals("1")) {
						str = jo.getString("shorturl");
						msg.what = vb_shortid;

					} else {
						str = "短链接获取失败," + jo.getString("msg");
						msg.what = vb_error;
					}
					msg.obj = str;
					hand.sendMessage(msg);
				} catch (Exception e) {
					// Covers network and parse failures alike; the handler always receives exactly
					// one message.
					msg.what = vb_error;
					msg.obj = "短链接获取失败";
					hand.sendMessage(msg);
					e.printStackTrace();
				}

			}

		}.start();
	}

	/**
	 * 获取评论列表
	 * 
	 * @param sname
	 * @param sid
	 * @param page
	 * @param pagesize
	 * @param handler
	 */
	public static void weibo_get_commentlist(final String sname,
			final String sid, final int page, final int pagesize,
			final Handler handler) {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Sends a fixed value for sname rather than the sname argument.
		param.add(new BasicNameValuePair("sname", "sina"));
		param.add(new BasicNameValuePair("sid", sid));
		param.add(new BasicNameValuePair("count", pagesize + ""));
		param.add(new BasicNameValuePair("page", page + ""));
		param.add(new BasicNameValuePair("action", "comments"));
		// Filled only by the worker thread and handed to the handler once the loop finishes.
		final ArrayList al = new ArrayList();
		new Thread() {
			@Override
			public void run() {
				try {
					String str = getinfo(main_weibo, param);
					// The reply must be a bare JSON array; an object or an empty reply throws into
					// the catch below.
					JSONArray json = new JSONArray(str);
					int count = json.length();
					for (int i = 0; i < count; i++) {
						JSONObject obj = json.getJSONObject(i);
						WeiboContent o = new WeiboContent();
						o.wid = obj.getString("wbid");
						o.content = obj.getString("content");
						// Both formatters are used under the sdf lock: adddate is parsed with sdf
						// and reformatted as "yyyy-MM-dd HH:mm".
						synchronized (sdf) {
							o.date = sdf1.format(sdf.parse(obj
									.getString("adddate")));
						}
						o.username = obj.getString("username");
						o.head_url = obj.getString("head_url");
						al.add(o);
					}

				} catch (Exception e) {
					// Any bad entry discards the whole page; the handler gets an empty vb_error
					// message with no partial list.
					e.printStackTrace();
					handler.sendEmptyMessage(vb_error);
					return;
				}
				Message msg = new Message();
				msg.obj = al;
				msg.what = vb_success;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The url must already contain a query string, because the user id and key are appended with
	 * "&".
	 */
	public static String getInfo(String url) throws Exception {
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
		try {
			url = url + "&uid=" + PerfHelper.getStringData("set_user") + "&e="
					+ JniUtils.getkey();
			HttpGet h = new HttpGet(url);
			HttpResponse response = httpclient.execute(h);
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		// Reached only after a failure: the original exception is printed and a new
		// SocketException is thrown in its place.
		throw new SocketException();
	}

	public static ArrayList getJsonString_weibo(String url)
			throws Exception {
		// Runs on the caller's thread; a failed fetch yields null, and the parse below then throws
		// out of this method.
		String strs = getInfo_weibo(url);
		System.out.println(strs);
		// Expects an object whose "statuses" array holds the items.
		JSONArray json = new JSONObject(strs).getJSONArray("statuses");
		ArrayList al = new ArrayList();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			WeiboItemInfor o = new WeiboItemInfor();
			JSONObject obj = json.getJSONObject(i);
			synchronized (sdf) {
				o.setCreated_at(sdf.parse(obj.getString("created_at")));
			}
			// Comment and repost counts are kept as strings, as delivered.
			o.setcCount(obj.getString("comments_count"));
			JSONObject user = obj.getJSONObject("user");
			o.setProfile_image_url(user.getString("profile_image_url"));
			o.setName(user.getString("name"));
			o.setUserID(user.getString("id"));
			// The top-level item takes its id from "mid", while the retweet below uses "id".
			o.setId(obj.getString("mid"));
			o.setSource(obj.getString("source"));
			o.setText(obj.getString("text"));
			o.setrCount(obj.getString("reposts_count"));
			// Picture fields are optional; since they are read in order, a missing bmiddle_pic
			// also leaves thumbnail and original unset.
			try{
				o.setBmiddle_pic(obj.getString("bmiddle_pic"));
				o.setThumbnail_pic(obj.getString("thumbnail_pic"));
				o.setOriginal_pic(obj.getString("original_pic"));
			}catch (Exception e) {
			}
			// Without "retweeted_status", or with any required field of it missing, the exception
			// is swallowed and the item is kept without a retweet.
			try {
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
				try{
					ro.setBmiddle_pic(re.getString("bmiddle_pic"));
					ro.setThumbnail_pic(re.getString("thumbnail_pic"));
					ro.setOriginal_pic(re.getString("original_pic"));
				}catch (Exception e) {}
				// The retweet is attached only after all its required fields parsed.
				o.setRetweeted(ro);
				o.setRetweetedID(ro.getId());
			} catch (Exception e) {
			}
			al.add(o);
		}
		return al;
	}

	/**
	 * Same request as getInfo, but on failure it shows a network-error toast and returns null
	 * instead of throwing.
	 */
	public static String getInfo_weibo(String url) throws Exception {
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
		try {
			url = url + "&uid=" + PerfHelper.getStringData("set_user") + "&e="
					+ JniUtils.getkey();
			HttpGet h = new HttpGet(url);
			HttpResponse response = httpclient.execute(h);
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (Exception e) {
			Utils.showToast(R.string.network_error);
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;

	}
	
	
}
