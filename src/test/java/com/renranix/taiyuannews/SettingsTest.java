/*
 * Exercises the settings screen and each screen its rows open: text size, feedback, about,
 * favourites, share account management and cache clearing. setUp starts the app, opens settings
 * and keeps that SettingActivity; row clicks one of its rows and builds the activity it started
 * through AppHost's next. Test data is written straight into DBHelper tables, stored choices are
 * read back through PerfHelper, and sent feedback is read from SettingsApi.feedbacks(). The
 * favourites helpers favourites, list and tapArticle wait until the favourites fragment shows an
 * expected number of rows before clicking, since that list fills in the background.
 */
package com.renranix.taiyuannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.setting.TextSize;
import com.ellavel.setting.Version;
import com.ellavel.ui.AbsMainActivity;
import com.renranix.taiyuannews.ui.ArticleActivity;
import com.renranix.taiyuannews.ui.FavoritesActivity;
import com.renranix.taiyuannews.ui.ImageDetailActivity;
import com.renranix.taiyuannews.ui.MainActivity;
import com.renranix.taiyuannews.ui.SettingActivity;
import com.renranix.taiyuannews.ui.Setting_feedback;
import com.renranix.taiyuannews.weibo.WeiboGuanliActivity;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;
import standin.SettingsApi;

