/*
 * Drives the picture tab, the album screen and a home-gallery picture through Robolectric,
 * checking what the app shows and what it asks of NewsServer, whose recorded requests and stop and
 * start the tests rely on. Most tests run the same chain: openPictureTab starts the app and fills
 * the shared fields main and list, tap clicks the view tagged with a chosen PicItem and returns
 * the intent it started, and openAlbum builds ImageDetailActivity from that intent. Background
 * loads land later, so every check that depends on one waits through waitUntil or idle, inherited
 * from AppHost, before asserting.
 */
package com.renranix.taiyuannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;
import com.ellavel.fragment.ListFragment;
import com.ellavel.ui.AbsImageDetailActivity;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.renranix.taiyuannews.ui.ImageDetailActivity;
import com.renranix.taiyuannews.ui.MainActivity;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.cache.DBHelper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.NewsServer;

/** The picture tab, the album screen and a picture item of the home gallery. */
public class PictureTest extends AppHost {
	/**
	 * Set by the latest startApp; tap reads the next activity this started, so tap only works
	 * after openPictureTab.
	 */
	MainActivity main;
	/**
	 * Filled inside openPictureTab's wait; each adapter row is a Pictorial whose piclist holds the
	 * PicItems drawn in that row.
	 */
	ListFragment<Pictorial> list;

