/*
 * Loads ads into WebViews and reads each ad's settings from the page title, which the server fills
 * with JSON. showAdFIXED caches one loaded banner per instance in wv_fixed and hands it to an
 * AdAdapter. showAdFIXED_Out loads a banner into a caller's container. showAdPOP_UP shows at most
 * one pop-up per calendar day for each type and pos, slides it in, and starts a daemon Timer that
 * later posts to handler h, which slides the view held in current back out. getInfo and addHomeAd
 * fetch JSON over HTTP POST for list items.
 */
package com.ellavel.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category获取服务器配置广告
 * 
 */
public class ClientShowAd{
	/**
	 * 广告URL
	 */
	public static String ad_main = "http://adms.ads.example";	
	/**
	 * Formats the date only to the day, so two calls on the same calendar day give equal strings;
	 * showAdPOP_UP uses this as its once-per-day marker.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	public static final String adv = "1.0.0";
	/**
	 * Preference key prefix; type and pos are appended as-is, so type 1 and pos 2 give
	 * "ispoped12".
	 */
	public static final String ISPOP = "ispoped";
	public static final String ADNAME = "adname";
	public String adview_url = "http://adms.ads.example/adshow.php?";
	{
		// The instance initializer runs once per object, so location, screen size and user are
		// read at construction; each load later appends &type, &pos and &keyword to this base.
		adview_url += "gps="+PerfHelper.getStringData("p_location")+"&pix="+PerfHelper.getIntData(PerfHelper.phone_w)+"x"+PerfHelper.getIntData(PerfHelper.phone_h)+"&uid="+PerfHelper.getStringData("set_user")+"&e="+JniUtils.getkey()+"&platform=a&pid="+FinalVariable.pid+"&mobile=android";
	}
	/**
	 * Slides in from one own-width to the left. These animations are static and shared by every
	 * instance; each constructor sets their duration again.
	 */
	private final static TranslateAnimation left_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	private final static TranslateAnimation right_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	private final static TranslateAnimation left_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	private final static TranslateAnimation right_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	/**
	 * Starts one own-height below the final position and slides up into place.
	 */
	private static TranslateAnimation botton_ta_in = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	private final static TranslateAnimation botton_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
	private final static TranslateAnimation top_ta_in = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	private final static TranslateAnimation top_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
	/**
	 * Message codes for h, which must stay distinct. Their numbering differs from the ad.show
	 * codes (1 left, 2 right, 3 top, 4 bottom) used in showAdPOP_UP.
	 */
	private final int left_out = 1;
	private final int right_out = 3;
	private final int botton_out = 2;
	private final int top_out = 4;
	public final int POP_UP = 1;
	public final int FIXED = 2;
	/**
	 * Once a fixed banner is clicked, showAdFIXED returns at once for the rest of this object's
	 * life, and titles are no longer saved.
	 */
	public boolean fixed_isclick = false;
	/**
	 * Most recent adapter given to showAdFIXED; a banner click removes the ad through it, even if
	 * the banner was loaded for an earlier adapter.
	 */
	AdAdapter current_adapter = null;
	/**
	 * Every ad animation runs for 1000 ms.
	 */
	public ClientShowAd() {
		left_ta.setDuration(1000);
		right_ta.setDuration(1000);
		right_ta_out.setDuration(1000);
		left_ta_out.setDuration(1000);
		botton_ta_in.setDuration(1000);
		botton_ta_out.setDuration(1000);
		top_ta_in.setDuration(1000);
		top_ta_out.setDuration(1000);
	}
	String info = "";
	/**
	 * Provider settings parsed from a title that contains "msg" or "ad_provider".
	 */
	private adtypeinfo fixed_info;

	public void sendInfo(final String info,final String type) throws Exception {
	}

