/*
 * Runs the binding page in a WebView and checks each finished load for an address containing
 * "bind_ok". The first such load sets bound, records the token, optionally sends the
 * recommendation and then asks for the user's nickname. The handler's reply saves that nickname,
 * shows a toast and closes the screen. The bound flag keeps repeated loads of the completion page
 * from binding twice.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博绑定(布局 wb_bangding)：在 WebView 中打开绑定页 extra "m_mainurl"，平台为 extra "sname"。
 *
 * 绑定完成的信号：绑定页完成授权后转到一个地址中含 "bind_ok" 的页面，WebViewClient.onPageFinished
 * 看到该地址时即绑定完成；地址参数 token(授权令牌) 与 wbid(该平台的用户id)，例如
 * http://push.cms.example/wb/bind_ok.php?sname=qq&token=TOKEN&wbid=WBID
 * 于是记为已绑定(DBHelper.up_webo(sname, "true", token))，打开了推荐开关时调用 WeiboDao.weibo_tuijian，
 * 再用 WeiboDao.weibo_get_userinfo(sname, wbid) 取回昵称("name")存入 DBHelper.up_webouserinfo，关闭本页。
 */
public class WeiboBangdingActivity extends Activity {
	private String sname;
	private View loading;
	private ImageView tuijian_switch;
	/** 推荐开关 */
	private boolean tuijian = true;
	/** 已看到绑定完成的页面 */
	private boolean bound = false;
	private DBHelper db;

	/** 用户信息(WeiboDao.weibo_get_userinfo)的结果 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply hides the spinner that bindDone showed; each handled case then closes
			// the page.
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case WeiboDao.vb_get_userinfor:
				try {
					// A reply without "name" skips the save but still reports success and closes.
					db.up_webouserinfo(sname, ((JSONObject) msg.obj).getString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.showToast(R.string.account_binding_success);
				finish();
				break;
			// Binding and error replies show the message object as text and close the page.
			case WeiboDao.vb_bind:
			case WeiboDao.vb_error:
				Utils.showToast(String.valueOf(msg.obj));
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_bangding);
		db = DBHelper.getDBHelper();
		sname = getIntent().getStringExtra("sname");

		// 标题：平台名
		String[] names = getResources().getStringArray(R.array.wb_list_name_a);
		String[] titles = getResources().getStringArray(R.array.wb_list_name);
		// names and titles are parallel arrays, and the title is set for the matching index. An
		// unknown or null sname leaves the layout's default title.
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(sname)) {
				((TextView) findViewById(R.id.wb_bangding_titletext)).setText(titles[i]);
			}
		}
		findViewById(R.id.wb_bangding_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tuijian_switch = (ImageView) findViewById(R.id.wb_tuijian_switch);
		tuijian_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tuijian = !tuijian;
				tuijian_switch.setImageResource(tuijian ? R.drawable.wb_tuijian_open
						: R.drawable.wb_tuijian_close);
			}
		});
		loading = findViewById(R.id.loading);

		WebView webView = (WebView) findViewById(R.id.wb_bangding_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link inside this WebView keeps the whole flow, including the
				// bind_ok page, where onPageFinished can see it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
				// Only the first completion page is handled; a reload of it, or going back to it,
				// does nothing.
				if (!bound && url != null && url.indexOf("bind_ok") != -1) {
					bound = true;
					bindDone(Uri.parse(url));
				}
			}
		});
		if (Utils.isNetworkAvailable(this)) {
			// With no network the page stays blank, and the screen stays open.
			webView.loadUrl(getIntent().getStringExtra("m_mainurl"));
		} else {
			Utils.showToast(R.string.network_error);
		}
	}

	/** 绑定完成：记为已绑定，推荐，取昵称 */
	private void bindDone(Uri uri) {
		// The binding is recorded before any network call, so it stays even if the nickname
		// request fails; a missing token parameter is stored as null.
		db.up_webo(sname, "true", uri.getQueryParameter("token"));
		loading.setVisibility(View.VISIBLE);
		try {
			if (tuijian) {
				WeiboDao.weibo_tuijian(sname, "1", ShareApplication.getApplication()
						.getVersionName(), handler);
			}
			WeiboDao.weibo_get_userinfo(sname, uri.getQueryParameter("wbid"), handler);
		} catch (Exception e) {
			// If either call throws before returning, the page closes without a toast, and the
			// stored binding remains.
			e.printStackTrace();
			finish();
		}
	}
}