	@Test
	public void pictureTabShowsTwoPerRowLoadsMoreAndOpensAnAlbum() throws Exception {
		openPictureTab();
		// The first page asks for 12 pictures, and 12 pictures at two per row give these 6 rows.
		assertEquals(6, list.list_adapter.getCount());
		assertEquals("双塔春色", ((Pictorial) list.list_adapter.getItem(1)).piclist.get(0).title);
		assertTrue(NewsServer.requests().contains("news.cms.example/api_v2.php?action=draw_list&sa=shijue&offset=0&count=12"));
		screenshot(main, "picture_list");

		// The footer loads the next page at offset 12; one more row means that page added at most
		// two pictures.
		list.footer_info.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.list_adapter.getCount() == 7;
			}
		});
		assertTrue(NewsServer.requests().contains("news.cms.example/api_v2.php?action=draw_list&sa=shijue&offset=12&count=12"));
		// The footer is taken off once that short page has arrived, so no further page can be
		// asked for.
		assertEquals(0, list.listview.getFooterViewsCount());

		Intent album = tap("4002");
		// 14 is seven rows of two pictures: the whole loaded list goes to the album screen through
		// this static, and next and previous later step through it.
		assertEquals(14, ShareApplication.draw_items.size());
		assertEquals("4002", ((PicItem) album.getSerializableExtra("content")).nid);
		// Index 1 in that 14-entry list is 4002's place; extra_image 0 opens the album on its
		// first picture.
		assertEquals(1, album.getIntExtra("current_index", -1));
		assertEquals(0, album.getIntExtra("extra_image", -1));
		assertEquals(ImageDetailActivity.class.getName(), album.getComponent().getClassName());
	}

	@Test
	public void albumPagesTogglesBarsAndOpensItsDescription() throws Exception {
		openPictureTab();
		final ImageDetailActivity d = openAlbum(tap("4002"));
		assertTrue(NewsServer.requests().contains("news.cms.example/api_v2.php?action=draw_content&nid=4002&offset=0&count=100"));
		// The title carries the page and the total in brackets, and itemindex repeats them.
		assertEquals("迎泽大街夜色(1/2)", d.des_title.getText().toString());
		assertEquals("1/2", d.itemindex.getText().toString());
		// Waits for the bitmap so the screenshot shows a drawn picture.
		waitForPicture(d);
		screenshot(d, "album");

		// Paging updates the title and description without any wait, so these reads follow right
		// away.
		d.mPager.setCurrentItem(1);
		assertEquals("迎泽大街夜色(2/2)", d.des_title.getText().toString());
		assertEquals("华灯初上的迎泽大街，另一个角度。", d.des_content.getText().toString());

		// One double tap hides both bars and a second brings them back; idle lets the hiding
		// settle before the screenshot.
		doubleTap(d.mPager);
		assertEquals(View.INVISIBLE, d.top.getVisibility());
		assertEquals(View.INVISIBLE, d.bottom_bar.getVisibility());
		idle(1000);
		screenshot(d, "album_without_bars");
		doubleTap(d.mPager);
		assertEquals(View.VISIBLE, d.top.getVisibility());
		assertEquals(View.VISIBLE, d.bottom_bar.getVisibility());

		// The same button opens and closes the description drawer; each idle lets the drawer
		// finish moving before isOpened is read.
		d.showdes_image.performClick();
		idle(1000);
		assertTrue(d.drawdes.isOpened());
		screenshot(d, "album_description");
		d.showdes_image.performClick();
		idle(1000);
		assertFalse(d.drawdes.isOpened());
	}

	@Test
	public void downloadSavesTheShownPictureOnce() throws Exception {
		openPictureTab();
		final ImageDetailActivity d = openAlbum(tap("4002"));
		waitForPicture(d);
		// The expected name is the shown picture's icon path with each slash turned into an
		// underscore.
		final File saved = new File(FileUtils.sdPath + "download/_images_p02.png");
		// Deleting first makes the first click really save rather than report that the file
		// already exists.
		saved.delete();
		d.findViewById(R.id.draw_download).performClick();
		// Runs posted work so the progress dialog is up before it is checked.
		idle(0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitForToast(R.string.draw_load_imagesuccess);
		assertTrue(saved.length() > 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The file now exists, so the second click only toasts and saves nothing again.
		d.findViewById(R.id.draw_download).performClick();
		waitForToast(R.string.has_saved_local);
	}

	@Test
	public void downloadOfAPictureNotLoadedYetAsksToWait() throws Exception {
		openPictureTab();
		ImageDetailActivity d = openAlbum(tap("4006"));
		// The network drops before the third picture (never shown yet) is fetched.
		NewsServer.stop();
		d.mPager.setCurrentItem(2);
		idle(0);
		// current_image already points at the third picture although its bitmap was never fetched.
		assertEquals("/images/a05.png", d.current_image.icon);
		d.findViewById(R.id.draw_download).performClick();
		waitForToast(R.string.draw_load_toast);
		// No progress dialog at all: the download is refused before it starts.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void shareOffersTheWeiboListAndOpensTheShareScreen() throws Exception {
		openPictureTab();
		ImageDetailActivity d = openAlbum(tap("4002"));
		d.findViewById(R.id.draw_forward).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新浪微博", shadowOf(dialog).getItems()[0].toString());
		// The first entry of the share list leads to WeibofenxiangActivity with the album's id,
		// icon and title.
		shadowOf(dialog).clickOnItem(0);
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals(WeibofenxiangActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("sina", share.getStringExtra("sname"));
		assertEquals("4002", share.getStringExtra("aid"));
		assertEquals("/images/p02.png", share.getStringExtra("shareURL"));
		assertEquals("迎泽大街夜色", share.getStringExtra("title"));
	}

	@Test
	public void favouriteAddsAndRemovesTheAlbum() throws Exception {
		openPictureTab();
		ImageDetailActivity d = openAlbum(tap("4002"));
		d.favorite_image.performClick();
		// The row is in the table right after the click, so adding a favourite writes without any
		// wait.
		PicItem fav = (PicItem) DBHelper.getDBHelper().select_Obj_1("listitempicfa", PicItem.class, "nid='4002'");
		assertEquals("迎泽大街夜色", fav.title);
		waitForToast(R.string.collect_success);
		d.favorite_image.performClick();
		assertNull(DBHelper.getDBHelper().select_Obj_1("listitempicfa", PicItem.class, "nid='4002'"));
		waitForToast(R.string.cancel_collect);
	}

	@Test
	public void nextAndPreviousStepThroughTheListsAlbums() throws Exception {
		openPictureTab();
		ImageDetailActivity d = openAlbum(tap("4002"));
		// Next and previous move through ShareApplication.draw_items, the list the tab passed on.
		d.next_draw.performClick();
		waitForAlbum(d, "双塔春色(1/2)");
		d.previous_draw.performClick();
		waitForAlbum(d, "迎泽大街夜色(1/2)");
		// The album seen before comes from listitempicitem, not from the server again.
		assertEquals(1, Collections.frequency(NewsServer.requests(), "news.cms.example/api_v2.php?action=draw_content&nid=4002&offset=0&count=100"));
		d.previous_draw.performClick();
		waitForAlbum(d, "汾河晨光(1/2)");
		d.previous_draw.performClick();
		waitForToast(R.string.no_more_data);
		// At index 0, previous only toasts and the screen stays on the first album.
		assertEquals("4001", d.current_item.nid);
	}

	@Test
	public void homeGalleryPictureOpensItsAlbumWithoutStepping() throws Exception {
		main = startApp().get();
		ImageDetailActivity d = openAlbum(openFromHome(main, 4));
		assertEquals("1005", d.current_item.nid);
		assertEquals("五一假期龙潭公园游人如织(1/2)", d.des_title.getText().toString());
		// Opened from the home gallery, the album has no list to step through, so both step
		// buttons are disabled.
		assertFalse(d.next_draw.isClickable());
		assertFalse(d.previous_draw.isClickable());
	}

	@Test
	public void albumTheServerLacksSaysNoDataAndNoNetworkOffersReload() throws Exception {
		openPictureTab();
		// The server has no content for 4004: the screen toasts and still hides its loading view.
		ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, tap("4004")).setup().get();
		waitForToast(R.string.no_data);
		assertEquals(View.GONE, d.load.getVisibility());

		NewsServer.stop();
		final ImageDetailActivity d2 = Robolectric.buildActivity(ImageDetailActivity.class, tap("4003")).setup().get();
		waitForToast(R.string.network_connection_exception);
		// With the network down the loading text turns into a reload label, and clicking it after
		// start fetches the album.
		final View reload = d2.findViewById(R.id.loading_text);
		assertEquals(str(R.string.loadAgain), ((TextView) reload).getText().toString());
		NewsServer.start();
		reload.performClick();
		waitForAlbum(d2, "双塔春色(1/2)");
	}

	// helpers

	@SuppressWarnings("unchecked")
	void openPictureTab() throws Exception {
		// main_part4 opens the picture tab; the wait reads main.frag again on each poll until the
		// fragment has an adapter and drawn rows.
		main = startApp().get();
		main.findViewById(R.id.main_part4).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				list = (ListFragment<Pictorial>) main.frag;
				return list.list_adapter != null && list.listview.getChildCount() > 0;
			}
		});
	}

	/** Taps the picture of that album in the list; the intent it starts. */
	Intent tap(String nid) {
		// Rows are searched in order and the first picture with that nid wins; only pages loaded
		// so far can be found, or the AssertionError is thrown.
		for (Object row : list.list_adapter.datas) {
			for (PicItem p : ((Pictorial) row).piclist) {
				if (nid.equals(p.nid)) {
					// Each picture view is tagged with its PicItem, so the tag finds the exact
					// view to click.
					list.listview.findViewWithTag(p).performClick();
					return shadowOf(main).getNextStartedActivity();
				}
			}
		}
		throw new AssertionError("no picture " + nid);
	}

	static ImageDetailActivity openAlbum(Intent intent) throws Exception {
		// setup runs create, start and resume; the wait then ends once the album content has
		// arrived and the pager has an adapter.
		final ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return d.load.getVisibility() == View.GONE && d.mPager != null && d.mPager.getAdapter() != null;
			}
		});
		return d;
	}

	static void waitForAlbum(final ImageDetailActivity d, final String title) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The title includes the page suffix, so this also checks which page is shown.
				return d.load.getVisibility() == View.GONE && title.equals(d.des_title.getText().toString());
			}
		});
	}

	static void waitForPicture(final ImageDetailActivity d) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The cache key is Urls.main followed by the shown picture's icon path; idle then
				// lets the view draw the bitmap.
				return AbsImageDetailActivity.mImageWorker.getImageCache().getBitmapFromMemCache(Urls.main + d.current_image.icon) != null;
			}
		});
		idle(0);
	}

	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			// Event times run t, t+75, t+150 and t+225: each tap lasts 75 ms and the second down
			// comes 75 ms after the first up, and the second pair's down time is t+150.
			MotionEvent e = MotionEvent.obtain(t + (i / 2) * 150, t + i * 75, actions[i], 100, 100, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void albumOpensAtItsStartingPictureAndSurvivesRecreation() throws Exception {
		openPictureTab();
		// EXTRA_IMAGE 1 opens the album on its second picture rather than the first.
		Intent album = tap("4002").putExtra(AbsImageDetailActivity.EXTRA_IMAGE, 1);
		ActivityController<ImageDetailActivity> c = Robolectric.buildActivity(ImageDetailActivity.class, album).setup();
		final ImageDetailActivity d = c.get();
		waitForAlbum(d, "迎泽大街夜色(2/2)");
		assertEquals("2/2", d.itemindex.getText().toString());
		assertEquals("/images/a02.png", d.current_image.icon);

		// The recreated activity must come back on the same page and still let the pager move.
		c.recreate();
		final ImageDetailActivity r = c.get();
		waitForAlbum(r, "迎泽大街夜色(2/2)");
		r.mPager.setCurrentItem(0);
		assertEquals("1/2", r.itemindex.getText().toString());
	}
}
