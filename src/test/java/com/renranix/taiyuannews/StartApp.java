/*
 * Launches the app once through AppHost and waits on the home fragment's own item list rather than
 * a fixed delay. It then prints each item's title and date and the screenshot path. It asserts
 * nothing, so it never fails on content.
 */
package com.renranix.taiyuannews;

import com.ellavel.entity.Listitem;
import com.ellavel.fragment.HomeGalleryFragment;
import com.renranix.taiyuannews.ui.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The start: runs the app in its host, Robolectric, against the server stand-in, prints what the
 * main screen's first tab shows and saves screenshots of the splash and the main screen under
 * target/screens/.
 * Run with: mvn test -Dtest=StartApp
 */
public class StartApp extends AppHost {
	@Test
	public void start() throws Exception {
		final MainActivity main = startApp().get();
		final HomeGalleryFragment home = (HomeGalleryFragment) main.frag;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.all_items != null && !home.all_items.isEmpty();
			}
		});
		Thread.sleep(1000);
		idle(0);
		System.out.println("Home screen items:");
		// all_items is read only after waitUntil saw it non-null and non-empty, so this loop never
		// starts on null.
		for (Listitem item : home.all_items) {
			System.out.println("  " + item.title + "  (" + item.u_date + ")");
		}
		System.out.println("Screenshots: target/screens/init.png, " + screenshot(main, "main"));
	}
}
