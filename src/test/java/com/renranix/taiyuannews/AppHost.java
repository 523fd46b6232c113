/*
 * Base class for Robolectric tests that drive the real activities against the local NewsServer.
 * Each test starts with the server running and reset, and leaves it running afterwards. waitUntil
 * alternates main-looper idling with short sleeps, so results posted by worker threads get run.
 * The other helpers open screens from the intents the app built, read back views, toasts and
 * server requests, and save screenshots.
 */
package com.renranix.taiyuannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.fragment.HomeGalleryFragment;
import com.renranix.taiyuannews.ui.InitActivity;
import com.renranix.taiyuannews.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

/**
 * Runs the app in Robolectric the way a user starts it, against the server stand-in: the base of
 * the test classes, with the helpers they share.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Before
	public void startServer() {
		NewsServer.start();
		NewsServer.reset();
	}

	/** A test that stopped the stand-in leaves it running again for the next. */
	@After
	public void restartServer() {
		NewsServer.start();
	}

	/** Lets worker threads finish and runs what they post to the main looper, until cond holds. */
	public static void waitUntil(Callable<Boolean> cond) throws Exception {
		// A deadline 15 s from now; worker threads run in real time, so the wait is measured by
		// the wall clock, not by looper time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything already posted to the main looper, including results that workers
			// posted since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			// Checked after cond, so a condition that becomes true on the last pass still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Moves the main looper's clock ms on and runs what is due (0: only what is due now). */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts InitActivity, saves its screenshot "init" and follows it to the main screen. */
	public static ActivityController<MainActivity> startApp() throws Exception {
		NewsServer.start();
		// setup() takes the activity through create, start and resume, so InitActivity begins its
		// startup work here.
		final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(init).getNextStartedActivity();
				// Both must hold: the next intent has been recorded and InitActivity has finished
				// itself.
				return next[0] != null && init.isFinishing();
			}
		});
		screenshot(init, "init");
		// Built from the intent InitActivity sent, so MainActivity gets the same extras.
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
	}

	/** How many requests for the action the stand-in has had. */
	static int requests(String action) {
		// Matches by substring, so the count also includes any longer action name that begins with
		// this one.
		return (int) NewsServer.requests().stream().filter(r -> r.contains("action=" + action)).count();
	}

	/** Starts the activity "from" asked for last, with the intent it built. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Checks the target class first, so a wrong screen fails with a clear message instead of
		// building an activity from the wrong intent.
		return Robolectric.buildActivity(c, i).setup();
	}

	/** Taps the home gallery item at position, once it shows, and returns the intent that opens it. */
	static Intent openFromHome(MainActivity main, int position) throws Exception {
		final HomeGalleryFragment home = (HomeGalleryFragment) main.frag;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.home_gallery.getAdapter() != null;
			}
		});
		// A null view is passed; the click listener gets only the position and id.
		home.home_gallery.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The resource the image was made from. */
	static int icon(ImageView v) {
		// Compares icons by resource id, not by pixels.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The latest toast, once what is due on the main looper has run. */
	static String toast() {
		// idle(0) first shows toasts that were posted to the main looper but have not run yet.
		idle(0);
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitForToast(final int text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return str(text).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Lets a layout pass run, then saves the screenshot. */
	static void shot(Activity a, String name) throws Exception {
		idle(100);
		screenshot(a, name);
	}

	/** Draws the activity's window, and any dialog views over its middle, into target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name, View... dialogs) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1 x 1, since createBitmap rejects a zero width or height, which a decor view
		// has before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (View d : dialogs) {
			canvas.save();
			// Centres each dialog: a 400 x 300 dialog over a 480 x 800 window is drawn at (40,
			// 250), and save and restore undo the shift before the next one.
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		// Relative to the working directory, so the files land under the module that runs the
		// tests.
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
