/*
 * Drives ArticleActivity and its comment screens end to end. column() gets real list rows from
 * NewsServer, and open() starts an article the way a list row does. browse() acts as the browser:
 * it loads the page, finishes it and answers the app's loadhtml bridge call as the page script
 * would. Each test then presses buttons and checks the state left behind in PerfHelper, DBHelper,
 * toasts, started intents and the WebView's last loaded URL. setUp empties the html cache, so
 * every test begins with a fresh server fetch.
 */
package com.renranix.taiyuannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.ShareURL;
import com.ellavel.setting.TextSize;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.renranix.taiyuannews.ui.ArticleActivity;
import com.renranix.taiyuannews.ui.ArticleReviewActivity;
import com.renranix.taiyuannews.ui.ArticleReviewTextActivity;
import com.renranix.taiyuannews.weibo.WeibofenxiangActivity;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.NewsServer;

/** The article screen: page, cache, favourite, paging, night mode, text size, share, comments, back. */
public class ArticleTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();
	/** The last page browse() fetched. */
	private String page;

	@Before
	public void setUp() {
		// Removes pages cached by earlier tests; listFiles gives null while the folder does not
		// exist yet.
		File[] cached = new File(FileUtils.sdPath, "html").listFiles();
		for (int i = 0; cached != null && i < cached.length; i++)
			cached[i].delete();
	}

	/** The rows of a column list, as the list screens get them. */
	@SuppressWarnings("unchecked")
	private static List<Listitem> column(String sa) throws Exception {
		// Copied into an ArrayList so tests can insert ad rows.
		return new ArrayList<Listitem>(DataSource.list_Fromnet(Urls.list_url, sa, 0, 20, true, sa).list);
	}

	/** Opens the article at index of items the way a list row does. */
	private static ArticleActivity open(List<Listitem> items, int index) {
		// Set before starting, since previous and next in these tests move within this list.
		ShareApplication.items = items;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
		i.putExtra("current_index", index);
		i.putExtra("item", items.get(index));
		return Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
	}

	/**
	 * Plays the browser: waits for the page the WebView is given, fetches it (server or cache),
	 * reports it finished and runs the loadhtml call the app then asks of the page's script.
	 */
	private String browse(final ArticleActivity a) throws Exception {
		final ShadowWebView wv = shadowOf(a.wv);
		final String nid = a.current_item.nid;
		// Accepts either the server URL containing nid=NID& or the cached file NID.html?, and
		// ignores any earlier page the WebView still holds.
		waitUntil(() -> wv.getLastLoadedUrl() != null && (wv.getLastLoadedUrl().contains("nid=" + nid + "&") || wv.getLastLoadedUrl().contains("/" + nid + ".html?")));
		String url = wv.getLastLoadedUrl();
		String html = url.startsWith("file://")
				? new String(Files.readAllBytes(new File(url.substring(7, url.indexOf('?'))).toPath()), StandardCharsets.UTF_8)
				: fetch(url);
		// The app reacts to onPageFinished; if it then loads the showHTML call, the test answers
		// for the page script below.
		wv.getWebViewClient().onPageFinished(a.wv, url);
		if (wv.getLastLoadedUrl().startsWith("javascript:window.loadhtml.showHTML('" + nid + "'")) {
			// Takes what lies between <html> and </html>, 6 being the length of <html>, and passes
			// it wrapped in head tags as the script would.
			String inner = html.substring(html.indexOf("<html>") + 6, html.lastIndexOf("</html>"));
			Object js = wv.getJavascriptInterface("loadhtml");
			Method m = js.getClass().getMethod("showHTML", String.class, String.class);
			// the page's script reaches only @JavascriptInterface methods (targetSdkVersion 17 and up)
			assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
			m.invoke(js, nid, "<head>" + inner + "</head>");
		}
		// Runs what the bridge call posted to the main looper.
		idle(0);
		page = html;
		return url;
	}

	@Test
	public void openingLoadsThePageMarksItReadAndCachesIt() throws Exception {
		List<Listitem> items = column("yaowen");
		ArticleActivity a = open(items, 0);
		browse(a);
		assertTrue(page.contains("全市一季度经济运行平稳"));
		// The request carries an empty fontsize and the stored set_user; whatever follows e= is
		// not checked.
		assertTrue(NewsServer.requests().get(NewsServer.requests().size() - 1).startsWith(
				"news.cms.example/article.php?nid=2001&fontsize=&uid=" + PerfHelper.getStringData("set_user") + "&e="));
		// Opening records the article in readitem, share image included.
		ShareURL read = (ShareURL) DBHelper.getDBHelper().select_Obj_1("readitem", ShareURL.class, "nid='2001'");
		assertEquals("/upload/big/n01.png", read.share_image);
		File cached = new File(FileUtils.sdPath + "html/2001.html");
		assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("一季度全市地区生产总值"));
		screenshot(a, "article_day");

		// The second open must load the cached file instead of asking the server.
		ArticleActivity again = open(items, 0);
		assertEquals("file://" + cached.getAbsolutePath() + "?fontsize=", browse(again));
	}

	@Test
	public void favouriteAddsAndRemovesTheRow() throws Exception {
		ArticleActivity a = open(column("shehui"), 1);
		// The first click adds the row to listitemfa with the faved icon and collect_success; the
		// second removes it and reverts both.
		a.findViewById(R.id.article_favorite_btn).performClick();
		assertNotNull(DBHelper.getDBHelper().select_Obj_1("listitemfa", Listitem.class, "nid='2102'"));
		assertEquals(R.drawable.article_faved_btn, icon(a.favorite_image));
		assertEquals(str(R.string.collect_success), toast());
		a.findViewById(R.id.article_favorite_btn).performClick();
		assertNull(DBHelper.getDBHelper().select_Obj_1("listitemfa", Listitem.class, "nid='2102'"));
		assertEquals(R.drawable.article_favorites_btn, icon(a.favorite_image));
		assertEquals(str(R.string.cancel_collect), toast());
	}

	@Test
	public void previousAndNextSkipAdRowsAndStopAtTheEnds() throws Exception {
		List<Listitem> items = column("shehui");
		// After the insert, index 1 is the ad, so next from index 0 must land on index 2.
		Listitem ad = new Listitem();
		ad.isad = "true";
		items.add(1, ad);
		ArticleActivity a = open(items, 0);
		browse(a);
		// At index 0 previous has nowhere to go and only shows a toast.
		a.findViewById(R.id.article_preve_btn).performClick();
		assertEquals(str(R.string.no_more_data), toast());
		a.findViewById(R.id.article_next_btn).performClick();
		assertEquals(2, a.current_index);
		assertEquals("2102", browse(a).replaceAll(".*nid=(\\d+).*", "$1"));
		a.findViewById(R.id.article_next_btn).performClick();
		a.findViewById(R.id.article_next_btn).performClick();
		assertEquals("2104", a.current_item.nid);
		// Cleared so the next toast() can only see a toast from the following click.
		ShadowToast.reset();
		a.findViewById(R.id.article_next_btn).performClick();
		assertEquals(str(R.string.no_more_data), toast());
		// From index 4, three presses reach index 0, because the ad at index 1 is passed over.
		for (int i = 0; i < 3; i++)
			a.findViewById(R.id.article_preve_btn).performClick();
		assertEquals("2101", a.current_item.nid);
		assertEquals(0, a.current_index);
	}

	@Test
	public void nightModeFlipsThePrefTheIconAndThePage() throws Exception {
		ArticleActivity a = open(column("shehui"), 0);
		browse(a);
		a.findViewById(R.id.article_date_btn).performClick();
		// The night flag lives in the isdate pref, and the open page is switched by its ms()
		// script.
		assertTrue(PerfHelper.getBooleanData("isdate"));
		assertEquals(R.drawable.article_date_btn_h, icon(a.date_image));
		assertEquals("javascript:ms()", shadowOf(a.wv).getLastLoadedUrl());
		// A new article reads the flag when it starts: the night icon, and a WebView background of
		// 0xff000000, opaque black.
		ArticleActivity night = open(column("shehui"), 0);
		browse(night);
		assertEquals(R.drawable.article_date_btn_h, icon(night.date_image));
		assertEquals(0xff000000, shadowOf(night.wv).getBackgroundColor());
		screenshot(night, "article_night");
		night.findViewById(R.id.article_date_btn).performClick();
		assertFalse(PerfHelper.getBooleanData("isdate"));
		assertEquals(R.drawable.article_date_btn_n, icon(night.date_image));
		// Turning night mode off calls mc() on the page.
		assertEquals("javascript:mc()", shadowOf(night.wv).getLastLoadedUrl());
	}

	@Test
	public void textSizeButtonsAndTheSettingShareOneValue() throws Exception {
		TextSize setting = Robolectric.buildActivity(TextSize.class).setup().get();
		// Choosing small in the settings screen shows up as fontsize=s in the article's request.
		setting.findViewById(R.id.samll).performClick();
		ArticleActivity a = open(column("shehui"), 0);
		assertTrue(browse(a).contains("&fontsize=s&"));
		a.findViewById(R.id.big_text_btn).performClick();
		// Each press moves one step, s to m to b, and changes the open page through fontSize()
		// instead of reloading it.
		assertEquals("javascript:fontSize('m')", shadowOf(a.wv).getLastLoadedUrl());
		a.findViewById(R.id.big_text_btn).performClick();
		assertEquals("javascript:fontSize('b')", shadowOf(a.wv).getLastLoadedUrl());
		assertEquals("b", PerfHelper.getStringData("set_text"));
		assertEquals(R.drawable.article_add_h, icon(a.big_btn));
		TextView preview = Robolectric.buildActivity(TextSize.class).setup().get().findViewById(R.id.text);
		// The settings preview follows the shared value: at b it is 19 sp, the pixel size divided
		// by scaledDensity.
		assertEquals(19f, preview.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		a.findViewById(R.id.small_text_btn).performClick();
		a.findViewById(R.id.small_text_btn).performClick();
		assertEquals("s", PerfHelper.getStringData("set_text"));
		// Two presses back give s, the small button highlighted and the big one back to normal.
		assertEquals(R.drawable.article_small_h, icon(a.sma_btn));
		assertEquals(R.drawable.article_add_n, icon(a.big_btn));
	}

	@Test
	public void shareOpensTheShareScreenWithTheShortLink() throws Exception {
		final ArticleActivity a = open(column("yaowen"), 0);
		browse(a);
		// Waits until the short link is known, so the share text includes it.
		waitUntil(() -> !"".equals(a.shortID));
		a.findViewById(R.id.article_share_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 opens WeibofenxiangActivity with sname "sina"; the text is two spaces, the title
		// and the short link.
		shadowOf(d).clickOnItem(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WeibofenxiangActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("sina", i.getStringExtra("sname"));
		assertEquals("  全市一季度经济运行平稳 http://news.cms.example/s/1jl", i.getStringExtra("shortID"));
		assertEquals("2001", i.getStringExtra("aid"));
		assertEquals("全市一季度经济运行平稳", i.getStringExtra("title"));
		assertEquals("/upload/big/n01.png", i.getStringExtra("shareURL"));
	}

	@Test
	public void commentsArePagedAndAPostedCommentIsListed() throws Exception {
		ArticleActivity a = open(column("yaowen"), 0);
		a.findViewById(R.id.article_pinglun_btn).performClick();
		final ArticleReviewActivity list = next(a, ArticleReviewActivity.class).get();
		final ListView lv = list.findViewById(R.id.review_listview);
		// The first page holds 15 comments, while how_review shows the total of 16.
		waitUntil(() -> lv.getAdapter() != null && list.datas.size() == 15);
		assertEquals("16", ((TextView) list.findViewById(R.id.how_review)).getText().toString());
		TextView time = lv.getAdapter().getView(0, null, lv).findViewById(R.id.article_review_time);
		// The time is shown as month and day followed by hour and minute.
		assertEquals("05月06日 20:00", time.getText().toString());
		screenshot(list, "article_comments");
		// Position 15, after the 15 rows, is the footer; clicking its info view asks for
		// offset=15.
		lv.getAdapter().getView(15, null, lv).findViewById(R.id.info).performClick();
		waitUntil(() -> list.datas.size() == 16);
		// With all 16 comments loaded, the footer is removed.
		assertEquals(0, lv.getFooterViewsCount());
		assertTrue(NewsServer.requests().contains("news.cms.example/api_v2.php?action=review&wid=2001&offset=15&count=15"));

		// bound as the bind screen records it (the main screen creates the account rows)
		DBHelper db = DBHelper.getDBHelper();
		// insertWeibo runs only when select_weibomar returns null, so this setup works whether or
		// not the main screen ran earlier.
		if (db.select_weibomar() == null)
			db.insertWeibo();
		db.up_webo("sina", "true", "token1");
		db.up_webouserinfo("sina", "晋阳网友");
		list.findViewById(R.id.article_pinglun_text).performClick();
		final ArticleReviewTextActivity editor = next(list, ArticleReviewTextActivity.class).get();
		editor.et.setText("支持，希望早日实现");
		// The counter shows the characters left: 140 - 9 = 131.
		assertEquals("131", ((TextView) editor.findViewById(R.id.zishu_textView)).getText().toString());
		screenshot(editor, "article_comment_editor");
		editor.findViewById(R.id.send).performClick();
		// Sending finishes the editor once the server has answered.
		waitUntil(() -> editor.isFinishing());
		assertEquals("评论成功,待审核", toast());
		// A new list built from the same intent reloads from the server: the new comment comes
		// first, and the total goes from 16 to 17.
		final ArticleReviewActivity after = Robolectric.buildActivity(ArticleReviewActivity.class, list.getIntent()).setup().get();
		waitUntil(() -> after.datas.size() == 15);
		assertEquals("晋阳网友", after.datas.get(0).getUname());
		assertEquals("支持，希望早日实现", after.datas.get(0).getContent());
		assertEquals("17", ((TextView) after.findViewById(R.id.how_review)).getText().toString());
	}

	@Test
	public void returnButtonAndBackKeyCloseTheArticle() throws Exception {
		ArticleActivity a = open(column("shehui"), 0);
		a.findViewById(R.id.content_return).performClick();
		assertTrue(a.isFinishing());
		ArticleActivity b = open(column("shehui"), 0);
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}

	@Test
	public void withoutNetworkTheArticleAndShareSayNetworkError() throws Exception {
		List<Listitem> items = column("shehui");
		// The rows are fetched first and the server is stopped afterwards, so only the article
		// request fails.
		NewsServer.stop();
		PerfHelper.setInfo("set_user", "");
		ArticleActivity a = open(items, 0);
		waitForToast(R.string.network_error);
		// With no active network, share only shows network_error and opens no dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		a.findViewById(R.id.article_share_btn).performClick();
		assertEquals(str(R.string.network_error), toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aCommentMustBeNonEmptyWithinTheLimitAndFromABoundAccount() throws Exception {
		Intent i = new Intent(app, ArticleReviewTextActivity.class).putExtra("wid", "2001");
		ArticleReviewTextActivity editor = Robolectric.buildActivity(ArticleReviewTextActivity.class, i).setup().get();
		editor.findViewById(R.id.send).performClick();
		assertEquals(str(R.string.data_not_null), toast());
		// setText puts all 141 characters in, so the counter goes to 140 - 141 = -1 and sending is
		// refused.
		editor.et.setText(new String(new char[141]).replace('\0', '长'));
		assertEquals("-1", ((TextView) editor.findViewById(R.id.zishu_textView)).getText().toString());
		editor.findViewById(R.id.send).performClick();
		assertEquals("字数不能超过140个,请编辑后再发送……", toast());
		editor.et.setText("好");
		editor.findViewById(R.id.send).performClick();
		// With no bound account, send asks which account to bind; item 1 opens
		// WeiboBangdingActivity with sname "qq".
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		shadowOf(d).clickOnItem(1);
		Intent bindScreen = shadowOf(editor).getNextStartedActivity();
		assertEquals(WeiboBangdingActivity.class.getName(), bindScreen.getComponent().getClassName());
		assertEquals("qq", bindScreen.getStringExtra("sname"));
		// No comment request reached the server.
		assertFalse(NewsServer.requests().toString().contains("pinglun"));
	}

	@Test
	public void nextOverTrailingAdsAndPreviousOverALeadingAdStayOnTheArticle() throws Exception {
		List<Listitem> items = column("shehui");
		Listitem ad = new Listitem();
		ad.isad = "true";
		// The list becomes an ad, the four rows, then two ads, so index 4 is 2104 and index 1 is
		// 2101.
		items.add(ad);
		items.add(ad);
		items.add(0, ad);
		ArticleActivity a = open(items, 4);
		browse(a);
		a.findViewById(R.id.article_next_btn).performClick();
		assertEquals(str(R.string.no_more_data), toast());
		assertEquals(4, a.current_index);
		assertEquals("2104", a.current_item.nid);
		// A refused move leaves the loading view hidden.
		assertEquals(View.GONE, a.load.getVisibility());
		ArticleActivity b = open(items, 1);
		browse(b);
		ShadowToast.reset();
		b.findViewById(R.id.article_preve_btn).performClick();
		assertEquals(str(R.string.no_more_data), toast());
		assertEquals("2101", b.current_item.nid);
		assertEquals(View.GONE, b.load.getVisibility());
	}

	@Test
	public void onlyTheArticleGetsTheBridgeWhichUsesTheWebViewOnItsThread() throws Exception {
		ArticleActivity a = open(column("shehui"), 0);
		browse(a);
		// false means the WebView loads another site's page itself.
		assertFalse(shadowOf(a.wv).getWebViewClient().shouldOverrideUrlLoading(a.wv, "http://other.example/page.html"));
		// The first article's page has no loadhtml bridge; the next one's does.
		assertNull(shadowOf(a.wv).getJavascriptInterface("loadhtml"));
		a.findViewById(R.id.article_next_btn).performClick();
		browse(a);
		final Object js = shadowOf(a.wv).getJavascriptInterface("loadhtml");
		assertNotNull(js);

		// the page calls the bridge on a thread of its own; a too short page shows the error page
		Thread bridge = new Thread(() -> {
			try {
				js.getClass().getMethod("showHTML", String.class, String.class).invoke(js, "2102", "<head></head>");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		bridge.start();
		bridge.join();
		// Right after the bridge thread ends, the WebView is unchanged; the error page loads only
		// once the main looper runs.
		assertFalse(shadowOf(a.wv).getLastLoadedUrl().contains("errorzh"));
		idle(0);
		assertEquals("file:///android_asset/errorzh.html", shadowOf(a.wv).getLastLoadedUrl());
	}

	@Test
	public void theEditorTakes140CharactersAndAFailedSendSaysSo() throws Exception {
		Intent i = new Intent(app, ArticleReviewTextActivity.class).putExtra("wid", "2001");
		ArticleReviewTextActivity editor = Robolectric.buildActivity(ArticleReviewTextActivity.class, i).setup().get();
		editor.et.setText(new String(new char[139]).replace('\0', '长'));
		// The cursor is at the end, so the insert below counts as typing.
		editor.et.setSelection(139);
		// typed at the end: the 140th character stays, one more unit is taken back
		editor.et.getText().insert(139, "长");
		assertEquals(140, editor.et.length());
		// Exactly 140 characters leaves 0.
		assertEquals("0", ((TextView) editor.findViewById(R.id.zishu_textView)).getText().toString());
		editor.et.getText().insert(140, "a");
		assertEquals(140, editor.et.length());
		assertEquals(140, editor.et.getSelectionStart());

		DBHelper db = DBHelper.getDBHelper();
		if (db.select_weibomar() == null)
			db.insertWeibo();
		db.up_webo("sina", "true", "token1");
		db.up_webouserinfo("sina", "晋阳网友");
		// Stopped after the account is set up, so the send reaches the network and fails there.
		NewsServer.stop();
		editor.findViewById(R.id.send).performClick();
		waitForToast(R.string.send_failure);
		// After the failure the spinner is hidden and the editor stays open.
		assertEquals(View.GONE, editor.findViewById(R.id.loading).getVisibility());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aFailedCommentPageIsAskedForAgainAndOnlyBackClosesTheList() throws Exception {
		Intent i = new Intent(app, ArticleReviewActivity.class).putExtra("wid", "2001");
		// With the server down, the first page fails with a network_error toast and the loading
		// view hidden.
		NewsServer.stop();
		ArticleReviewActivity failed = Robolectric.buildActivity(ArticleReviewActivity.class, i).setup().get();
		waitForToast(R.string.network_error);
		assertEquals(View.GONE, failed.findViewById(R.id.loading).getVisibility());

		NewsServer.start();
		final ArticleReviewActivity list = Robolectric.buildActivity(ArticleReviewActivity.class, i).setup().get();
		final ListView lv = list.findViewById(R.id.review_listview);
		waitUntil(() -> list.datas.size() == 15);
		// The footer view is kept so its text can be read after the failed page.
		View footer = lv.getAdapter().getView(15, null, lv);
		NewsServer.stop();
		ShadowToast.reset();
		footer.findViewById(R.id.info).performClick();
		waitForToast(R.string.network_error);
		// After the failure the footer goes back to its loading_n text, and the next click retries
		// the same page.
		assertEquals(str(R.string.loading_n), text(footer, R.id.footer_text));
		NewsServer.start();
		footer.findViewById(R.id.info).performClick();
		waitUntil(() -> list.datas.size() == 16);

		// Only the back key closes the list; other keys, such as volume down, leave it open.
		list.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(list.isFinishing());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}
}
