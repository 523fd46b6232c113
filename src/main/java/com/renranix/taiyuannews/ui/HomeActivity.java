/*
 * Home screen that opens the rest of the app. dothings sends each of the five section buttons to
 * MainActivity, passing the tapped view's id as type and the matching move view's id as move.
 * itemClick opens an entry in ArticleActivity or in ImageDetailActivity, chosen by the item's
 * sugfrom, and passes along the clicked position and the surrounding list.
 */
package com.renranix.taiyuannews.ui;

import android.content.Intent;
import android.view.View;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.ui.AbsHomeActivity;
import com.renranix.taiyuannews.R;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AbsHomeActivity {

	@Override
	public void dothings(View v) {
		if (v.getId() == R.id.main_part1) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, MainActivity.class);
			intent.putExtra("type", R.id.main_part1);
			intent.putExtra("move", R.id.main_part1_move);
			startActivity(intent);
		} else if (v.getId() == R.id.main_part2) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, MainActivity.class);
			intent.putExtra("type", R.id.main_part2);
			intent.putExtra("move", R.id.main_part2_move);
			startActivity(intent);
		} else if (v.getId() == R.id.main_part3) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, MainActivity.class);
			intent.putExtra("type", R.id.main_part3);
			intent.putExtra("move", R.id.main_part3_move);
			startActivity(intent);
		} else if (v.getId() == R.id.main_part4) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, MainActivity.class);
			intent.putExtra("type", R.id.main_part4);
			intent.putExtra("move", R.id.main_part4_move);
			startActivity(intent);
		} else if (v.getId() == R.id.main_part5) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, MainActivity.class);
			intent.putExtra("type", R.id.main_part5);
			intent.putExtra("move", R.id.main_part5_move);
			startActivity(intent);
		}
	}
	@Override
	public void itemClick(Listitem li,int current_index,List current_items) {
		Intent i = new Intent();
		// Only sugfrom 0 and 1 set a target class.
		switch (li.sugfrom) {
		case 0:
			// The article list travels through the static ShareApplication.items instead of the
			// intent; current_index points into it.
			ShareApplication.items=current_items;
			i.setClass(HomeActivity.this, ArticleActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("item", li);
			break;
		case 1:
			// The PicItem carries the nid, title and icon of the clicked entry.
			PicItem pic=new PicItem();
			pic.title=li.title;
			pic.icon=li.icon;
			pic.nid=li.nid;
			i.setClass(HomeActivity.this, ImageDetailActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("content", pic);
			// The raw cast needs current_items to be an ArrayList at runtime, and putExtra takes
			// it as a Serializable.
			i.putExtra("current_items", (ArrayList)current_items);
			break;

		default:
			break;
		}
		startActivity(i);
	}
}
