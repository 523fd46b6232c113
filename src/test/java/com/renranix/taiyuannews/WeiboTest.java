/*
 * Drives the weibo features end to end under Robolectric against NewsServer, which serves the
 * pages, and WeiboApi, which records bindings and posts. Most tests bind qq first:
 * bindFromFifthTab opens the bind screen and playBindPage plays its browser. openWeiboTab then
 * reaches the list and openDetail a weibo's detail. mainc and main are set by those helpers and
 * read by later steps, so a test calls one of them before touching main. Outcomes are checked
 * through toasts, bind marks in DBHelper, NewsServer's request log and WeiboApi's posts.
 */
package com.renranix.taiyuannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellavel.entity.PicItem;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboCommentActivity;
import com.ellavel.weibo.WeiboForwardActivity;
import com.ellavel.weibo.WeiboGaunliAdapter;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboItemInfor;
import com.ellavel.weibo.WeiboShowImageActivity;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.renranix.taiyuannews.fragment.TestWeiboListFragment;
import com.renranix.taiyuannews.ui.ArticleActivity;
import com.renranix.taiyuannews.ui.ImageDetailActivity;
import com.renranix.taiyuannews.ui.MainActivity;
import com.renranix.taiyuannews.ui.SettingActivity;
import com.renranix.taiyuannews.ui.WeiboInfoActivity;
import com.renranix.taiyuannews.weibo.WeiboGuanliActivity;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.NewsServer;
import standin.WeiboApi;

/** Weibo accounts, the weibo tab, its detail, comments, forwards, pictures and sharing. */
public class WeiboTest extends AppHost {
	/**
	 * Set by bindFromFifthTab and the account test; sharePicture and the renren test set only
	 * main. pause().resume() on mainc therefore reaches the same MainActivity the steps use.
	 */
	ActivityController<MainActivity> mainc;
	MainActivity main;

	/**
	 * Passes the activity's decor view to the View overload, so any view in the window can be read
	 * by id.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The user id the splash stored at registration. Bind urls end with it, and a new binding's
	 * nickname is 网友 followed by it.
	 */
	static String uid() {
		return PerfHelper.getStringData("set_user");
	}