/** The settings screen and its rows: text size, feedback, about, favourites, clear cache. */
public class SettingsTest extends AppHost {
	/**
	 * The activity from startApp in setUp; settings is the screen its settings button opened.
	 */
	MainActivity main;
	SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		// Both statics are set before startApp, so the app started in this test sees them.
		ShareApplication.USER_FB = "user_fb";
		ShareApplication.USER_EMAIL = "user_email";
		main = startApp().get();
		main.findViewById(R.id.setting_btn).performClick();
		settings = next(main, SettingActivity.class).get();
	}

	<T extends Activity> T row(int id, Class<T> c) throws Exception {
		// Clicks a row of settings, then builds and returns the screen that click started, of the
		// given class.
		settings.findViewById(id).performClick();
		return next(settings, c).get();
	}

	static void confirm() {
		// Assumes the latest dialog is an AlertDialog and presses its positive button, as the
		// delete and clear prompts need.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void settingsRowsOpenTheirScreensAndBackCloses() throws Exception {
		shot(settings, "settings");
		// Rows and screens pair up by index; each click's intent is taken off the queue before the
		// next click, so the order must match.
		int[] rows = { R.id.setting_suggest, R.id.setting_txt_size, R.id.setting_collect, R.id.setting_version, R.id.setting_wb_guanli };
		Class<?>[] screens = { Setting_feedback.class, TextSize.class, FavoritesActivity.class, Version.class, WeiboGuanliActivity.class };
		for (int k = 0; k < rows.length; k++) {
			settings.findViewById(rows[k]).performClick();
			assertEquals(screens[k].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
		settings.findViewById(R.id.set_back).performClick();
		assertTrue(settings.isFinishing());
	}

	static Listitem article(String nid, String title) {
		Listitem li = new Listitem();
		li.nid = nid;
		li.cid = "87";
		li.title = title;
		li.des = "收藏的文章";
		li.u_date = "2013-05-06";
		// getMark is called on the filled item before it is stored, as picture does too.
		li.getMark();
		return li;
	}

	static PicItem picture(String nid, String title, String icon) {
		PicItem p = new PicItem();
		p.nid = nid;
		p.cid = "126";
		p.title = title;
		p.icon = icon;
		p.getMark();
		return p;
	}

	/**
	 * Converts sp to pixels with the app's display metrics and rounds, to compare with
	 * getTextSize, which is in pixels; with a scaled density of 1.0, px(15) is 15.
	 */
	static int px(float sp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ShareApplication.getApplication().getResources().getDisplayMetrics()));
	}

	static int bg(Activity a, int id) {
		// Reads the drawable resource the view's background was made from, to tell selected from
		// unselected buttons.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void textSizeStoresChoiceShowsItAgainAndArticlesSendIt() throws Exception {
		TextSize ts = row(R.id.setting_txt_size, TextSize.class);
		TextView preview = (TextView) ts.findViewById(R.id.text);
		// With nothing chosen yet, middle is the selected size.
		assertEquals(R.drawable.middle_h, bg(ts, R.id.middle));
		ts.findViewById(R.id.samll).performClick();
		// Each size button stores a one-letter code and resizes the preview at once: small is 15
		// sp and big is 19 sp.
		assertEquals("s", PerfHelper.getStringData("set_text"));
		assertEquals(px(15), Math.round(preview.getTextSize()));
		assertEquals(R.drawable.small_h, bg(ts, R.id.samll));
		assertEquals(R.drawable.middle_n, bg(ts, R.id.middle));
		ts.findViewById(R.id.big).performClick();
		assertEquals("b", PerfHelper.getStringData("set_text"));
		assertEquals(px(19), Math.round(preview.getTextSize()));
		shot(ts, "textsize");
		ts.findViewById(R.id.back).performClick();
		assertTrue(ts.isFinishing());

		TextSize again = row(R.id.setting_txt_size, TextSize.class);
		// Opening the screen again restores the stored choice in both the buttons and the preview.
		assertEquals(R.drawable.big_h, bg(again, R.id.big));
		assertEquals(R.drawable.small_n, bg(again, R.id.samll));
		assertEquals(px(19), Math.round(((TextView) again.findViewById(R.id.text)).getTextSize()));

		DBHelper.getDBHelper().insertObject(article("9001", "收藏一"), "listitemfa");
		ArticleActivity art = tapArticle(favourites(), 1);
		final WebView wv = art.wv;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(wv).getLastLoadedUrl() != null;
			}
		});
		// The stored code travels to the article page as fontsize in the URL it loads; the URL is
		// the assertion's message if the check fails.
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().contains("9001&fontsize=b&"));
	}

	FavoritesActivity favourites() throws Exception {
		FavoritesActivity fa = row(R.id.setting_collect, FavoritesActivity.class);
		// Gives the favourites fragment time to start loading before the list wait polls.
		idle(500);
		return fa;
	}

	static ListView list(final FavoritesActivity fa, final int rows) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Any of the fragment, its view or the list may not exist yet, so each is checked
				// before counting.
				ListView lv = fa.frag == null || fa.frag.getView() == null ? null : (ListView) fa.frag.getView().findViewById(R.id.infomationlist);
				// Header and footer views are left out, so rows counts only data rows.
				return lv != null && lv.getAdapter() != null && lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows;
			}
		});
		idle(100);
		return (ListView) fa.frag.getView().findViewById(R.id.infomationlist);
	}

	static ArticleActivity tapArticle(FavoritesActivity fa, int rows) throws Exception {
		ListView lv = list(fa, rows);
		// Position 1 is the first data row, since position 0 holds the header.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		return next(fa, ArticleActivity.class).get();
	}

	@Test
	public void feedbackPostsTextAndEmailThenCloses() throws Exception {
		Setting_feedback fb = row(R.id.setting_suggest, Setting_feedback.class);
		// The feedback screen shows the device's OS release.
		assertTrue(((TextView) fb.findViewById(R.id.feedback_no)).getText().toString().contains(Build.VERSION.RELEASE));
		fb.et.setText("ab中");
		// With 141 CJK characters giving -1 below, each counts as one, so 138 here means the two
		// Latin letters together count as one.
		assertEquals("138", ((TextView) fb.findViewById(R.id.zishu_textView)).getText().toString());
		fb.et.setText("新闻更新很及时");
		fb.qq.setText("reader@example.com");
		shot(fb, "feedback");
		fb.findViewById(R.id.send).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fb.isFinishing();
			}
		});
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = SettingsApi.feedbacks().get(0);
		assertEquals("新闻更新很及时", sent.get("content"));
		assertEquals("reader@example.com", sent.get("email"));
		// The uid sent is the one stored under set_user.
		assertEquals(PerfHelper.getStringData("set_user"), sent.get("uid"));
		Setting_feedback next = row(R.id.setting_suggest, Setting_feedback.class);
		// A successful send leaves no draft behind.
		assertEquals("", next.et.getText().toString());
	}

	@Test
	public void feedbackRefusesEmptyTooLongAndBadEmailAndKeepsDraftOnBack() throws Exception {
		Setting_feedback fb = row(R.id.setting_suggest, Setting_feedback.class);
		fb.findViewById(R.id.send).performClick();
		// An empty text is refused with a toast and nothing is sent.
		assertEquals("反馈不能为空", ShadowToast.getTextOfLatestToast());
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 139; k++)
			sb.append('新');
		fb.et.setText(sb);
		fb.et.setSelection(139);
		// typed at the end: the 140th character stays
		fb.et.getText().insert(139, "新");
		assertEquals(140, fb.et.length());
		sb.append("新新");
		fb.et.setText(sb);
		// 141 characters leave -1 on the counter, and sending is then refused.
		assertEquals("-1", ((TextView) fb.findViewById(R.id.zishu_textView)).getText().toString());
		fb.findViewById(R.id.send).performClick();
		idle(10);
		assertEquals("字数不能超过140个,请编辑后再发送……", ShadowToast.getTextOfLatestToast());
		fb.et.setText("好");
		// An address with no dot after the @ is refused as an email.
		fb.qq.setText("reader@example");
		fb.findViewById(R.id.send).performClick();
		idle(10);
		assertEquals(str(R.string.regular_email_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());
		assertTrue(SettingsApi.feedbacks().isEmpty());

		// Back closes the screen and keeps both fields as a draft, which the next opening
		// restores.
		fb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(fb.isFinishing());
		Setting_feedback again = row(R.id.setting_suggest, Setting_feedback.class);
		assertEquals("好", again.et.getText().toString());
		assertEquals("reader@example", again.qq.getText().toString());
	}

	@Test
	public void feedbackFailsWhenServerIsDown() throws Exception {
		Setting_feedback fb = row(R.id.setting_suggest, Setting_feedback.class);
		fb.et.setText("服务器不在");
		NewsServer.stop();
		fb.findViewById(R.id.send).performClick();
		// A failed send toasts and leaves the screen open with its text.
		waitForToast(R.string.send_failure);
		assertFalse(fb.isFinishing());
	}

	@Test
	public void aboutShowsRegisteredUidAndVersionName() throws Exception {
		Version v = row(R.id.setting_version, Version.class);
		// The UID shown is the first registration NewsServer recorded, and the version line uses
		// APP_VERSION.
		assertEquals("UID: " + NewsServer.registrations().get(0).get("uid"), ((TextView) v.findViewById(R.id.version_uid)).getText().toString());
		assertEquals("版本号: " + NewsServer.APP_VERSION, ((TextView) v.findViewById(R.id.version_code)).getText().toString());
		shot(v, "about");
		v.findViewById(R.id.back).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void favouritesListDeleteAndOpenBothTabs() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		db.insertObject(article("9001", "收藏一"), "listitemfa");
		db.insertObject(article("9002", "收藏二"), "listitemfa");
		db.insertObject(picture("4001", "汾河晨光", "/images/p01.png"), "listitempicfa");
		db.insertObject(picture("4002", "迎泽大街夜色", "/images/p02.png"), "listitempicfa");
		FavoritesActivity fa = favourites();
		// Two articles give two rows in the articles tab, marked by main_part1_move.
		ListView lv = list(fa, 2);
		assertEquals(View.VISIBLE, fa.findViewById(R.id.main_part1_move).getVisibility());
		shot(fa, "favourites_articles");

		// Long-clicking the first data row and confirming deletes 9001 from the table; 9002 moves
		// up to position 1.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		confirm();
		list(fa, 1);
		assertEquals(1, db.counts("listitemfa", null));
		assertEquals("9002", ((Listitem) lv.getItemAtPosition(1)).nid);

		assertEquals("9002", tapArticle(fa, 1).current_item.nid);

		fa.findViewById(R.id.main_part2).performClick();
		idle(500);
		// The two stored pictures share one row of the pictures tab, drawn two per row.
		ListView pics = list(fa, 1);
		assertEquals(View.VISIBLE, fa.findViewById(R.id.main_part2_move).getVisibility());
		assertEquals(View.INVISIBLE, fa.findViewById(R.id.main_part1_move).getVisibility());
		shot(fa, "favourites_pictures");
		// Builds row 1 and clicks its image_icon, which is the first picture of the row, 4001.
		pics.getAdapter().getView(1, null, pics).findViewById(R.id.image_icon).performClick();
		Intent i = shadowOf(fa).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4001", ((PicItem) i.getSerializableExtra("content")).nid);
		// The intent is also started, to check that the album screen opens from a favourite.
		Robolectric.buildActivity(ImageDetailActivity.class, i).setup();
		fa.findViewById(R.id.main_part1).performClick();
		idle(500);
		list(fa, 1);
		assertEquals(View.VISIBLE, fa.findViewById(R.id.main_part1_move).getVisibility());
	}

	@Test
	public void emptyFavouritesShowNoRowsAndNoError() throws Exception {
		final FavoritesActivity fa = favourites();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fa.frag.getView() != null && fa.frag.getView().findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
		// With no favourites the list is left without an adapter, and no toast is shown.
		assertNull(((ListView) fa.frag.getView().findViewById(R.id.infomationlist)).getAdapter());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesCachedTablesAndFilesKeepsFavourites() throws Exception {
		final DBHelper db = DBHelper.getDBHelper();
		// Starting the app filled the home cache with 8 items.
		assertEquals(8, db.counts("listitemhome", null));
		db.insertObject(article("9001", "收藏一"), "listitemfa");
		File img = new File(FileUtils.sdPath + "image/x.png");
		img.getParentFile().mkdirs();
		assertTrue(img.createNewFile());
		// a thumbnail the home gallery cached
		final File[] thumb = new File[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				File[] files = new File(FileUtils.sdPath, AbsMainActivity.IMAGE_CACHE_DIR).listFiles();
				// The assignment inside the condition keeps the first cached thumbnail for the
				// check after clearing.
				return files != null && files.length > 0 && (thumb[0] = files[0]) != null;
			}
		});
		settings.findViewById(R.id.setting_clear).performClick();
		confirm();
		waitForToast(R.string.setting_cleanup);
		// Clearing empties the home table and deletes both image files, yet the favourite row
		// stays.
		assertEquals(0, db.counts("listitemhome", null));
		assertFalse(img.exists());
		assertFalse(thumb[0].exists());
		assertEquals(1, db.counts("listitemfa", null));
		// A fresh start fills the home table again with the same 8 items.
		startApp();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return db.counts("listitemhome", null) == 8;
			}
		});
	}

	@Test
	public void feedbackDraftOverTheLimitIsCountedAndNotSent() throws Exception {
		Setting_feedback fb = row(R.id.setting_suggest, Setting_feedback.class);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 141; k++)
			sb.append('新');
		fb.et.setText(sb);
		// Back stores the 141-character text as a draft even though it is over the limit.
		fb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// the draft comes back over the limit: the counter says so and the text is not sent
		Setting_feedback again = row(R.id.setting_suggest, Setting_feedback.class);
		assertEquals("-1", ((TextView) again.findViewById(R.id.zishu_textView)).getText().toString());
		again.findViewById(R.id.send).performClick();
		idle(10);
		assertEquals("字数不能超过140个,请编辑后再发送……", ShadowToast.getTextOfLatestToast());
		assertTrue(SettingsApi.feedbacks().isEmpty());
	}

	@Test
	public void longPressOnAFavouriteAsksToDeleteAndOpensNothing() throws Exception {
		DBHelper.getDBHelper().insertObject(article("9001", "收藏一"), "listitemfa");
		FavoritesActivity fa = favourites();
		ListView lv = list(fa, 1);
		View row = lv.getChildAt(1);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The down event is held past the tap and long-press timeouts before the up, so the list
		// sees a long press, not a click.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(500);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The long press only shows the delete prompt; no article screen is started.
		assertNull(shadowOf(fa).getNextStartedActivity());
	}
}
