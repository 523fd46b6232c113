/*
 * Builds the home screen: it drops the title bar, inflates the home layout and adds the gallery
 * fragment to home_content with this activity as its click target. Clicks on the five section
 * buttons go to the subclass's dothings.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.ellavel.R;
import com.ellavel.fragment.HomeGalleryFragment;

/**
 * 首页：上方是首页焦点图（HomeGalleryFragment，放在 home_content 里），下方是栏目按钮。
 * 栏目按钮交给 dothings，焦点图的点击交给 itemClick。
 */
public abstract class AbsHomeActivity extends FragmentActivity implements HomeGalleryFragment.ItemClick {
	public HomeGalleryFragment gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		gallery = HomeGalleryFragment.newInstance();
		gallery.setItemClick(this);
		getSupportFragmentManager().beginTransaction().add(R.id.home_content, gallery).commit();
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dothings(v);
			}
		};
		int[] parts = { R.id.main_part1, R.id.main_part2, R.id.main_part3, R.id.main_part4, R.id.main_part5 };
		// All five ids must exist in the home layout, or findViewById returns null and this
		// throws.
		for (int id : parts) {
			findViewById(id).setOnClickListener(click);
		}
	}

	public abstract void dothings(View v);
}
