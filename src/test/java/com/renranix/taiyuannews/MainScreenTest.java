/*
 * Tests the main screen: its bottom tabs, the home gallery's paging and taps, the news lists with
 * sub-tabs, paging, read marks and cache, plus HomeActivity and the comment screen. Each test
 * starts the app through AppHost, against NewsServer, touches views or sends drag gestures, and
 * uses until to run the main looper until the fragment's data, loading view or toast is in the
 * expected state. openTab, galleryLoaded and listShows wait on fields of the fragments, such as
 * list_adapter, loading and oldtype, so they depend on those fields being filled in as loads
 * finish. Some tests add their own NewsServer handlers or stop the server to test the cache and
 * error paths.
 */
package com.renranix.taiyuannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.HomeGalleryFragment;
import com.ellavel.fragment.ListFragment;
import com.renranix.taiyuannews.fragment.HomeFragment;
import com.renranix.taiyuannews.fragment.TestListFragment;
import com.renranix.taiyuannews.ui.ArticleActivity;
import com.renranix.taiyuannews.ui.ArticleCommentsActivity;
import com.renranix.taiyuannews.ui.HomeActivity;
import com.renranix.taiyuannews.ui.ImageDetailActivity;
import com.renranix.taiyuannews.ui.MainActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

/** The main screen: its tabs, the home gallery, the news lists, and the home and comment screens. */
public class MainScreenTest extends AppHost {
	@Test
	public void tabsSwitchFragmentsAndImagesAndBackAsksToExit() throws Exception {
		final MainActivity main = startApp().get();
		// The gallery must finish loading before the tabs are switched.
		galleryLoaded((HomeGalleryFragment) main.frag, "1001");
		screenshot(main, "main_tab1");
		ListFragment<?> news = openTab(main, R.id.main_part2);
		// The second and third tabs show lists for part types 126 and 87.
		assertEquals("126", news.parttype);
		assertEquals(R.drawable.main_part_1_n, icon(main.findViewById(R.id.main_part1)));
		assertEquals(R.drawable.main_part_2_h, icon(main.findViewById(R.id.main_part2)));
		screenshot(main, "main_tab2");
		ListFragment<?> local = openTab(main, R.id.main_part3);
		assertEquals("87", local.parttype);
		assertEquals(R.drawable.main_part_2_n, icon(main.findViewById(R.id.main_part2)));
		assertEquals(R.drawable.main_part_3_h, icon(main.findViewById(R.id.main_part3)));
		screenshot(main, "main_tab3");

		// no "qq" account bound: the fifth tab offers the bind dialog and stays unselected
		main.findViewById(R.id.main_part5).performClick();
		assertEquals("绑定腾讯微博", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		assertSame(local, main.frag);
		assertEquals(R.drawable.main_part_5_n, icon(main.findViewById(R.id.main_part5)));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		main.findViewById(R.id.main_part1).performClick();
		assertTrue(main.frag instanceof HomeFragment);
		assertEquals(R.drawable.main_part_1_h, icon(main.findViewById(R.id.main_part1)));

		// onKeyDown returns true because it takes over Back and shows the exit dialog instead of
		// closing the screen.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.exit), shadowOf(exit).getTitle().toString());
		assertEquals(str(R.string.exit_message), shadowOf(exit).getMessage().toString());
		assertFalse(main.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeGalleryPagesByArrowsAndOpensArticlesAndPictures() throws Exception {
		final MainActivity main = startApp().get();
		final HomeGalleryFragment home = (HomeGalleryFragment) main.frag;
		galleryLoaded(home, "1001");
		View first = home.home_gallery.getSelectedView();
		assertEquals("汾河景区二期工程全面开工", text(first, R.id.head_item_title));
		assertEquals("更新时间:2013-05-06 09:30:00", text(first, R.id.head_item_date));
		assertTrue(text(first, R.id.home_item_des).startsWith("　　汾河景区二期工程日前全面开工"));
		// One dot per gallery item, so the first page of eight items gives eight dots.
		assertEquals(8, ((LinearLayout) first.findViewById(R.id.yuandian)).getChildCount());
		final ImageView image = (ImageView) first.findViewById(R.id.home_item_image);
		// The image loads on another thread; its drawable shows up only after a later pass of the
		// looper.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});

		// an overscroll at the last item shows the right arrow, which loads the next page
		overscroll(home, 7, -200);
		assertEquals(View.VISIBLE, home.right.getVisibility());
		home.right.performClick();
		galleryLoaded(home, "1009");
		// The next page also has eight items; the first nid, 1009, shows that it replaced page 0.
		assertEquals(8, home.all_items.size());
		// Page 1 is asked for with offset 8 and count 8, so offset = page × 8.
		assertTrue(NewsServer.requests().contains("news.cms.example/api_v2.php?action=home&offset=8&count=8"));
		overscroll(home, 7, -200);
		home.right.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "无更多数据".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// An empty next page leaves the shown items in place.
		assertEquals("1009", home.all_items.get(0).nid);
		// at the first item the left arrow reloads page 0
		overscroll(home, 0, 200);
		assertEquals(View.VISIBLE, home.left.getVisibility());
		home.left.performClick();
		galleryLoaded(home, "1001");

		// Gallery position 1 opens article 1002 with current_index 1, and the shared items list is
		// the gallery's article list.
		home.home_gallery.performItemClick(null, 1, 1);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1002", ((Listitem) article.getSerializableExtra("item")).nid);
		assertEquals(1, article.getIntExtra("current_index", -1));
		assertSame(home.article_items, ShareApplication.items);
		home.home_gallery.performItemClick(null, 4, 4);
		Intent picture = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("1005", ((PicItem) picture.getSerializableExtra("content")).nid);
		// A picture item opens ImageDetailActivity with a PicItem, and its current_index here is
		// 0.
		assertEquals(0, picture.getIntExtra("current_index", -1));
	}

	@Test
	public void newsListShowsSubTabsHeadPagesAndReadMarkAndOpensArticle() throws Exception {
		ActivityController<MainActivity> controller = startApp();
		final MainActivity main = controller.get();
		final ListFragment<?> list = openTab(main, R.id.main_part2);
		LinearLayout strip = list.second_items;
		// The sub-tab strip has one TextView per sub-tab.
		assertEquals(4, strip.getChildCount());
		assertEquals("要闻", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("经济", ((TextView) strip.getChildAt(3)).getText().toString());
		// one pull-to-refresh header, then the head row and a full page with the footer
		assertEquals(1, list.listview.getHeaderViewsCount());
		// 16 rows are the head row plus a full page of 15.
		assertEquals(16, list.list_adapter.getCount());
		assertEquals("全市重点工程建设推进会召开", text(list.listview.getAdapter().getView(1, null, list.listview), R.id.head_text));
		assertEquals(1, list.listview.getFooterViewsCount());

		list.footer_info.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The short second page adds 3 rows, 16 + 3 = 19, and removes the footer because
				// it holds fewer than 15.
				return list.list_adapter.getCount() == 19 && list.listview.getFooterViewsCount() == 0;
			}
		});
		// The next request's offset is 15, counting only the plain rows and not the head row.
		assertTrue(NewsServer.requests().contains("news.cms.example/api_v2.php?action=list&sa=yaowen&offset=15&count=15"));

		// a tap opens the article; once read, its row shows the read mark
		list.listview.performItemClick(null, 2, 2);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		Listitem item = (Listitem) article.getSerializableExtra("item");
		assertEquals("2001", item.nid);
		assertEquals(1, article.getIntExtra("current_index", -1));
		assertSame(list.list_adapter.datas, ShareApplication.items);
		DataSource.insertRead(item.n_mark);
		// Pausing and resuming makes the list draw again and pick up the new read mark.
		controller.pause().resume();
		idle(0);
		// Subtracting the first visible position turns a list position into an index among the
		// ListView's children.
		TextView title = (TextView) list.listview.getChildAt(2 - list.listview.getFirstVisiblePosition()).findViewById(R.id.item_title);
		assertEquals("全市一季度经济运行平稳", title.getText().toString());
		assertEquals(main.getResources().getColor(R.color.list_des), title.getCurrentTextColor());
		TextView unread = (TextView) list.listview.getChildAt(3 - list.listview.getFirstVisiblePosition()).findViewById(R.id.item_title);
		// A read title takes the list_des color, while an unread one stays red.
		assertEquals(main.getResources().getColor(R.color.red), unread.getCurrentTextColor());

		// another sub-tab loads its own list; going back shows the kept one without a request
		strip.getChildAt(1).performClick();
		listShows(list, "shehui");
		int asked = requests("list");
		strip.getChildAt(0).performClick();
		listShows(list, "yaowen");
		assertEquals(19, list.list_adapter.getCount());
		// Going back to the first sub-tab reuses its 19 kept rows and sends no new list request.
		assertEquals(asked, requests("list"));
	}

	@Test
	public void networkDownShowsCachedPagesAndErrorThenPullRefreshes() throws Exception {
		ActivityController<MainActivity> first = startApp();
		galleryLoaded((HomeGalleryFragment) first.get().frag, "1001");
		openTab(first.get(), R.id.main_part2);
		// The first start filled the cache for the gallery and the first list; the next screen
		// starts with the server stopped.
		NewsServer.stop();

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final HomeGalleryFragment home = (HomeGalleryFragment) main.frag;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return home.loading.getVisibility() == View.GONE && ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// The eight cached gallery items stay on screen although the toast reports the error.
		assertEquals(8, home.home_gallery.getAdapter().getCount());

		// the list seen before comes from the cache, with its head row
		final ListFragment<?> list = openTab(main, R.id.main_part2);
		assertEquals("true", ((Listitem) list.list_adapter.getItem(0)).ishead);
		assertEquals(16, list.list_adapter.getCount());
		// a list never loaded stays empty and tells of the error
		ShadowToast.reset();
		list.second_items.getChildAt(1).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// A sub-tab that was never loaded has no cache, so it stays empty and its loading view is
		// hidden.
		assertEquals(0, list.list_adapter.getCount());
		assertEquals(View.GONE, list.loading.getVisibility());

		// back online, pulling the list down loads page 0
		NewsServer.start();
		// A drag of 390 px down from the top of the list triggers pull-to-refresh.
		pullDown(list.listview);
		listShows(list, "shehui");
		// Online again, the second sub-tab loads 5 rows.
		assertEquals(5, list.list_adapter.getCount());
	}

	@Test
	public void homeActivityShowsGalleryAndOpensTabsAndArticles() throws Exception {
		HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		galleryLoaded(homeActivity.gallery, "1001");
		screenshot(homeActivity, "home_activity");
		homeActivity.findViewById(R.id.main_part2).performClick();
		// The tab opens MainActivity, which shows the list for part type 126.
		MainActivity main = next(homeActivity, MainActivity.class).get();
		assertEquals("126", ((ListFragment<?>) main.frag).parttype);
		homeActivity.gallery.home_gallery.performItemClick(null, 2, 2);
		Intent article = shadowOf(homeActivity).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1003", ((Listitem) article.getSerializableExtra("item")).nid);
		// Gallery position 2 opens article 1003 with current_index 2.
		assertEquals(2, article.getIntExtra("current_index", -1));
	}

	@Test
	public void articleCommentsListsTheComments() throws Exception {
		ArticleCommentsActivity comments = Robolectric.buildActivity(ArticleCommentsActivity.class).setup().get();
		// The comment list is the fragment placed in R.id.content.
		final ListFragment<?> list = (ListFragment<?>) comments.fragmentManager.findFragmentById(R.id.content);
		listShows(list, "commentlist");
		assertEquals(3, list.list_adapter.getCount());
		View row = list.list_adapter.getView(0, null, list.listview);
		assertEquals("龙城网友", text(row, R.id.article_comment_title));
		assertEquals("汾河景区越来越漂亮了，周末带孩子去看看。", text(row, R.id.article_comment_des));
		assertEquals("2013-05-06 12:10", text(row, R.id.article_comment_time));
		screenshot(comments, "comments");
	}

	@Test
	public void homePageWithWuInADescriptionShowsOnBothHomeScreens() throws Exception {
		// "无" ("no", "none") is common in news text: item 1011 on the second page has it
		HomeGalleryFragment[] homes = { (HomeGalleryFragment) startApp().get().frag,
				Robolectric.buildActivity(HomeActivity.class).setup().get().gallery };
		for (HomeGalleryFragment home : homes) {
			galleryLoaded(home, "1001");
			overscroll(home, 7, -200);
			home.right.performClick();
			galleryLoaded(home, "1009");
			// The third item of the second page keeps the whole description, through to its last
			// words.
			assertTrue(home.all_items.get(2).des.endsWith("市民无需预约。"));
		}
	}

	@Test
	public void recreatedMainAndCommentScreensShowOneFragment() throws Exception {
		ActivityController<MainActivity> main = startApp();
		galleryLoaded((HomeGalleryFragment) main.get().frag, "1001");
		main.recreate();
		galleryLoaded((HomeGalleryFragment) main.get().frag, "1001");
		// After recreate, the content holds one fragment view, not the restored one plus a new
		// one.
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.content)).getChildCount());

		ActivityController<ArticleCommentsActivity> comments = Robolectric.buildActivity(ArticleCommentsActivity.class).setup();
		listShows((ListFragment<?>) comments.get().fragmentManager.findFragmentById(R.id.content), "commentlist");
		comments.recreate();
		listShows((ListFragment<?>) comments.get().fragmentManager.findFragmentById(R.id.content), "commentlist");
		assertEquals(1, ((ViewGroup) comments.get().findViewById(R.id.content)).getChildCount());
	}

	// ---- helpers ----

	/** Runs the main looper, delayed posts included, until cond holds. */
	static void until(final Callable<Boolean> cond) throws Exception {
		// Each check first runs the looper and moves the clock 50 ms, so delayed work moves on
		// between checks.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				idle(50);
				return cond.call();
			}
		});
	}

	static void galleryLoaded(final HomeGalleryFragment home, final String firstNid) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Checking the first nid tells the pages apart, since every page has the same
				// count.
				return home.home_gallery.getAdapter() != null && home.home_gallery.getAdapter().getCount() > 0
						&& firstNid.equals(home.all_items.get(0).nid) && home.loading.getVisibility() == View.GONE;
			}
		});
	}

	/** Taps a bottom tab and waits until its list (first sub-tab) is shown. */
	static ListFragment<?> openTab(MainActivity main, int tab) throws Exception {
		main.findViewById(tab).performClick();
		final ListFragment<?> list = (ListFragment<?>) main.frag;
		// The tabs must create the test's TestListFragment for the list fields used below.
		assertTrue(list instanceof TestListFragment);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.list_adapter != null && list.list_adapter.getCount() > 0 && list.loading.getVisibility() == View.GONE;
			}
		});
		return list;
	}

	static void listShows(final ListFragment<?> list, final String sa) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The last row's cid must match the sub-tab too, so rows left over from the
				// previous sub-tab do not count.
				return sa.equals(list.oldtype) && list.list_adapter != null && list.list_adapter.getCount() > 0
						&& list.loading.getVisibility() == View.GONE && sa.equals(((Listitem) list.list_adapter.getItem(list.list_adapter.getCount() - 1)).cid);
			}
		});
	}

	/** Selects the item, then drags dx across the gallery, as a finger past its end would. */
	static void overscroll(HomeGalleryFragment home, int position, int dx) throws Exception {
		// Selects the item and runs the looper so the gallery lays it out before the drag starts
		// at x = 160.
		home.home_gallery.setSelection(position);
		idle(0);
		drag(home.home_gallery, 160, 100, 160 + dx, 100);
	}

	static void pullDown(ListView lv) {
		drag(lv, 100, 10, 100, 400);
	}

	/**
	 * Sends down, a move to the midpoint, a move to the end and up, 50 ms apart with one shared
	 * down time, then runs what they posted.
	 */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
		idle(0);
	}

	@Test
	public void loadMoreAddsACachedPageOnceEndsAtAnEmptyPageAndRetriesAfterAnError() throws Exception {
		// every list has 30 rows: two full pages, then an empty one
		NewsServer.start().action(NewsServer.NEWS + "/api_v2.php", "list", r -> {
			JSONArray page = new JSONArray();
			for (int i = r.getInt("offset", 0); i < Math.min(r.getInt("offset", 0) + r.getInt("count", 15), 30); i++)
				page.put(new JSONObject().put("id", String.valueOf(3000 + i)).put("title", "第" + i + "条"));
			return NewsServer.Reply.json(new JSONObject().put("list", page));
		});
		final ListFragment<?> list = openTab(startApp().get(), R.id.main_part2);
		// This reply has no head row, so the first page is exactly 15 rows.
		assertEquals(15, list.list_adapter.getCount());
		list.footer_info.performClick();
		until(() -> list.list_adapter.getCount() == 30);
		list.footer_info.performClick();
		// The empty third page removes the footer.
		until(() -> list.listview.getFooterViewsCount() == 0);

		// offline, both pages come from the cache, the second one once
		NewsServer.stop();
		final ListFragment<?> cached = openTab(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.main_part2);
		cached.footer_info.performClick();
		// Offline, the footer loads page 2 from the cache; idle(0) then runs any second post, and
		// 30 rows show that the page was added once.
		until(() -> cached.page == 2);
		idle(0);
		assertEquals(30, cached.list_adapter.getCount());
		// the third page fails; back online, a tap on the footer asks for it again
		cached.footer_info.performClick();
		// The third page was never cached, so this load fails and the footer's progress bar is
		// hidden again.
		until(() -> cached.footer_pb.getVisibility() == View.GONE);
		NewsServer.start();
		final int asked = requests("list");
		cached.footer_info.performClick();
		// Back online, another footer tap sends a new list request.
		until(() -> requests("list") > asked);
	}

	@Test
	public void homeGalleryUnreadableReplyEndsTheLoading() throws Exception {
		// The home action answers with HTML instead of JSON, so the gallery cannot read the reply.
		NewsServer.start().action(NewsServer.NEWS + "/api_v2.php", "home", r -> NewsServer.Reply.text(200, "<html>503</html>"));
		try {
			HomeGalleryFragment home = (HomeGalleryFragment) startApp().get().frag;
			until(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
			// The unreadable reply is reported like an empty page, and the loading view is hidden.
			assertEquals(View.GONE, home.loading.getVisibility());
		} finally {
			// Stops the server with the custom handler even when an assertion fails.
			NewsServer.stop();
		}
	}

}
