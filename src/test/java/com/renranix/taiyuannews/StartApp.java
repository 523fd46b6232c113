package com.renranix.taiyuannews;

import com.ellavel.entity.Listitem;
import com.ellavel.fragment.HomeGalleryFragment;
import com.renranix.taiyuannews.ui.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host, Robolectric, against the server stand-in, prints what the
 * main screen's first tab shows and saves screenshots under target/screens/.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		final MainActivity main = AppHost.startApp().get();
		final HomeGalleryFragment home = (HomeGalleryFragment) main.frag;
		AppHost.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.all_items != null && !home.all_items.isEmpty();
			}
		});
		Thread.sleep(1000);
		AppHost.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		System.out.println("Home screen items:");
		for (Listitem item : home.all_items) {
			System.out.println("  " + item.title + "  (" + item.u_date + ")");
		}
		System.out.println("Screenshot: " + AppHost.screenshot(main, "main"));
	}
}