	/**
	 * @category通过Url从网络获取内容
	 * @param url
	 */
	public static String getInfo(String url, List<NameValuePair> param)throws Exception {
		String s = null;
		// The caller's list is changed: these four pairs are appended, so a reused list repeats
		// them.
		param.add(new BasicNameValuePair("uid", PerfHelper
				.getStringData("set_user")));
		param.add(new BasicNameValuePair("pid", FinalVariable.pid));
		param.add(new BasicNameValuePair("mobile", "android"));
		param.add(new BasicNameValuePair("e", JniUtils.getkey()));
		try {
			HttpPost post = new HttpPost(url);
			HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
			post.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
			// 使用execute方法发送HTTP Post请求，并返回HttpResponse对象
			HttpResponse httpResponse = httpclient.execute(post);
			s = EntityUtils.toString((httpResponse).getEntity(), "utf-8");
		} catch (Exception e) {
			// Any failure, including network errors, returns null. In addHomeAd a null body makes
			// the JSON parse fail, and its catch returns an empty list.
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Banner built by the first load that succeeds; later showAdFIXED calls hand this same view to
	 * the new adapter instead of loading again.
	 */
	FrameLayout wv_fixed;
	LinearLayout viewcontent;
	View dombo;
	/**
	 * Last accepted page title; it stays non-null only when the title passed as ad data, and
	 * onPageFinished uses that as its signal to show the banner.
	 */
	String list_json_title;
	private void setWebView(WebView wv) {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);// 启用数据库
		wv.getSettings().setDomStorageEnabled(true);
		// Web database files go to a private app directory named "database" plus the package name.
		String dir = ShareApplication.shaer.getDir("database" +ShareApplication.shaer.getPackageName(), Context.MODE_PRIVATE).getPath();
		wv.getSettings().setDatabasePath(dir);
	}

	/**
	 * Three paths: return if a banner was already clicked; reuse wv_fixed if it exists; otherwise
	 * build a new WebView and load it.
	 */
	public void showAdFIXED(final Activity activity,int type,int pos,AdAdapter adapter,String key){
		if(fixed_isclick){
			return;
		}
		if(wv_fixed != null){
			current_adapter = adapter;
			if(viewcontent != null&&viewcontent.findViewWithTag("domob") != null){
			}
			adapter.setAdview(wv_fixed);
			return;
		}
		current_adapter = adapter;
		final FrameLayout content = (FrameLayout)LayoutInflater.from(activity).inflate(R.layout.adheader, null);
		final WebView wv = (WebView) content.findViewById(R.id.adfiexdview);
		// Height scales with screen width at 72 px per 480 px. For example, a 720 px wide screen
		// gives 720*72/480 = 108.
		wv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, PerfHelper.getIntData(PerfHelper.phone_w)*72/480));
		// Cleared first so a stale title from an earlier load can't make onPageFinished show the
		// banner.
		list_json_title = null;
		wv.getSettings().setJavaScriptEnabled(true);
		setWebView(wv);
		wv.setBackgroundColor(0);
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Raises the web database quota to 5242880 bytes (5 MiB).
				quotaUpdater.updateQuota(5242880);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				list_json_title = title;
				// A title with no "msg" or "ad_provider" that isn't the error title counts as ad
				// data. It is kept, so the banner is shown. Any other title is parsed as provider
				// settings and then cleared, so nothing is shown; the error title fails that parse
				// and is cleared the same way.
				if(list_json_title.indexOf("msg") == -1 && !list_json_title.equals("找不到网页") && list_json_title.indexOf("ad_provider")== -1){
					try {
						if("AD".equals(title)||"[{\"adid\":\"1\",\"count\":\"1\"},{\"adid\":\"1\",\"count\":\"1\"}]".equals(title)){
						}else{
							// Replaces every "null" substring, so {"count":null} becomes
							// {"count":0}; the result is saved under ADNAME+type+pos.
							title = title.replace("null", "0");
							if(!fixed_isclick){
								PerfHelper.setInfo(ADNAME+type+pos, title);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				try {
					fixed_info = adtypeinfo.getadtypeinfo(list_json_title);
				} catch (Exception e) {
					e.printStackTrace();
				}
				list_json_title = null;
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					// Depends on the title arriving before the page finishes. If none was
					// accepted, nothing is handed over and wv_fixed stays null, so the next call
					// loads again.
					if(list_json_title == null){
						return ;
					}else if(list_json_title.equals("找不到网页")){
						return ;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				adapter.setAdview(content);
				wv_fixed = content;
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The flag is set before remove so any showAdFIXED call made during or after
				// removal returns at once.
				fixed_isclick = true;
				current_adapter.remove();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					Utils.showToast(R.string.ad_show);
				}
				// Returning true keeps the banner from navigating; the link opens in an external
				// activity instead, and a toast appears if none can handle it.
				return true;
			}
		});
		// For example, type 1, pos 2 and key "a b" append "&type=1&pos=2&keyword=a%20b".
		wv.loadUrl(adview_url+"&type="+type+"&pos="+pos+"&keyword="+Uri.encode(key));
		System.out.println("列表广告:"+adview_url+"&type="+type+"&pos="+pos+"&keyword="+Uri.encode(key));
	}
	String info_fiexd_out;
	List<FiexdADItem> fiexitems_out;
	/**
	 * Unlike showAdFIXED there is no caching or adapter: the caller's WebView is reloaded on each
	 * call and hidden unless the title parses into items.
	 */
	public void showAdFIXED_Out(final Activity activity,int type,int pos,final View container,String key){
		final WebView wv = (WebView) container.findViewById(R.id.adfiexdview);
		// Reset so an earlier load's items can't make this page visible.
		fiexitems_out = null;
		wv.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, PerfHelper.getIntData(PerfHelper.phone_w)*72/480));
		setWebView(wv);
		wv.setBackgroundColor(0);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(5242880);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				info_fiexd_out = title;
				// A "msg" or error title leaves the items null, and onPageFinished then hides the
				// WebView.
				if(info_fiexd_out.indexOf("msg") != -1 || "找不到网页".equals(info_fiexd_out)){
					fiexitems_out = null;
					return;
				}
				if("AD".equals(title)){
				}else{
					try {
						if("AD".equals(title)||"[{\"adid\":\"1\",\"count\":\"1\"},{\"adid\":\"1\",\"count\":\"1\"}]".equals(title)){
						}else{
							// This copy is saved before the "null" to "0" replacement, unlike in
							// showAdFIXED.
							PerfHelper.setInfo(ADNAME+type+pos, title);
						}
						title = title.replace("null", "0");
						// If parsing fails, the catch sets the items to null, which hides the
						// WebView when the page finishes.
						fiexitems_out = JsonAD.getJsonType(title);
						info = title;
					} catch (Exception e) {
						fiexitems_out = null;
						e.printStackTrace();
					}
				}
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A click hides the whole container, not just the WebView.
				container.setVisibility(View.GONE);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					Utils.showToast(R.string.ad_show);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(fiexitems_out == null  || "找不到网页".equals(info_fiexd_out)){
					wv.setVisibility(View.GONE);
				}else{
					try {
						wv.setVisibility(View.VISIBLE);
						// Cleared after showing, so the next load must parse its own title before
						// it can become visible.
						fiexitems_out = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		wv.loadUrl(adview_url+"&type="+type+"&pos="+pos+"&keyword="+Uri.encode(key));
	}
	/**
	 * Pop-up settings parsed from the title. onPageFinished reads this to choose height, entry
	 * direction and display time.
	 */
	ADItem ad = null;
	/**
	 * 显示弹出广告
	 * @param activity 当前的Activity
	 * @param type 广告的类型
	 * @param pos 广告的位置
	 * 
	 */
	public void showAdPOP_UP(final Activity activity,final int type,int pos,String key) {
		final WebView wv = (WebView)activity.findViewById(R.id.adwebview);
		// If today's date is already stored under ISPOP+type+pos, the pop-up stays hidden. The
		// date is written before loading, so a failed load still uses up the day.
		if(sdf.format(new Date()).equals(PerfHelper.getStringData(ISPOP+type+pos))){
			if(wv != null){
				wv.setVisibility(View.GONE);
			}
			return;
		}else{
			PerfHelper.setInfo(ISPOP+type+pos,sdf.format(new Date()));
		}
		if(wv != null){
			// Stays hidden until a title parses and an entry animation shows it; ad is reset so an
			// earlier pop-up's settings aren't reused.
			wv.setVisibility(View.GONE);
			ad = null;
			setWebView(wv);
			wv.setBackgroundColor(0);
			wv.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onExceededDatabaseQuota(String url,
						String databaseIdentifier, long currentQuota,
						long estimatedSize, long totalUsedQuota,
						WebStorage.QuotaUpdater quotaUpdater) {
					quotaUpdater.updateQuota(5242880);
				}
				
				@Override
				public void onReceivedTitle(WebView view, String title) {
					if("找不到网页".equals(title)||title.indexOf("msg") != -1){
						ad = null;
						return;
					}
					try {
						// The title "AD" leaves ad null, so no pop-up appears.
						if("AD".equals(title)){
							return;
						}
						ad = JsonAD.getJsonType(title, type);
						info = title;
					} catch (Exception e) {
						e.printStackTrace();
						ad = null;
					}
				}
			});
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					try {
						activity.startActivity(intent);
					} catch (Exception e) {
						Utils.showToast(R.string.ad_show);
					}
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if(ad != null){
						wv.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, ad.height));
						// Show codes: 1 left, 2 right, 3 top, 4 bottom; any other value leaves the
						// view hidden. Appending "" allows the comparison whatever type show has.
						if("1".equals(ad.show+"")) {
							showAd_leftin(wv, ad);
						} else if("2".equals(ad.show+"")) {
							showAd_rightin(wv, ad);
						} else if("3".equals(ad.show+"")) {
							showAd_topin(wv, ad);
						} else if("4".equals(ad.show+"")) {
							showAd_bottonin(wv, ad);
						}						
					}
				}
			});
			wv.loadUrl(adview_url+"&type="+type+"&pos="+pos+"&keyword="+Uri.encode(key));
		}
	}
	public void showAd_bottonin(final View view, final ADItem item) {
		// Only one view is tracked. A later pop-up replaces it, and every pending exit message
		// then acts on the newest view.
		current = view;
		view.startAnimation(botton_ta_in);
		view.setVisibility(View.VISIBLE);
		// The daemon Timer thread doesn't touch the view; after item.times milliseconds it only
		// posts to h, which runs on the looper of the thread that created this object.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				h.sendEmptyMessage(botton_out);
			}
		}, item.times);
	}

	public void showAd_leftin(final View view, final ADItem item) {
		current = view;
		view.startAnimation(left_ta);
		view.setVisibility(View.VISIBLE);
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				h.sendEmptyMessage(left_out);
			}
		}, item.times);
	}
	public void showAd_rightin(final View view, final ADItem item) {
		current = view;
		view.startAnimation(right_ta);
		view.setVisibility(View.VISIBLE);
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				h.sendEmptyMessage(right_out);
			}
		}, item.times);
	}
	public void showAd_topin(final View view, final ADItem item) {
		current = view;
		view.startAnimation(top_ta_in);
		view.setVisibility(View.VISIBLE);
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				h.sendEmptyMessage(top_out);
			}
		}, item.times);
	}
	public View current = null;
	/**
	 * 隐藏显示广告的线程
	 */
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case left_out:
				// Only a view that is still visible is animated out, so a view already hidden is
				// left alone.
				if(current.getVisibility() == View.VISIBLE){
					current.startAnimation(left_ta_out);
					current.setVisibility(View.GONE);
				}
				break;
			case right_out:
				if(current.getVisibility() == View.VISIBLE){
					current.startAnimation(right_ta_out);
					current.setVisibility(View.GONE);
				}
				break;
			case botton_out:
				if(current.getVisibility() == View.VISIBLE){
					current.startAnimation(botton_ta_out);
					current.setVisibility(View.GONE);
				}
				break;
			case top_out:
				if(current.getVisibility() == View.VISIBLE){
					current.startAnimation(top_ta_out);
					current.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Fetches the ads for type=3 and pos=4 as a JSON array and turns each into a Listitem marked
	 * as an ad. The ad's id goes into other, and its picture name into icon.
	 */
	public static ArrayList<Listitem> addHomeAd() {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		ArrayList<Listitem> itemsad = new ArrayList<Listitem>();
		try {
			String info = ClientShowAd.getInfo(ClientShowAd.ad_main + "/api/api_ad_info.php?type=3&pos=4", param);
			JSONArray array = new JSONArray(info);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// If a key is missing, getString throws and the loop stops; the items built so far
				// are still returned.
				String str_id = object.getString("id");
				String str_title = object.getString("title");
				String str_des = object.getString("des");
				String str_picname = object.getString("picname");
				Listitem item = new Listitem();
				{
					item.cid = "home_ad_i";
					item.des = str_des;
					item.icon = str_picname;
					item.isad = "true";
					item.other = str_id;
					item.title = str_title;
				}
				itemsad.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemsad;
	}
	/**
	 * Holds the provider name and its keyorid. getadtypeinfo throws if the text isn't a JSON
	 * object or lacks either key.
	 */
	static class adtypeinfo{
		
		String type;
		String key;
		
		public static adtypeinfo getadtypeinfo(String info2) throws Exception{
			JSONObject j = new JSONObject(info2);
			adtypeinfo item = new adtypeinfo();
			item.type = j.getString("ad_provider");
			item.key = j.getString("keyorid");
			return item;
		}
		
	}
}
