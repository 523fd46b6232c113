/*
 * Shows one article from a shared list in a WebView and handles the article toolbar: previous and
 * next, favourite, share, night mode and font size. onCreate reads the item from the intent,
 * findView sets up the WebView and the stored theme, and addListener wires the buttons and the
 * WebView clients. initData loads a cached HTML file from the SD card if there is one, or else
 * asks mHandler to load the network URL. When a network page finishes, script passes the rendered
 * HTML to the LoadHtml bridge, which rewrites image paths through the urls map and writes the
 * cache file. Subclasses customise the screen through the empty hook methods, and navigation skips
 * list entries whose isad ends with "true".
 */
package com.ellavel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.ShareURL;
import com.ellavel.weibo.WeiboDao;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract base for article screens; a subclass needs no abstract method, and overrides the hooks
 * to change link handling, menus, extra views and click or back behaviour.
 */
public abstract class AbsArticleActivity extends Activity {
	/**
	 * Position of current_item in ShareApplication.items; the previous and next buttons move it
	 * and reload current_item from that list.
	 */
	public int current_index;
	/**
	 * Reading-time tracker, made anew by initData for each article and tagged "cache" or "net" by
	 * where the page came from.
	 */
	public SetApptime time;
	public Date start_time;
	public Listitem current_item = null;
	public WebView wv = null;
	public DBHelper db = DBHelper.getDBHelper();
	public ImageView favorite_image = null;
	public ImageView date_image = null;
	public FrameLayout head = null;
	public LinearLayout bottom = null;
	public LinearLayout load = null;
	public String title = "";
	public String shortID = ""; // title plus short link used for sharing
	/**
	 * Relative path of the article's share image, read from the readitem table in initData or
	 * found by regex in showHTML; sendToWeixin prefixes Urls.main to it.
	 */
	public String shareURL = null;
	public String parttype;

	/**
	 * When a subclass clears showbotton or showhead, double taps no longer slide that bar in or
	 * out.
	 */
	public boolean showbotton = true;
	public boolean showhead = true;

