/*
 * Each test either starts the app through AppHost.startApp or builds InitActivity itself. It then
 * reads what the splash left behind: the registrations and requests NewsServer logged, the
 * set_user preference and the part_list table. Results that arrive after the activity is created
 * are polled with waitUntil. NewsServer.stop and NewsServer.route change what the next start
 * meets, so a test sets them before starting.
 */
package com.renranix.taiyuannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ellavel.entity.part;
import com.ellavel.fragment.HomeGalleryFragment;
import com.renranix.taiyuannews.ui.InitActivity;
import com.renranix.taiyuannews.ui.MainActivity;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

/** The start: the splash registers, loads the columns and leads to the main screen's home items. */
public class StartTest extends AppHost {
	@Test
	public void firstRunRegistersLoadsColumnsAndShowsHomeItems() throws Exception {
		final MainActivity main = startApp().get();
		// Exactly one registration must reach NewsServer, and the uid it carried must be the one
		// kept in preferences, since later requests and bind urls are built from set_user.
		assertEquals(1, NewsServer.registrationCount());
		assertEquals(NewsServer.registrations().get(0).get("uid"), PerfHelper.getStringData("set_user"));
		List<part> parts = DBHelper.getDBHelper().select("part_list", part.class, "part_type='87'", 0, 50);
		assertEquals("文化", parts.get(0).part_name);
		assertFalse(DBHelper.getDBHelper().select("part_list", part.class, "part_type='126'", 0, 50).isEmpty());
		final HomeGalleryFragment home = (HomeGalleryFragment) main.frag;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.home_gallery.getAdapter() != null;
			}
		});
		// Eight gallery entries match the count=8 of the home request the fragment sent, checked
		// on the next line.
		assertEquals(8, home.home_gallery.getAdapter().getCount());
		assertTrue(NewsServer.requests().contains("news.cms.example/api_v2.php?action=home&offset=0&count=8"));
	}

	@Test
	public void unreachableServerShowsNetworkErrorAndClosesSplash() throws Exception {
		// With NewsServer down before the splash exists, registration fails. The splash must
		// toast, finish and start nothing, and it must leave no stored user behind.
		NewsServer.stop();
		final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return init.isFinishing();
			}
		});
		assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(init).getNextStartedActivity());
		assertEquals("", PerfHelper.getStringData("set_user"));
	}

	@Test
	public void aColumnFileThatFailedIsFetchedAgainOnTheNextStart() throws Exception {
		// A 500 for class.txt on the first start leaves part_type 87 without rows. The second
		// start must ask for the file again rather than treat it as loaded.
		NewsServer.start().route(NewsServer.NEWS + "/class.txt", r -> NewsServer.Reply.text(500, "down"));
		startApp();
		assertTrue(DBHelper.getDBHelper().select("part_list", part.class, "part_type='87'", 0, 50).isEmpty());
		// a new stand-in serves the file again
		NewsServer.stop();
		startApp();
		List<part> parts = DBHelper.getDBHelper().select("part_list", part.class, "part_type='87'", 0, 50);
		assertEquals("文化", parts.get(0).part_name);
	}
}
