/*
 * Tests the app's side features against NewsServer and ExtrasApi: the version check dialog, push
 * alarms and their notifications, app-time upload, the last known location, and the pop-up, fixed
 * and list-row ads. Each test starts the app through AppHost, drives Robolectric shadows such as
 * alarms, dialogs, notifications and WebView clients, then checks what the app stored or asked
 * NewsServer for. The shadow WebView loads nothing, so playAdPage fetches each ad page itself and
 * feeds its title and page end to the app's clients in browser order. startedService empties the
 * application's started-service queue, so each service intent must be taken before a later call
 * consumes it.
 */
package com.renranix.taiyuannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.push.PushService;
import com.renranix.taiyuannews.ui.ArticleActivity;
import com.renranix.taiyuannews.ui.MainActivity;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ExtrasApi;
import standin.NewsServer;

/** Version check, push, app-time statistics, location and ads, against the server stand-in. */
public class ExtrasTest extends AppHost {
	/**
	 * The Robolectric application; it gives the alarm, notification and location services and
	 * records every service the app starts.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void versionCheckOffersOnlyANewerVersion() throws Exception {
		startApp();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return NewsServer.versionChecks().size() == 1;
			}
		});
		// Gives the check's worker thread time to post a reply, so the null check below does not
		// pass only because the reply is still on its way.
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		NewsServer.setLatestVersion("1.0.1");
		// A fresh activity runs the check again, now against the newer version set just above.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("太原新闻有新版本了，是否现在更新？", shadowOf(d).getMessage().toString());
		screenshot(main, "version_dialog", d.getWindow().getDecorView());
		// The positive button must start a browser view of the apk address.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.cms.example/app.apk", browser.getDataString());
	}

	@Test
	public void forcedUpdateOffersNoCancelAndBackingOutClosesTheScreen() throws Exception {
		NewsServer.setLatestVersion("1.0.1");
		NewsServer.setForce(true);
		MainActivity main = startApp().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A forced update hides the cancel button rather than removing it, so the user can only
		// update or back out.
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(main.isFinishing());
		d.onBackPressed();
		idle(0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushAlarmNotifiesNewNewsOnceAndOpensTheArticle() throws Exception {
		startApp();
		// Built with the intent the app itself used, so the service gets the same extras as on a
		// device.
		Robolectric.buildService(PushService.class, startedService(PushService.class)).create();
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The push alarm repeats every 150 × 60 × 1000 = 9,000,000 ms, which is 150 minutes.
		assertEquals(150 * 60 * 1000L, alarm.interval);
		// Firing the alarm's PendingIntent makes the service fetch and notify, as the alarm would.
		alarm.operation.send();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 2;
			}
		});
		// After the reply, the stored end time is the one that the next request must send.
		assertEquals("1367807000000", PerfHelper.getStringData("send_endtime"));
		Notification n = null;
		// Picks the notification for article 2001 by its title; if none matches, n stays null and
		// the next lines throw.
		for (Notification each : shadowOf(nm).getAllNotifications()) {
			if ("全市一季度经济运行平稳".equals(each.extras.getString(Notification.EXTRA_TITLE)))
				n = each;
		}
		// Tapping it opens that article.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ArticleActivity.class.getName(), tap.getComponent().getClassName());
		final ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, tap).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				String url = shadowOf(article.wv).getLastLoadedUrl();
				// from the server, or from the page cache when an earlier test stored it
				return url != null && (url.contains("nid=2001&") || url.contains("/2001.html"));
			}
		});

		// The next alarm asks only for news after the stored time: nothing new.
		alarm.operation.send();
		// The second firing must reach NewsServer as the second push request before its outcome is
		// checked.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pushRequests().size() == 2;
			}
		});
		settle();
		assertTrue(pushRequests().get(1).contains("endtime=1367807000000"));
		// The reply holds nothing after the stored time, so no third notification appears.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void finishedAppTimeRowsAreUploadedAndDropped() throws Exception {
		ActivityController<MainActivity> first = startApp();
		// The home's first article is opened so that the session leaves an article row next to the
		// app row.
		Intent open = openFromHome(first.get(), 0);
		// Destroying both screens closes their time rows, so they count as finished.
		Robolectric.buildActivity(ArticleActivity.class, open).setup().pause().stop().destroy();
		first.pause().stop().destroy();

		// The next start uploads the two finished rows and keeps its own running one.
		startApp();
		Robolectric.buildService(AppTimeStatisticsService.class, startedService(AppTimeStatisticsService.class))
				.create().startCommand(0, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows uploaded and one left in the table, which is the new start's own
				// running row.
				return ExtrasApi.apptimeRows().size() == 2 && DBHelper.getDBHelper().counts("apptime", null) == 1;
			}
		});
		JSONObject app = (JSONObject) ExtrasApi.apptimeRows().get(0);
		JSONObject art = (JSONObject) ExtrasApi.apptimeRows().get(1);
		assertEquals("app", app.get("type"));
		assertEquals("article", art.get("type"));
		// The article row's aid is the nid of the item that was opened.
		assertEquals(((Listitem) open.getSerializableExtra("item")).nid, art.get("aid"));
	}

	@Test
	public void serverDownShowsNoDialogNoNotificationAndKeepsRows() throws Exception {
		// A full start and stop leaves finished app-time rows to upload and records the
		// PushService start.
		startApp().pause().stop().destroy();
		// Taken now because the later startedService call would drain this intent from the queue.
		Intent push = startedService(PushService.class);
		NewsServer.stop();
		NewsServer.setLatestVersion("1.0.1");
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildService(AppTimeStatisticsService.class, startedService(AppTimeStatisticsService.class))
				.create().startCommand(0, 1);
		Robolectric.buildService(PushService.class, push).create();
		// The push alarm fires with no server answering.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A failed request must post no notification.
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertEquals("0000000000000", PerfHelper.getStringData("send_endtime"));
		// The upload failed, so both rows are kept for the next try.
		assertEquals(2, DBHelper.getDBHelper().counts("apptime", null));
	}

	@Test
	public void lastKnownLocationGoesToPref() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(37.87);
		loc.setLongitude(112.55);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		startApp();
		// The stored location is "latitude,longitude", with the values as set, so 37.87 and 112.55
		// give "37.87,112.55".
		assertEquals("37.87,112.55", PerfHelper.getStringData("p_location"));
	}

	@Test
	public void mainPopUpAdSlidesInHidesAndComesOnceADay() throws Exception {
		MainActivity main = startApp().get();
		// The pop-up ad is loaded after a delay, so the clock is advanced 2 s first.
		idle(2000);
		final WebView wv = (WebView) main.findViewById(R.id.adwebview);
		// On the main screen the pop-up asks for type 2 at position 2.
		assertTrue(shadowOf(wv).getLastLoadedUrl().contains("&type=2&pos=2"));
		playAdPage(wv);
		assertEquals(View.VISIBLE, wv.getVisibility());
		// The height comes from the ad page's title data.
		assertEquals(120, wv.getLayoutParams().height);
		assertEquals(-100f, slideStart(wv), 0.01f); // show 1: from the left
		screenshot(main, "popup_ad");
		// The ad hides by itself once its display time is over.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return wv.getVisibility() == View.GONE;
			}
		});
		// show 3: from the top, sliding in and out over 1000 ms like the other sides
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "[{\"adid\":\"5\",\"type\":\"2\",\"height\":\"120\",\"show\":\"3\",\"times\":\"500\"}]");
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(1000, wv.getAnimation().getDuration());
		// the hide runs task by task: a whole idle() may end the out animation before it is read
		long end = System.currentTimeMillis() + 15000;
		// Waits at most 15 s of real time; it sleeps while the looper is idle so the real-time
		// delays can pass.
		while (wv.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertEquals(View.GONE, wv.getVisibility());
		// The out animation attached at hide time also lasts 1000 ms.
		assertEquals(1000, wv.getAnimation().getDuration());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(2000);
		// A second start on the same day asks for no pop-up ad at all.
		assertNull(shadowOf((WebView) again.findViewById(R.id.adwebview)).getLastLoadedUrl());
	}

	@Test
	public void articlePageShowsPopUpAndFixedAd() throws Exception {
		final ArticleActivity article = openArticle(startApp().get());
		WebView pop = (WebView) article.findViewById(R.id.adwebview);
		WebView fixed = (WebView) article.findViewById(R.id.adfiexdview);
		// The article screen asks for the pop-up as type 2, position 3, and the fixed ad as type
		// 1, position 4.
		assertTrue(shadowOf(pop).getLastLoadedUrl().contains("&type=2&pos=3"));
		assertTrue(shadowOf(fixed).getLastLoadedUrl().contains("&type=1&pos=4"));
		playAdPage(pop);
		String page = playAdPage(fixed);
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals(100f, slideStart(pop), 0.01f); // show 2: from the right
		assertEquals(View.VISIBLE, fixed.getVisibility());

		// A tap on the ad's link is handled by the app, which hides the whole ad area and opens
		// the click address in a browser.
		shadowOf(fixed).getWebViewClient().shouldOverrideUrlLoading(fixed, link(page));
		assertEquals(View.GONE, article.findViewById(R.id.adcontent).getVisibility());
		assertEquals("http://adms.ads.example/click.php?adid=1", shadowOf(article).getNextStartedActivity().getDataString());
	}

	@Test
	public void newsListAdRowOpensBrowserAndGoesAway() throws Exception {
		MainActivity main = startApp().get();
		// Must be called before the list opens, since the ad row's WebView is inflated off screen
		// and cannot be found by id.
		final List<WebView> made = captureWebViews(main);
		ListFragment<?> list = openNewsList(main, made);
		WebView wv = made.get(made.size() - 1);
		int rows = list.list_adapter.getCount();
		String page = playAdPage(wv);
		// The ad becomes one extra row at position 1, just after the head row.
		assertEquals(rows + 1, list.list_adapter.getCount());
		assertEquals("true", ((Listitem) list.list_adapter.getItem(1)).isad);

		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link(page));
		// A tap on the ad row removes it again and opens its click address.
		assertEquals(rows, list.list_adapter.getCount());
		assertEquals("http://adms.ads.example/click.php?adid=2", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void errorTitleShowsNoAd() throws Exception {
		// ExtrasApi now answers ad requests with an error title, which must leave every ad hidden.
		ExtrasApi.setNoAds(true);
		MainActivity main = startApp().get();
		final List<WebView> made = captureWebViews(main);
		idle(2000);
		WebView pop = (WebView) main.findViewById(R.id.adwebview);
		playAdPage(pop);
		assertEquals(View.GONE, pop.getVisibility());

		ListFragment<?> list = openNewsList(main, made);
		int rows = list.list_adapter.getCount();
		playAdPage(made.get(made.size() - 1));
		// No ad row is added to the list.
		assertEquals(rows, list.list_adapter.getCount());
	}

	@Test
	public void adRequestsSendTheLocationOfTheLatestStart() throws Exception {
		placePhoneAt(37.87, 112.55);
		MainActivity main = startApp().get();
		idle(2000);
		// The gps parameter holds the coordinates read at start as "latitude,longitude".
		assertTrue(shadowOf((WebView) main.findViewById(R.id.adwebview)).getLastLoadedUrl().contains("gps=37.87,112.55"));
		// started again elsewhere, the article's pop-up ad asks with the new place
		placePhoneAt(37.73, 112.48);
		// Only a new start reads the location again, so the article's request carries the newer
		// place.
		final ArticleActivity article = openArticle(startApp().get());
		assertTrue(shadowOf((WebView) article.findViewById(R.id.adwebview)).getLastLoadedUrl().contains("gps=37.73,112.48"));
	}

	/** Opens the home's first article and lets its page finish loading, which asks for its ads. */
	static ArticleActivity openArticle(MainActivity main) throws Exception {
		// Waits for the article page to be asked for, then calls onPageFinished by hand, because
		// the shadow WebView never calls its client itself.
		final ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, openFromHome(main, 0)).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(article.wv).getLastLoadedUrl() != null;
			}
		});
		shadowOf(article.wv).getWebViewClient().onPageFinished(article.wv, shadowOf(article.wv).getLastLoadedUrl());
		return article;
	}

	void placePhoneAt(double lat, double lng) {
		// Grants both location permissions first; without them the app cannot read the last known
		// location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	/** Opens the second tab and waits for its list and the ad row's WebView. */
	static ListFragment<?> openNewsList(MainActivity main, final List<WebView> made) throws Exception {
		// The second tab holds the news list with an ad row.
		main.findViewById(R.id.main_part2).performClick();
		// Lets the fragment switch and its delayed load run before the wait below.
		idle(1000);
		final ListFragment<?> list = (ListFragment<?>) main.frag;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Also waits for at least one captured WebView, the last of which is the ad row's.
				return list.list_adapter != null && !made.isEmpty();
			}
		});
		return list;
	}

	/** The browser's part: fetches the ad page the WebView asked for and reports its title and end. */
	static String playAdPage(WebView wv) throws Exception {
		// fetch reads the page the app asked for from the server, so its title is the reply the
		// app would see.
		String url = shadowOf(wv).getLastLoadedUrl();
		String page = fetch(url);
		// Takes the text between the title tags; the 7 is the length of "<title>".
		String title = page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
		// The title goes to the app before the page end, in the order a browser reports them.
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		return page;
	}

	static String link(String page) {
		// The 6 skips `href="`, and the link ends at the next double quote.
		int from = page.indexOf("href=\"") + 6;
		return page.substring(from, page.indexOf('"', from));
	}

	/** Where a slide-in starts, for a 100 px wide view: -100 from the left, 100 from the right. */
	static float slideStart(View v) {
		// Gives the animation 100 × 100 sizes for the view and its parent, so relative offsets
		// become pixels, then reads its matrix at time 0.
		Animation a = v.getAnimation();
		a.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		a.getTransformation(0, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// Index 2 of the 3 × 3 matrix is the x translation, so a slide from one full width left
		// gives -100.
		return m[2];
	}

	/**
	 * Keeps the WebViews the activity's inflater makes (the list's ad view is made off screen).
	 * FragmentActivity has set its factory already; ours is merged in front of it.
	 */
	static List<WebView> captureWebViews(MainActivity main) throws Exception {
		final List<WebView> made = new ArrayList<WebView>();
		LayoutInflater inflater = LayoutInflater.from(main);
		// setFactory2 throws IllegalStateException once a factory has been set; clearing
		// mFactorySet lets a second factory be set, merged with the one already there.
		Field set = LayoutInflater.class.getDeclaredField("mFactorySet");
		set.setAccessible(true);
		set.setBoolean(inflater, false);
		inflater.setFactory2(new LayoutInflater.Factory2() {
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				return onCreateView(name, context, attrs);
			}

			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// Returning null hands every other tag on to the next factory and the inflater's
				// own creation.
				if (!"WebView".equals(name))
					return null;
				WebView wv = new WebView(context, attrs);
				made.add(wv);
				return wv;
			}
		});
		return made;
	}

	/** The intent the app last used to start service c. */
	Intent startedService(Class<?> c) {
		// Drains the whole started-service queue and keeps the last intent for class c, so a later
		// call sees only services started afterwards.
		Intent i, last = null;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (c.getName().equals(i.getComponent().getClassName()))
				last = i;
		}
		assertNotNull(c + " was not started", last);
		return last;
	}

	static List<String> pushRequests() {
		List<String> push = new ArrayList<String>();
		for (String r : NewsServer.requests()) {
			// Keeps only push requests, in the order NewsServer received them.
			if (r.startsWith("push.cms.example/api_v2.php?action=push"))
				push.add(r);
		}
		return push;
	}

	/** Gives worker threads that get no answer time to fail, then runs what they posted. */
	static void settle() throws Exception {
		// One second of real time lets worker threads whose connections fail give up before their
		// posts are run.
		Thread.sleep(1000);
		idle(0);
	}
}