	/**
	 * Slides the head in from one own height above its place; the next three are bottom in from
	 * below, head out upward and bottom out downward, all set to 500 ms linear in init_Animations.
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
			0.0f);
	public TranslateAnimation down_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	public TranslateAnimation up_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			-1.0f);
	public TranslateAnimation down_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

	/**
	 * At most one image popup exists; it is dismissed and replaced before a new one is shown.
	 */
	PopupWindow pop = null;
	/**
	 * Maps a page-relative image path to its local SD card path; onLoadResource fills it on the
	 * WebView's side and showHTML reads it from the bridge thread.
	 */
	public Map<String, String> urls = new ConcurrentHashMap<String, String>();
	/**
	 * A double tap on the WebView shows or hides both bars together.
	 */
	public final GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// The head's visibility alone picks the direction for both bars.
					if (head.getVisibility() == View.VISIBLE) {
						if (showhead) {
							head.startAnimation(up_ta_out);
							head.setVisibility(View.GONE);
						}
						if (showbotton) {
							bottom.startAnimation(down_ta_out);
							bottom.setVisibility(View.GONE);
						}
					} else {
						if (showhead) {
							head.startAnimation(up_ta);
							head.setVisibility(View.VISIBLE);
						}
						if (showbotton) {
							bottom.startAnimation(down_ta);
							bottom.setVisibility(View.VISIBLE);
						}
					}
					// SimpleOnGestureListener's default onDoubleTapEvent returns false, so the tap
					// is not reported as consumed.
					return super.onDoubleTapEvent(e);
				}
			});

	/**
	 * Hook called for every URL the WebView is about to load; returning true only skips the
	 * built-in image popup and touch URL handling, and since isok then stays false the WebView
	 * still loads the URL.
	 */
	public boolean onClickLink(String url) {
		return false;
	};

	/**
	 * Hook run after every finished page except the local error page, before the theme script and
	 * ads.
	 */
	public void onPageFinish() {
	};

	/**
	 * Hook run at the end of onCreateOptionsMenu, after the copy and refresh items are added.
	 */
	public void addOptionMenus(Menu menu) {

	};

	public void onArticleDestory() {

	};

	/**
	 * Hook run inside findView after the WebView settings, before the stored day or night theme is
	 * applied.
	 */
	public void onfindView() {

	};

	/**
	 * Hook run after onArticle_MenuClick handles a click, even after finish(); it is skipped when
	 * a branch returns early, such as at either end of the list, an ad skip or sharing with no
	 * network.
	 */
	public void onArticle_Click(View v) {

	};

	/**
	 * The back key finishes the activity only when this returns true; the key is consumed either
	 * way.
	 */
	public boolean onKeyReturn() {
		return true;
	}

	public void init_Animations() {
		up_ta.setInterpolator(new LinearInterpolator());
		down_ta.setInterpolator(new LinearInterpolator());
		up_ta_out.setInterpolator(new LinearInterpolator());
		down_ta_out.setInterpolator(new LinearInterpolator());
		up_ta.setDuration(500);
		down_ta.setDuration(500);
		up_ta_out.setDuration(500);
		down_ta_out.setDuration(500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (onKeyReturn())
				finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		PerfHelper.getPerferences(this);
		DBHelper.getDBHelper();

		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article);
		// The app id is registered with the WX API before any share can call api.sendReq.
		String app_id = getResources().getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, app_id, false);
		api.registerApp(app_id);
		Intent i = getIntent();
		// current_item must be present in the intent; almost every method dereferences it.
		this.current_item = (Listitem) i.getSerializableExtra("item");
		this.current_index = i.getIntExtra("current_index", 0);
		this.parttype = i.getStringExtra("parttype");
		head = (FrameLayout) findViewById(R.id.article_title_content);
		bottom = (LinearLayout) findViewById(R.id.article_botton_content);
		findView();
		addListener();
		initData();
		// initData already registered a LoadHtml under this name; this puts a fresh instance under
		// the same name.
		LoadHtml html_js = new LoadHtml();
		wv.addJavascriptInterface(html_js, "loadhtml");
		init_Animations();
	}

	/**
	 * Caches the toolbar views, enables script, Web SQL and DOM storage for the WebView, then
	 * applies the stored night-mode setting.
	 */
	public void findView() {
		load = (LinearLayout) this.findViewById(R.id.loading);
		wv = (WebView) this.findViewById(R.id.article_webview);
		sma_btn = (ImageView) findViewById(R.id.small_text_btn);
		big_btn = (ImageView) findViewById(R.id.big_text_btn);
		favorite_image = (ImageView) findViewById(R.id.article_favorite_btn);
		date_image = (ImageView) findViewById(R.id.article_date_btn);
		loadtext = (TextView) findViewById(R.id.prog_text);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		// Web SQL databases go in an app-private directory named "database" followed by the
		// package name.
		String databasePath = this.getApplicationContext()
				.getDir("database" + this.getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE).getPath();
		wv.getSettings().setDatabasePath(databasePath);
		onfindView();
		// The "isdate" pref true means night mode: black background and white loading text;
		// onPageFinished also runs the page's matching script.
		if (PerfHelper.getBooleanData("isdate")) {
			this.date_image.setImageResource(R.drawable.article_date_btn_h);
			wv.setBackgroundColor(getResources().getColor(R.color.black));
			this.loadtext.setTextColor(getResources().getColor(R.color.white));
		} else {
			this.date_image.setImageResource(R.drawable.article_date_btn_n);
			wv.setBackgroundColor(getResources().getColor(R.color.white));
			this.loadtext.setTextColor(getResources().getColor(R.color.black));
		}
	}

	public ImageView sma_btn = null;
	public ImageView big_btn = null;

	/**
	 * Every toolbar button goes through this one listener to onArticle_MenuClick.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onArticle_MenuClick(v);
		}
	};

	public void addListener() {

		favorite_image.setOnClickListener(click);
		findViewById(R.id.article_preve_btn).setOnClickListener(click);
		findViewById(R.id.article_next_btn).setOnClickListener(click);
		findViewById(R.id.article_share_btn).setOnClickListener(click);
		findViewById(R.id.article_date_btn).setOnClickListener(click);
		findViewById(R.id.big_text_btn).setOnClickListener(click);
		findViewById(R.id.small_text_btn).setOnClickListener(click);
		findViewById(R.id.article_more_btn).setOnClickListener(click);
		findViewById(R.id.content_return).setOnClickListener(click);
		// Touches feed the gesture detector and return false, so the WebView still scrolls and
		// follows links.
		wv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mGestureDetector.onTouchEvent(arg1);
				return false;

			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			// 5M quota for Web SQL Database
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Any over-quota request is granted a fixed 5 * 1024 * 1024 = 5,242,880 bytes,
				// whatever the estimate.
				quotaUpdater.updateQuota(5 * 1024 * 1024);
			}

			@Override
			public void onReceivedTitle(WebView view, String title_new) {
				// title stays empty while the page title matches the item title, so the image
				// popup's caption is hidden in that case.
				if (!current_item.title.equals(title_new)) {
					title = title_new;
				}
				super.onReceivedTitle(view, title_new);
			}

		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				boolean isok = false;
				if (!onClickLink(url)) {
					if (url.endsWith(".jpg") || url.endsWith(".png")) { // show the image in a popup
						View v = LayoutInflater.from(AbsArticleActivity.this)
								.inflate(R.layout.article_bigimage, null);
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (pop != null) {
									pop.dismiss();
									pop = null;
								}
							}
						});
						if (pop != null) {
							pop.dismiss();
							pop = null;
						}
						// The popup takes the stored phone width and height, covering the screen;
						// tapping it dismisses it.
						pop = new PopupWindow(v,
								PerfHelper.getIntData(PerfHelper.phone_w),
								PerfHelper.getIntData(PerfHelper.phone_h));
						final ImageView bigimage = (ImageView) v
								.findViewById(R.id.articl_big_image);
						final TextView tv = (TextView) v
								.findViewById(R.id.image_info);
						// This handler belongs to the thread running this callback; downloadFile
						// posts a DataTransport whose bit drawable fills the popup.
						final Handler h1 = new Handler() {
							public void handleMessage(Message msg) {
								if (bigimage != null) {
									DataTransport dt = (DataTransport) msg.obj;
									bigimage.setImageDrawable(dt.bit);
									tv.setText(title);
									// The caption is hidden when no distinct page title was
									// received.
									if (title.equals("") || "" == title) {
										tv.setVisibility(View.GONE);
									} else {
										tv.setVisibility(View.VISIBLE);
									}
								}
							};
						};
						new Thread() {
							public void run() {
								ImageLoadUtils.downloadFile(url, h1);
							};
						}.start();
						tv.setText(title);
						pop.showAtLocation(wv, Gravity.CENTER, 0, 0);
						isok = true;
					}

					// These script-sent URLs only need to be consumed, never loaded.
					if ("ellavel:touch:start".equals(url)
							|| "ellavel:touch:move".equals(url)
							|| "ellavel:touch:end".equals(url)) {
						isok = true;
					}

				}
				// The check needs the slash, so a URL equal to Urls.main alone also drops the
				// bridge; initData adds it back.
				if (!isok && !url.startsWith(Urls.main + "/")) {
					// another site's page, loaded here, does not get the loadhtml bridge
					view.removeJavascriptInterface("loadhtml");
				}
				return isok;
			}

			@Override
			public void onLoadResource(WebView view, final String str) {
				System.out.println("\u56fe\u7247\u95ee:" + str);
				if (str.startsWith("file")) {
					handler.sendEmptyMessage(1);
				}else{
					if (str.endsWith("png") || str.endsWith("jpg")) {
						handler.sendEmptyMessage(1);
						final String imagename = FileUtils.converPathToName(str);
						// Example: Urls.main + "/upload/a.jpg" is keyed as "/upload/a.jpg" and
						// maps to sdPath + "image/" + the name from converPathToName.
						urls.put(
								str.replace(Urls.main, "").replaceAll("file://", ""), FileUtils.sdPath+"image/"+imagename);
						new Thread() {
							public void run() {
								try {
									// Skips the download when the image is already in the SD card
									// image folder.
									if (!FileUtils.isFileExist("image/" + imagename)) {
										ImageLoadUtils.downloadFile(str, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
					super.onLoadResource(view, str);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				handler.sendEmptyMessage(1);
				if ("file:///android_asset/errorzh.html".equals(url)) {
				} else {
					onPageFinish();
					if (PerfHelper.getBooleanData("isdate")) {
						wv.loadUrl("javascript:nightMode()");
						date_image
								.setImageResource(R.drawable.article_date_btn_h);
						wv.setBackgroundColor(getResources().getColor(
								R.color.black));
						loadtext.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						wv.loadUrl("javascript:dayMode()");
						date_image
								.setImageResource(R.drawable.article_date_btn_n);
						wv.setBackgroundColor(getResources().getColor(
								R.color.white));
						loadtext.setTextColor(getResources().getColor(
								R.color.black));
					}

					new ClientShowAd().showAdPOP_UP(AbsArticleActivity.this,
							2, 3, "");
					new ClientShowAd().showAdFIXED_Out(
							AbsArticleActivity.this, 1, 4,
							findViewById(R.id.adcontent), "");
					// The read mark is recorded for every finished article page, cached or loaded
					// from the network.
					DataSource.insertRead(current_item.n_mark);
					super.onPageFinished(view, url);
					// Only a page with no cache file yet is handed to the bridge, so a cached
					// article is not written again.
					File file = new File(FileUtils.sdPath + "html/" + current_item.nid + ".html");
					if (!file.exists()) {
						// hand the rendered page to LoadHtml so it is cached
						wv.loadUrl(
								"javascript:window.loadhtml.showHTML('" + current_item.nid
										+ "','<head>'+"
										+ "document.getElementsByTagName('html')[0].innerHTML"
										+ "+'</head>');");
					}
				}
			}
		});
	}
	static boolean mIsSelectingText = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			MenuItem menuitem = menu.add(1, 1, 0,
					getResources().getString(R.string.menu_article_copy));
			menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == 1) {
						selectAndCopyText(wv);
					}
					return false;
				}
			});
		}
		MenuItem menuitem = menu.add(1, 2, 0,
				getResources().getString(R.string.menu_article_reflash));
		menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 2) {
					// Deleting the cache file makes initData take the network branch, and
					// onPageFinished then caches the page again.
					File file = new File(FileUtils.sdPath + "html/"
							+ current_item.nid + ".html");
					if (file.exists()) {
						file.delete();
					}
					load.setVisibility(View.VISIBLE);
					initData();
				}
				// Returning false lets the menu's normal handling go on.
				return false;
			}
		});
		addOptionMenus(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Emulate the shiftkey being pressed to trigger the text selection mode of
	 * a WebView.
	 */
	public static synchronized void emulateShiftHeld(WebView view) {
		// Fallback for selectAndCopyText: a bare shift-left key down is dispatched to the WebView,
		// and any exception is ignored.
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0,
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
		} catch (Exception e) {
		}
	}

	/**
	 * Calls WebView's emulateShiftHeld by reflection, with a boolean argument when the target SDK
	 * is 5 or lower and none otherwise; if the method is missing or fails, the key event fallback
	 * is used.
	 */
	public static synchronized void selectAndCopyText(WebView v) {
		try {
			mIsSelectingText = true;
			if (v.getContext().getApplicationInfo().targetSdkVersion <= 5) {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] { boolean.class });
				m.invoke(v, false);
			} else {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] {});
				m.invoke(v);
			}
		} catch (Exception e) {
			emulateShiftHeld(v);
		}
	}

	/**
	 * Object exposed to page script as "loadhtml"; its only entry point caches the page HTML.
	 */
	public class LoadHtml {
		@android.webkit.JavascriptInterface
		public synchronized void showHTML(String nid, String html) {
			// Example: the same page passed twice contains its own first 50 characters, so the
			// second call does nothing.
			if (html.indexOf(oldhtml) == -1) {
				handler.sendEmptyMessage(1);
				try {
					// HTML shorter than 50 characters makes substring throw, and the error page is
					// shown instead.
					oldhtml = html.substring(0, 50);
				} catch (Exception e) {
					showErrorPage();
					return;
				}
				// A page containing this text is neither cached nor reported; one containing the
				// error image is reported.
				if (html.indexOf("Vertical centering in valid CSS") == -1) {
					if (html.indexOf("android-weberror.png") == -1) {
						// The patterns are tried in order big, cross, top; the first match is
						// stored as the share image and written to the readitem row.
						String regex1 = "/upload[\\w./]*big[\\w./]*[jpg|png]",
						regex2 = "/upload[\\w./]*cross[\\w./]*[jpg|png]",
						regex3 = "/upload[\\w./]*top[\\w./]*[jpg|png]";
						System.out.println("\u554a NID\uff1a" + nid);
						shareURL = shareURL(regex1, html);
						if (shareURL != null) {
							DataSource.updateac("readitem", nid, "share_image", shareURL);
						}
						else {
							shareURL = shareURL(regex2, html);
							if (shareURL != null) {
								DataSource.updateac("readitem", nid, "share_image", shareURL);
							}
							else {
								shareURL = shareURL(regex3, html);
								if (shareURL != null) {
									DataSource.updateac("readitem", nid, "share_image", shareURL);
								}
							}
						}
						urls.put("/ms_images/plug_iphone4.png",
								"file://"+FileUtils.sdPath+"/image/plug_iphone4.png");
						urls.put("/ms_images/look.png",
								"file://" + FileUtils.sdPath + "/image/look.png");
						// Each key is used as a regular expression and each value as a replacement
						// string, so every occurrence of a recorded path points at its local copy.
						for (Map.Entry<String, String> item : urls.entrySet()) {
							html = html.replaceAll(item.getKey(), item.getValue());
						}
						File f = new File(FileUtils.sdPath + "html/");
						if (!f.exists()) {
							f.mkdirs();
						}
						File file = new File(FileUtils.sdPath + "html/"
								+ nid + ".html");
						try {
							// Writes only when the canonical path stays under html/ and no file
							// exists yet, so the first cached copy is kept; example: a nid of
							// "../x" resolves outside and nothing is written.
							if (isInsideFolder(f, file) && !file.exists()) {
								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);
								try {
									fos.write(html.getBytes("utf-8"));
									fos.flush();
								} finally {
									fos.close();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						showErrorPage();
					}
				}
			}
		}

		/** Bridge calls come on a background thread: the WebView is used on its own. */
		private void showErrorPage() {
			wv.post(new Runnable() {
				public void run() {
					wv.loadUrl("file:///android_asset/errorzh.html");
				}
			});
		}
	}

	/**
	 * Sets up the current article: favourite icon, stored share image, short link request, bridge,
	 * reading timer, then the load from cache or network.
	 */
	public void initData() {
		// favorite state
		Object li = null;
		try {
			li = db.select_Obj_1("listitemfa", Listitem.class,
					"nid='" + current_item.nid + "'");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A missing listitemfa row, or a failed query, shows the not-favourite icon.
		if (li == null) {
			favorite_image.setImageResource(R.drawable.article_favorites_btn);
		} else {
			favorite_image.setImageResource(R.drawable.article_faved_btn);
		}
		{
			ShareURL sh = null;
			try {
				sh = (ShareURL) db.select_Obj("readitem",
						ShareURL.class, "nid='" + current_item.nid + "'");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// share_image may itself be null or the text "null"; sendToWeixin skips both.
			if (sh != null) {
				shareURL = sh.share_image;
			}
		}
		try {
			// The short link arrives later on handler as WeiboDao.vb_shortid.
			WeiboDao.weibo_get_shortid(current_item.nid,
					handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the article's page has the bridge again after a link to another site removed it
		wv.addJavascriptInterface(new LoadHtml(), "loadhtml");
		File file = new File(FileUtils.sdPath + "html/" + current_item.nid + ".html");
		start_time = new Date();
		// A cached page is loaded with the font size pref as a query, such as "?fontsize=m", and
		// the timer is tagged "cache"; otherwise it is tagged "net".
		if (file.exists()) {
			time = new SetApptime(start_time, "article", current_item.nid,
					"cache");
			wv.loadUrl("file://" + file.getAbsolutePath() + "?fontsize="
					+ PerfHelper.getStringData("set_text"));
		} else {
			time = new SetApptime(start_time, "article", current_item.nid,
					"net");
			// With no stored user, the client is registered on a background thread before loading;
			// on failure only a network error toast is shown and no page is loaded.
			if ("".equals(PerfHelper.getStringData("set_user"))) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ClientInfo.sendClient_UserInfo(FinalVariable.pid,
									AbsArticleActivity.this);
							mHandler.sendEmptyMessage(1);
							db.initparts();
						} catch (Exception e) {
							mHandler.sendEmptyMessage(FinalVariable.error);
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	String oldhtml = "fsfdsfas_23fdsfdsfds432_fsdaf";// start of the last handled page, to skip repeats

	/**
	 * Message 1 rebuilds the shared query tail in ShareApplication.mainurl and loads the article
	 * URL with the nid, the font size and that tail.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ShareApplication.mainurl = "&uid="
						+ PerfHelper.getStringData("set_user") + "&e="
						+ JniUtils.getkey() + "&platform=a&pid="
						+ FinalVariable.pid + "&mobile="
						+ URLEncoder.encode(Build.MODEL);
				wv.loadUrl(getResources().getString(R.string.article_url)
						+ current_item.nid + "&fontsize="
						+ PerfHelper.getStringData("set_text")
						+ ShareApplication.mainurl);
				break;
			case FinalVariable.error:
				Utils.showToast(R.string.network_error);
				break;
			default:
				break;
			}
		};
	};
	public TextView loadtext;
	/**
	 * Message 1 hides the loading view; the WeiboDao codes show toasts or store the short link.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				load.setVisibility(View.GONE);
				break;
			case WeiboDao.vb_success: {
				Utils.showToast(R.string.send_success);
				break;
			}
			case WeiboDao.vb_bind: {
				Utils.showToast(R.string.account_no_binding);
				break;
			}
			case WeiboDao.vb_shortid:
				// Example: title "News" and short id "abc" give shortID "  News abc"; wxHandler
				// later strips the title back out.
				shortID = String.valueOf(msg.obj);
				shortID = "  " + current_item.title + " " + shortID;
				break;
			}

		}
	};

	/**
	 * Dispatches a toolbar click by view id, then calls onArticle_Click.
	 */
	public void onArticle_MenuClick(View v) {
		v.getId();
		// The favourite button toggles the listitemfa row for this nid and swaps the icon.
		if (v.getId() == R.id.article_favorite_btn) {
			Object li = null;
			try {
				li = db.select_Obj_1("listitemfa",
						Listitem.class, "nid='" + current_item.nid + "'");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (li == null) {
				favorite_image.setImageResource(R.drawable.article_faved_btn);
				try {
					db.insertObject(current_item, "listitemfa");
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (li != null) {
				favorite_image
						.setImageResource(R.drawable.article_favorites_btn);
				db.delete_fav("listitemfa", "nid=?",
						new String[] { current_item.nid });
				Utils.showToast(R.string.cancel_collect);
			}
		} else if (v.getId() == R.id.article_preve_btn) {
			try {
				// At the first entry, an ad there makes current_item the entry at index 1 without
				// calling initData, so the page already shown stays.
				if (current_index == 0) {
					Utils.showToast(R.string.no_more_data);
					if(current_item.isad!=null&&current_item.isad.endsWith("true")){
						current_index = 1;
						current_item = (Listitem) ShareApplication.items
								.get(current_index);
						load.setVisibility(View.GONE);
					}
					return;
				}
				// The current article's time is closed with flag "0" before moving.
				time.up_end_time(start_time, new Date(), current_item.nid, "0");
				current_index--;
				if (current_index >= 0) {
					load.setVisibility(View.VISIBLE);
					current_item = (Listitem) ShareApplication.items.get(current_index);
					// An ad is skipped by handling the same click again; example: items B, ad, A
					// with A shown: index 1 is an ad, the inner call moves to B and loads it, and
					// this call returns.
					if(current_item.isad!=null&&current_item.isad.endsWith("true")){
						onArticle_MenuClick(v);
						// only ads before it: back to the article still shown
						if(current_item.isad!=null&&current_item.isad.endsWith("true")){
							current_index++;
							current_item = (Listitem) ShareApplication.items.get(current_index);
							load.setVisibility(View.GONE);
						}
						return;
					}
				}
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (v.getId() == R.id.article_next_btn) {
			// Example: items A, ad with A shown: next lands on the ad, the inner call finds the
			// end of the list, and the index returns to A.
			if (current_index == ShareApplication.items.size() - 1) {
				Utils.showToast(R.string.no_more_data);
				return;
			}
			time.up_end_time(start_time, new Date(), current_item.nid, "0");
			current_index++;
			try {
				load.setVisibility(View.VISIBLE);
				current_item = (Listitem) ShareApplication.items.get(current_index);
				if(current_item.isad!=null&&current_item.isad.endsWith("true")){
					onArticle_MenuClick(v);
					// only ads after it: back to the article still shown
					if(current_item.isad!=null&&current_item.isad.endsWith("true")){
						current_index--;
						current_item = (Listitem) ShareApplication.items.get(current_index);
						load.setVisibility(View.GONE);
					}
					return;
				}
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.article_share_btn) {
			// Share needs the network; the dialog shows names from one array while the chosen code
			// comes from a second array at the same index.
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			new AlertDialog.Builder(this)
					.setTitle("\u5206\u4eab\u65b9\u5f0f")
					.setItems(getResources().getStringArray(R.array.article_wb_list_name),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String sname = getResources()
											.getStringArray(
													R.array.article_wb_list_name_a)[which];
									if (sname.equals("wx")) {
										if (!api.isWXAppInstalled()) {
											Utils.showToast("\u5c1a\u672a\u5b89\u88c5\u201c\u5fae\u4fe1\u201d\uff0c\u65e0\u6cd5\u4f7f\u7528\u6b64\u529f\u80fd\u3002");
										} else {
											load.setVisibility(View.VISIBLE);
											// With no short link yet, it is requested through
											// wxHandler, which calls sendToWeixin when it arrives.
											if ("".equals(shortID)) {
												try {
													WeiboDao.weibo_get_shortid(
															current_item.nid,
															wxHandler);
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												sendToWeixin();
											}
										}
									} else {
										// Any code other than "wx" opens WeibofenxiangActivity
										// with the chosen code, the short link, the article and
										// the share image path.
										Intent i = new Intent();
										i.setClass(AbsArticleActivity.this,
												WeibofenxiangActivity.class);
										i.putExtra("sname", sname);
										i.putExtra("shortID", shortID);
										i.putExtra("aid", current_item.nid);

										i.putExtra("title", current_item.title);
										i.putExtra("shareURL", shareURL);
										i.putExtra("comment",
												current_item.des);
										startActivity(i);
									}
								}
							}).setNegativeButton("\u53d6\u6d88", null).show();
		} else if (v.getId() == R.id.article_date_btn) {
			// Flips the "isdate" pref and applies the matching page script, icon and colours at
			// once, without a reload.
			if (PerfHelper.getBooleanData("isdate")) {
				this.date_image
						.setImageResource(R.drawable.article_date_btn_n);
				PerfHelper.setInfo("isdate", false);
				wv.loadUrl("javascript:dayMode()");
				date_image.setImageResource(R.drawable.article_date_btn_n);
				wv.setBackgroundColor(getResources().getColor(R.color.white));
				loadtext.setTextColor(getResources().getColor(R.color.black));
			} else {
				date_image.setImageResource(R.drawable.article_date_btn_h);
				wv.loadUrl("javascript:nightMode()");
				this.date_image.setImageResource(R.drawable.article_date_btn_h);
				wv.setBackgroundColor(getResources().getColor(R.color.black));
				loadtext.setTextColor(getResources().getColor(R.color.white));
				PerfHelper.setInfo("isdate", true);
			}
		} else if (v.getId() == R.id.big_text_btn) {
			// Font size steps s to m to b; any other stored value, including b or unset, becomes
			// b, and the icons follow.
			String text = PerfHelper.getStringData("set_text");
			if ("s".equals(text)) {
				wv.loadUrl("javascript:fontSize('m')");
				PerfHelper.setInfo("set_text", "m");
				sma_btn.setImageResource(R.drawable.article_small_n);
			} else if ("m".equals(text)) {
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
			} else {
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
			}
			if ("b".equals(PerfHelper.getStringData("set_text"))) {
				((ImageView) v).setImageResource(R.drawable.article_add_h);
			}
		} else if (v.getId() == R.id.small_text_btn) {
			// Font size steps b to m to s; any other stored value becomes s.
			String text = PerfHelper.getStringData("set_text");
			if ("m".equals(text)) {
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
			} else if ("b".equals(text)) {
				wv.loadUrl("javascript:fontSize('m')");
				PerfHelper.setInfo("set_text", "m");
				big_btn.setImageResource(R.drawable.article_add_n);
			} else {
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
			}
			if ("s".equals(PerfHelper.getStringData("set_text"))) {
				((ImageView) v).setImageResource(R.drawable.article_small_h);
			}
		} else if (v.getId() == R.id.content_return) {
			finish();
		}
		onArticle_Click(v);
	}

	// weixin
	private IWXAPI api;

	/**
	 * Compares canonical paths and needs the separator, so /sd/html/12.html is inside /sd/html but
	 * /sd/html2/x is not; an IOException counts as outside.
	 */
	private boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the whole text of the first match in html, or null when nothing matches.
	 */
	private String shareURL(String regex, String html) {
		String shareURL = null;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(html);
		if (m.find())
			shareURL = m.group(0);
		return shareURL;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroy closes the time with flag "0", while pause uses "1".
		time.up_end_time(start_time, new Date(), current_item.nid, "0");
	}

	@Override
	protected void onPause() {
		super.onPause();
		time.up_end_time(start_time, new Date(), current_item.nid, "1");
	}

	/**
	 * Message 1 sends a WX webpage share using the thumbnail in obj; vb_shortid stores the short
	 * link and starts sendToWeixin; every message hides the loading view.
	 */
	private Handler wxHandler = new Handler() {
		public void handleMessage(android.os.Message message) {
			if (message.what == 1) {
				WXWebpageObject webpage = new WXWebpageObject();
				// Removing the title and trimming recovers the link: "  News abc" becomes "abc".
				webpage.webpageUrl = shortID.replace(current_item.title, " ").trim();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = current_item.title;
				msg.description = current_item.des;
				if (message.obj != null) {
					msg.setThumbImage((Bitmap) message.obj);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				api.sendReq(req);
			} else if (message.what == WeiboDao.vb_shortid) {
				shortID = String.valueOf(message.obj);
				shortID = "  " + current_item.title + " " + shortID;
				sendToWeixin();
			} else if (message.what == WeiboDao.vb_error) {
				Utils.showToast("\u8d44\u6e90\u83b7\u53d6\u5931\u8d25\uff01");
			}
			load.setVisibility(View.GONE);
		};
	};

	/**
	 * Builds the share thumbnail on a background thread: a relative shareURL is read from the SD
	 * card cache or downloaded from Urls.main; an empty one, or one starting with http, falls back
	 * to the launcher icon.
	 */
	private void sendToWeixin() {
		new Thread() {
			public void run() {
				String url = "";
				Bitmap bm = null;
				if ((shareURL != null) && !("".equals(shareURL))
						&& !("null".equals(shareURL))) {
					if (!shareURL.startsWith("http")) {
						url = Urls.main + shareURL;
					}
				}
				if (!"".equals(url)) {
					String imagename = FileUtils.converPathToName(url);
					if (FileUtils.isFileExist("image/" + imagename)) {
						try {
							bm = BitmapFactory
									.decodeFile(FileUtils.sdPath + "image/"
											+ imagename);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							URL picurl = new URL(url);
							InputStream in = picurl.openStream();
							try {
								Drawable drawable1 = Drawable.createFromStream(
										in, "image.png");
								if (drawable1 != null) {
									bm = ((BitmapDrawable) drawable1).getBitmap();
								}
							} finally {
								in.close();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// shrink the thumbnail to roughly 32KB
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] b = baos.toByteArray();
						// The size is whole kilobytes rounded down, so any image under 33 KB is
						// kept as is.
						double mid = b.length / 1024;
						if (mid > 32) {
							// Example: 128 KB gives i = 4 and a square root of 2, so both sides
							// are halved and the pixel count drops to a quarter.
							double i = mid / 32;
							bm = zoomImage(bm,
									bm.getWidth() / Math.sqrt(i),
									bm.getHeight() / Math.sqrt(i));

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
				}
				// The bitmap, possibly null, goes back to wxHandler as message 1.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = bm;
				wxHandler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * Scales the whole bitmap by the ratio of the new to the old size on each axis; example: 400 x
	 * 300 to 200 x 150 gives 0.5 on both, with filtering on.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// scale the bitmap to the requested size
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	/**
	 * Makes a transaction id of the type followed by the current millisecond time, or the time
	 * alone when the type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