	/**
	 * Its shadow is what the no-network case empties with setActiveNetworkInfo(null).
	 */
	static ConnectivityManager net(Context c) {
		return (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Plays the browser of the bind screen: loads its page, taps the authorize link, reports each page. */
	static void playBindPage(WeiboBangdingActivity a) throws Exception {
		WebView wv = (WebView) a.findViewById(R.id.wb_bangding_webview);
		ShadowWebView sw = shadowOf(wv);
		// The shadow WebView fetches nothing, so each page is fetched by hand and the activity's
		// own client gets the callbacks a browser would fire.
		WebViewClient client = sw.getWebViewClient();
		String url = sw.getLastLoadedUrl();
		String page = fetch(url);
		client.onPageFinished(wv, url);
		// The first href on the bind page is taken as the authorize link; the assertion prints the
		// page when none is found.
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(page, m.find());
		// The client is expected to load the link itself, which is why the url is read back from
		// the shadow next.
		client.shouldOverrideUrlLoading(wv, m.group(1));
		url = sw.getLastLoadedUrl();
		// Fetching this url makes the server record the binding before onPageFinished has the
		// activity ask for the nickname. The nickname-failure test stops the server between these
		// two steps.
		fetch(url);
		client.onPageFinished(wv, url);
		waitUntil(() -> a.isFinishing());
	}

	/** Starts the app and taps the fifth tab: its dialog leads to binding qq. */
	WeiboBangdingActivity bindFromFifthTab() throws Exception {
		mainc = startApp();
		main = mainc.get();
		main.findViewById(R.id.main_part5).performClick();
		// Item 0 of the dialog leads to qq, as the bind url's sname=qq in the first test shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return next(main, WeiboBangdingActivity.class).get();
	}

	/** Binds qq from the fifth tab and returns to it, its first page loaded. */
	TestWeiboListFragment openWeiboTab() throws Exception {
		playBindPage(bindFromFifthTab());
		// Resuming makes the main screen recheck the bind mark, after which frag is the weibo list
		// fragment.
		mainc.pause().resume();
		TestWeiboListFragment tab = (TestWeiboListFragment) main.frag;
		// 15 rows is the first page. Waiting on the count rather than on the adapter alone keeps
		// the row indexes used later valid.
		waitUntil(() -> tab.list_adapter != null && tab.list_adapter.getCount() >= 15);
		return tab;
	}

	/** Taps row n of the tab and opens the detail it asks for, its comments loaded. */
	ActivityController<WeiboInfoActivity> openDetail(TestWeiboListFragment tab, int n) throws Exception {
		// performItemClick takes a list position, so header views are added to the row index. The
		// view is null because only the item-click listener is driven.
		tab.listview.performItemClick(null, n + tab.listview.getHeaderViewsCount(), n);
		ActivityController<WeiboInfoActivity> c = next(main, WeiboInfoActivity.class);
		// The footer's progress bar goes GONE once the comments request is done; that is what
		// "comments loaded" means here.
		waitUntil(() -> c.get().footer_pb.getVisibility() == View.GONE);
		return c;
	}

	@Test
	public void bindingFromTheFifthTabMarksTheAccountAndOpensTheTab() throws Exception {
		WeiboBangdingActivity bind = bindFromFifthTab();
		String url = bind.getIntent().getStringExtra("m_mainurl");
		assertTrue(url, url.startsWith("http://push.cms.example/wb/bind_v2.php?") && url.endsWith("&uid=" + uid() + "&sname=qq"));
		playBindPage(bind);
		DBHelper db = DBHelper.getDBHelper();
		assertTrue(db.select_wb_bindmark("qq"));
		assertEquals("网友" + uid(), db.select_one("qq").username);
		assertTrue(WeiboApi.bound(uid(), "qq"));
		// sug2weibo is asked only when the recommend switch stays on; the account test turns it
		// off and sees no such request.
		assertTrue(NewsServer.requests().toString().contains("push.cms.example/wb/sug2weibo_v2.php?sname=qq"));
		assertEquals(str(R.string.account_binding_success), toast());
		// The fifth tab's fragment is only swapped on resume, so without pause().resume() frag
		// would still be the old one.
		mainc.pause().resume();
		assertTrue(main.frag instanceof TestWeiboListFragment);
	}

	@Test
	public void accountManagementBindsAndUnbindsARow() throws Exception {
		mainc = startApp();
		main = mainc.get();
		main.findViewById(R.id.setting_btn).performClick();
		Activity settings = next(main, SettingActivity.class).get();
		settings.findViewById(R.id.setting_wb_guanli).performClick();
		ActivityController<WeiboGuanliActivity> gc = next(settings, WeiboGuanliActivity.class);
		WeiboGuanliActivity g = gc.get();
		// Three platforms are listed, with renren at row 2.
		assertEquals(3, g.adapter.getCount());
		// getView with a null convertView builds a fresh row, so each read reflects the adapter's
		// current list.
		View renren = g.adapter.getView(2, null, g.listView);
		assertEquals("人人网", text(renren, R.id.st_weibo_title));
		ImageView button = (ImageView) renren.findViewById(R.id.st_weibo_xuanze);
		assertEquals(R.drawable.wb_bangding_btn, icon(button));

		// 未绑定：打开绑定页（关掉推荐开关）
		button.performClick();
		WeiboBangdingActivity bind = next(g, WeiboBangdingActivity.class).get();
		assertEquals(WeiboGaunliAdapter.pushbind + "&uid=" + uid() + "&sname=renren", bind.getIntent().getStringExtra("m_mainurl"));
		bind.findViewById(R.id.wb_tuijian_switch).performClick();
		playBindPage(bind);
		assertFalse(NewsServer.requests().toString().contains("sug2weibo"));
		// Resuming the management screen reloads the marks; the row must be rebuilt to show the
		// nickname and the unbind icon.
		gc.pause().resume();
		renren = g.adapter.getView(2, null, g.listView);
		button = (ImageView) renren.findViewById(R.id.st_weibo_xuanze);
		assertEquals("网友" + uid(), text(renren, R.id.st_weibo_title2));
		assertEquals(R.drawable.wb_qxbangding_btn, icon(button));
		shot(g, "weibo_accounts");

		// 已绑定：解除绑定，加载层显示到结果回来
		button.performClick();
		// Running exactly one main-looper task lets the click show psloading before the unbind
		// result is handled, so the visible layer can be caught.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, g.psloading.getVisibility());
		waitUntil(() -> g.psloading.getVisibility() == View.GONE);
		assertFalse(DBHelper.getDBHelper().select_wb_bindmark("renren"));
		assertFalse(WeiboApi.bound(uid(), "renren"));
		assertEquals(str(R.string.cancel_success), toast());
		// The row map keeps the mark as the string "false", not a boolean.
		assertEquals("false", g.adapter.list.get(2).get("mark"));
	}

	@Test
	public void weiboTabShowsPagesRefreshesShowsPicturesAndOpensTheDetail() throws Exception {
		TestWeiboListFragment tab = openWeiboTab();
		// The first page sends pagetime, pageflag and lastid all 0, along with the pid, the uid
		// and the value from JniUtils.getkey.
		assertTrue(NewsServer.requests().contains("api.example/wb/api_v2.php?action=weiboinfo&sname=qq&pid=" + FinalVariable.pid
				+ "&wbid=tynewskuaibao&pagetime=0&pageflag=0&lastid=0&uid=" + uid() + "&e=" + JniUtils.getkey()));
		ListView lv = tab.listview;
		// Positions in the wrapped adapter count the header, so 1 + 1 is data row 1, the weibo
		// with a picture and one comment. Data row 2 is a retweet.
		View row = lv.getAdapter().getView(1 + 1, null, lv);
		assertEquals("太原新闻快报", text(row, R.id.wb_user_name));
		assertEquals("汾河公园周末举办市民健步走活动，欢迎报名参加。", text(row, R.id.wb_text));
		assertEquals("1", text(row, R.id.wb_pinglun_count));
		assertEquals("山西日报", text(lv.getAdapter().getView(2 + 1, null, lv), R.id.wb_zf_username));
		shot(main, "weibo_tab");

		// 点缩略图：对话框里显示大图
		((WeiboImageView) row.findViewById(R.id.myimageview)).txt_view.performClick();
		ImageView big = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image);
		waitUntil(() -> big.getDrawable() != null);
		ShadowDialog.getLatestDialog().dismiss();

		// 底部加载更早的
		WeiboItemInfor last = (WeiboItemInfor) tab.list_adapter.getItem(14);
		assertEquals(1, lv.getFooterViewsCount());
		tab.footer_info.performClick();
		// The older page brings one row, 16 in all, and after it the footer is removed, so there
		// is nothing further to load.
		waitUntil(() -> tab.list_adapter.getCount() == 16 && lv.getFooterViewsCount() == 0);
		assertTrue(NewsServer.requests().toString().contains("&pagetime=" + last.getCreated_str() + "&pageflag=1&lastid=" + last.id + "&"));

		// 下拉刷新
		Object before = tab.list_adapter;
		// A down at y 10, a move and an up at y 600 make a 590-pixel pull, which pullDown repeats.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		// Refresh installs a new adapter holding only the 15 first-page rows, so the older row
		// loaded above is dropped.
		waitUntil(() -> tab.list_adapter != before && tab.list_adapter != null && tab.list_adapter.getCount() == 15);

		// 点一条打开正文
		lv.performItemClick(null, 1 + lv.getHeaderViewsCount(), 1);
		// The clicked item travels as the serializable extra weoboInfo and the platform as sname;
		// data row 1 is weibo 2015.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals("2015", ((WeiboItemInfor) i.getSerializableExtra("weoboInfo")).id);
		assertEquals("qq", i.getStringExtra("sname"));
	}

	@Test
	public void detailShowsAWeiboWithoutPictureAndPagesItsComments() throws Exception {
		WeiboInfoActivity d = openDetail(openWeiboTab(), 0).get();
		// Row 0 has no picture, so the detail hides its picture view.
		assertEquals(View.GONE, d.listview.findViewById(R.id.myimageview_view).getVisibility());
		assertEquals("太原新闻快报", d.user_name.getText().toString());
		assertEquals("太原今天最高气温28度，午后有阵风，出门注意防晒。", d.wb_text.getText().toString());
		assertEquals(15, d.list.size());
		// c16 heads the first page, which runs down to c02: 16 − 2 + 1 = 15 comments.
		assertEquals("c16", d.list.get(0).wid);
		assertEquals(1, d.listview.getFooterViewsCount());
		shot(d, "weibo_detail");
		// 刷新：第一页只要一次，底部仍能加载下一页
		int asked = requests("comments");
		d.refresh(null);
		waitUntil(() -> d.list.size() == 15);
		assertEquals(asked + 1, requests("comments"));
		d.footer_info.performClick();
		waitUntil(() -> d.list.size() == 16);
		assertEquals(0, d.listview.getFooterViewsCount());
		// The next page is keyed by c02, the 15th and last comment shown, with pageflag 1. It
		// brings one row, which ends paging.
		assertTrue(NewsServer.requests().toString().contains("sname=qq&sid=2016&reqnum=15&pagetime=1367834520&twitterid=c02&pageflag=1&action=comments"));
		// 返回键关闭正文
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
	}

	@Test
	public void emptyCommentPageShowsNoDataAndItsFooterDoesNothing() throws Exception {
		WeiboInfoActivity d = openDetail(openWeiboTab(), 2).get();
		// Row 2's weibo has no comments, so the footer shows weibo_no_data. A click on it must
		// send nothing, which the unchanged request count proves.
		assertTrue(d.list.isEmpty());
		assertEquals(str(R.string.weibo_no_data), d.footer_text.getText().toString());
		assertEquals(View.VISIBLE, d.retweet.getVisibility());
		int asked = NewsServer.requests().size();
		d.footer_info.performClick();
		// Gives any work the click queued a chance to run before the count is compared.
		idle(0);
		assertEquals(asked, NewsServer.requests().size());
	}

	@Test
	public void commentAndForwardAreSentAndTheCommentShowsInTheDetail() throws Exception {
		ActivityController<WeiboInfoActivity> dc = openDetail(openWeiboTab(), 0);
		WeiboInfoActivity d = dc.get();
		d.findViewById(R.id.wb_pinglun).performClick();
		Activity comment = next(d, WeiboCommentActivity.class).get();
		// The comment screen receives the weibo id as sid; row 0 is weibo 2016.
		assertEquals("2016", comment.getIntent().getStringExtra("sid"));
		((EditText) comment.findViewById(R.id.wb_pinglun_conmment)).setText("终于凉快了");
		shot(comment, "weibo_comment");
		comment.findViewById(R.id.wb_commit).performClick();
		waitUntil(() -> comment.isFinishing());
		assertEquals("评论成功", toast());
		// Resuming the detail reloads its comments. The new comment heads the list while the size
		// stays at the page size of 15.
		dc.pause().resume();
		waitUntil(() -> d.list.size() == 15 && "终于凉快了".equals(d.list.get(0).content));

		d.findViewById(R.id.wb_zhuanfa).performClick();
		Activity forward = next(d, WeiboForwardActivity.class).get();
		forward.findViewById(R.id.wb_commit).performClick();
		waitUntil(() -> forward.isFinishing());
		assertEquals("转发成功", toast());
		// WeiboApi keeps posts in arrival order: the comment, then the transmit that was sent with
		// no text.
		List<Map<String, String>> posts = WeiboApi.posts();
		assertEquals("comment", posts.get(0).get("action"));
		assertEquals("终于凉快了", posts.get(0).get("comment"));
		assertEquals("transmit", posts.get(1).get("action"));
		assertEquals("2016", posts.get(1).get("sid"));
	}

	@Test
	public void commentErrorsEmptyTooLongLostBindAndNoNetwork() throws Exception {
		WeiboInfoActivity d = openDetail(openWeiboTab(), 0).get();
		d.findViewById(R.id.wb_pinglun).performClick();
		Activity comment = next(d, WeiboCommentActivity.class).get();
		EditText text = (EditText) comment.findViewById(R.id.wb_pinglun_conmment);
		View send = comment.findViewById(R.id.wb_commit);
		// Empty text is refused with data_not_null and 141 characters with weibo_text_long, both
		// without contacting the server, so 140 is the limit.
		send.performClick();
		assertEquals(str(R.string.data_not_null), toast());
		text.setText("长".repeat(141));
		send.performClick();
		assertEquals(str(R.string.weibo_text_long), toast());
		text.setText("好");

		// 服务器上的绑定失效：code 2，本地记为未绑定并打开绑定页
		NewsServer.reset();
		send.performClick();
		// peek leaves the started intent queued, so the check below and next(comment, …) later can
		// still read it.
		waitUntil(() -> shadowOf(comment).peekNextStartedActivity() != null);
		assertEquals("微博未绑定或者绑定失效，请重新绑定", toast());
		assertFalse(DBHelper.getDBHelper().select_wb_bindmark("qq"));
		assertTrue(shadowOf(comment).peekNextStartedActivity().getStringExtra("m_mainurl").endsWith("&uid=" + uid() + "&sname=qq"));

		// 没有网络：不发送，绑定页也不加载
		shadowOf(net(comment)).setActiveNetworkInfo(null);
		send.performClick();
		assertEquals(str(R.string.network_error), toast());
		assertTrue(WeiboApi.posts().isEmpty());
		// Clearing toasts makes the network_error read after opening the bind screen come from
		// that screen, not from the send.
		ShadowToast.reset();
		WeiboBangdingActivity bind = next(comment, WeiboBangdingActivity.class).get();
		assertNull(shadowOf((WebView) bind.findViewById(R.id.wb_bangding_webview)).getLastLoadedUrl());
		assertEquals(str(R.string.network_error), toast());
	}

	@Test
	public void headerPictureShowsBiggerAndSaves() throws Exception {
		WeiboInfoActivity d = openDetail(openWeiboTab(), 1).get();
		d.imageView.txt_view.performClick();
		WeiboShowImageActivity show = next(d, WeiboShowImageActivity.class).get();
		assertEquals("http://news.cms.example/images/p01.png", show.getIntent().getStringExtra("path"));
		waitUntil(() -> show.findViewById(R.id.show_img).getVisibility() == View.VISIBLE);
		// The shown picture is cached under image/ with bmiddle_ prepended and the url's host and
		// path joined by underscores. Saving copies it to download/ without the prefix.
		assertTrue(new File(FileUtils.sdPath + "image/bmiddle_news.cms.example_images_p01.png").exists());
		show.findViewById(R.id.down_btn).performClick();
		File saved = new File(FileUtils.sdPath + "download/news.cms.example_images_p01.png");
		waitUntil(() -> saved.exists());
		show.findViewById(R.id.back).performClick();
		assertTrue(show.isFinishing());
	}

	/** Opens an album (qq bound first or not) and the share screen of a platform from its share button. */
	WeibofenxiangActivity sharePicture(boolean bindFirst, int platform) throws Exception {
		if (bindFirst) {
			playBindPage(bindFromFifthTab());
		} else {
			main = startApp().get();
		}
		// 图片列表点开图集时的 intent (TestPicListFragment.jump)
		PicItem p = new PicItem();
		p.nid = "4001";
		p.title = "汾河晨光";
		p.icon = "/images/p01.png";
		// extra_image and current_index 0 open the first picture of album 4001, whose pictures the
		// album then fetches.
		Intent i = new Intent(main, ImageDetailActivity.class).putExtra("extra_image", 0).putExtra("current_index", 0).putExtra("content", p);
		ImageDetailActivity album = Robolectric.buildActivity(ImageDetailActivity.class, i).setup().get();
		// pics set and load GONE mean the album has finished loading, so the share button acts on
		// real data.
		waitUntil(() -> album.pics != null && album.load.getVisibility() == View.GONE);
		album.findViewById(R.id.draw_forward).performClick();
		// The dialog item picks the platform: 1 ends in an sname=qq post, while 0 leads to sina.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
		return next(album, WeibofenxiangActivity.class).get();
	}

	@Test
	public void sharingAPictureSendsThePrefilledTextAndCloses() throws Exception {
		WeibofenxiangActivity share = sharePicture(true, 1);
		assertEquals("@太原新闻  汾河晨光  清晨的汾河公园。", text(share, R.id.wb_zhuanfa_conmment));
		assertEquals("网友" + uid(), text(share, R.id.wb_bind_text));
		assertEquals(String.format(str(R.string.weibo_text_tip), "121"), text(share, R.id.zishu_textview));
		shot(share, "weibo_share");
		share.findViewById(R.id.content_share).performClick();
		waitUntil(() -> share.isFinishing());
		assertEquals(str(R.string.share_success), toast());
		Map<String, String> post = WeiboApi.posts().get(0);
		assertEquals("share", post.get("action"));
		assertEquals("qq", post.get("sname"));
		assertEquals("@太原新闻  汾河晨光  清晨的汾河公园。", post.get("comment"));
		assertEquals("http://news.cms.example/images/p01.png", post.get("picurl"));
	}

	@Test
	public void sharingAnArticleSendsItsTitleAndShortLinkAndCloses() throws Exception {
		playBindPage(bindFromFifthTab());
		// Waits until the short link has replaced the initial shortID, because the share text
		// includes the link.
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, openFromHome(main, 0)).setup().get();
		waitUntil(() -> !"".equals(a.shortID));
		a.findViewById(R.id.article_share_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity share = next(a, com.renranix.taiyuannews.weibo.WeibofenxiangActivity.class).get();
		// The link ends in rt because the server writes article id 1001 in base 36: 1001 = 27·36 +
		// 29, which gives r then t.
		String sent = "@太原新闻  汾河景区二期工程全面开工 http://news.cms.example/s/rt";
		assertEquals(sent, text(share, R.id.wb_zhuanfa_conmment));
		share.findViewById(R.id.content_share).performClick();
		waitUntil(() -> share.isFinishing());
		assertEquals(str(R.string.share_success), toast());
		Map<String, String> post = WeiboApi.posts().get(0);
		assertEquals("share", post.get("action"));
		assertEquals("qq", post.get("sname"));
		assertEquals(sent, post.get("comment"));
	}

	@Test
	public void shareScreenLeadsToBindingAndRegistrationAndRefusesTooLongText() throws Exception {
		WeibofenxiangActivity share = sharePicture(false, 0);
		assertEquals(str(R.string.weibo_bind_text_false), text(share, R.id.wb_bind_text));
		// 未绑定：分享打开绑定页
		share.findViewById(R.id.content_share).performClick();
		Intent i = shadowOf(share).getNextStartedActivity();
		assertEquals(WeiboBangdingActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("m_mainurl").startsWith("http://push.cms.example/wb/bind_v2.php?"));
		// Unbound, sharing opens the bind screen instead of posting, with the platform chosen in
		// the dialog: item 0 is sina.
		assertEquals("sina", i.getStringExtra("sname"));
		// 注册页在绑定页里打开
		share.findViewById(R.id.content_regist).performClick();
		i = shadowOf(share).getNextStartedActivity();
		assertEquals(WeiboBangdingActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("m_mainurl").contains("reg.php"));
		// 140个字可以输入，太长不行
		EditText et = share.findViewById(R.id.wb_zhuanfa_conmment);
		et.setText("长".repeat(139));
		et.setSelection(139);
		// Inserting at the cursor after 139 characters reaches exactly 140. Appending ten more
		// makes the text too long, so sharing is refused without a post.
		et.getText().insert(139, "长");
		assertEquals(140, et.length());
		et.getText().append("长".repeat(10));
		share.findViewById(R.id.content_share).performClick();
		assertEquals("字数不能超过140个字，请编辑后再进行分享", toast());
		assertTrue(WeiboApi.posts().isEmpty());
	}

	/** The share screen as the article opens it before its short link came (shortID ""). */
	static ActivityController<com.renranix.taiyuannews.weibo.WeibofenxiangActivity> shareArticleEarly(Activity from, String sname) {
		// The intent carries aid 1001 and the title but no link, so the share screen must fetch
		// the short link itself before the text is complete.
		Intent i = new Intent(from, com.renranix.taiyuannews.weibo.WeibofenxiangActivity.class).putExtra("sname", sname)
				.putExtra("shortID", "").putExtra("aid", "1001").putExtra("title", "汾河景区二期工程全面开工");
		return Robolectric.buildActivity(com.renranix.taiyuannews.weibo.WeibofenxiangActivity.class, i).setup();
	}

	@Test
	public void renrenShareOpenedBeforeTheShortLinkBindsTheUserAndSendsTheLink() throws Exception {
		main = startApp().get();
		ActivityController<com.renranix.taiyuannews.weibo.WeibofenxiangActivity> sc = shareArticleEarly(main, "renren");
		Activity share = sc.get();
		waitUntil(() -> text(share, R.id.wb_zhuanfa_conmment).endsWith("  汾河景区二期工程全面开工  http://news.cms.example/s/rt"));
		// 未绑定：绑定页带当前用户
		share.findViewById(R.id.content_share).performClick();
		WeiboBangdingActivity bind = next(share, WeiboBangdingActivity.class).get();
		// The renren bind url carries cid=3 and the current user ahead of sname.
		assertTrue(bind.getIntent().getStringExtra("m_mainurl").endsWith("&cid=3&uid=" + uid() + "&sname=renren"));
		playBindPage(bind);
		// Resuming the share screen rereads the bind mark, so the second tap posts instead of
		// opening the bind screen.
		sc.pause().resume();
		share.findViewById(R.id.content_share).performClick();
		waitUntil(() -> share.isFinishing());
		// For renren the short link is posted in its own url field.
		assertEquals("http://news.cms.example/s/rt", WeiboApi.posts().get(0).get("url"));
	}

	@Test
	public void bindingSaysSoWhenTheNicknameCannotBeFetched() throws Exception {
		WeiboBangdingActivity bind = bindFromFifthTab();
		WebView wv = (WebView) bind.findViewById(R.id.wb_bangding_webview);
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(fetch(shadowOf(wv).getLastLoadedUrl()));
		assertTrue(m.find());
		// The authorize link is fetched by hand so the server binds; the server then stops before
		// onPageFinished, so only the nickname lookup fails. The toast is the platform name, a
		// comma and the message.
		fetch(m.group(1));
		NewsServer.stop();
		shadowOf(wv).getWebViewClient().onPageFinished(wv, m.group(1));
		waitUntil(() -> bind.isFinishing());
		assertEquals("qq,获取用户信息失败", toast());
	}

	@Test
	public void shareScreenSaysSoWhenTheServerCannotBeReached() throws Exception {
		WeibofenxiangActivity share = sharePicture(true, 1);
		NewsServer.stop();
		share.findViewById(R.id.content_share).performClick();
		waitUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the loading layer is hidden and the screen stays open for another try.
		assertEquals(View.GONE, share.findViewById(R.id.loading).getVisibility());
		assertFalse(share.isFinishing());
		// 短链接取不到：加载层收起并提示
		Activity early = shareArticleEarly(main, "qq").get();
		waitUntil(() -> early.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals("短链接获取失败", toast());
	}

	/** Pulls the weibo tab's list down to refresh it. */
	static void pullDown(ListView lv) {
		// Down at y 10 and up at y 600 give a 590-pixel pull, enough for the list to refresh.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void retweetKeepsItsCommentCountAndLoadMoreWorksAfterFailedLoads() throws Exception {
		TestWeiboListFragment tab = openWeiboTab();
		ListView lv = tab.listview;
		lv.performItemClick(null, 2 + lv.getHeaderViewsCount(), 2);
		WeiboItemInfor w = (WeiboItemInfor) shadowOf(main).getNextStartedActivity().getSerializableExtra("weoboInfo");
		// Row 2 is a retweet, and its original's comment count of 4 must reach the detail intent.
		assertEquals("4", w.getRetweeted().getcCount());

		// 加载更早的与下拉刷新都因断网失败；网络恢复后加载更早的仍可用
		NewsServer.stop();
		tab.footer_info.performClick();
		waitForToast(R.string.network_error);
		// Clearing toasts keeps the first network_error from satisfying the wait after the pull.
		ShadowToast.reset();
		pullDown(lv);
		waitForToast(R.string.network_error);
		idle(100);
		// After both failures the footer must still load the older page, bringing the list to 16
		// rows.
		NewsServer.start();
		tab.footer_info.performClick();
		waitUntil(() -> tab.list_adapter.getCount() == 16);
	}

	@Test
	public void commentFooterWaitsForTheFirstPageAndAFailedLoadShowsANetworkError() throws Exception {
		WeiboInfoActivity d = openDetail(openWeiboTab(), 0).get();
		// 第一页加载中点底部：不做事，第一页照常显示
		d.refresh(null);
		// Tapped while the first page is loading, the footer must do nothing, so the list ends at
		// 15 rows, not 16.
		d.footer_info.performClick();
		waitUntil(() -> d.list.size() == 15);
		NewsServer.stop();
		ShadowToast.reset();
		// A refresh that fails empties the list and toasts the network error text.
		d.refresh(null);
		waitUntil(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.list.isEmpty());
	}
}
