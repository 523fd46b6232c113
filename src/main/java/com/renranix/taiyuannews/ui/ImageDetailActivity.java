/*
 * Picture viewer that updates the counter, caption and title whenever the shown picture changes,
 * and hides the queshen view on each update.
 */
package com.renranix.taiyuannews.ui;

import android.view.View;

import com.ellavel.entity.PicListItem;
import com.ellavel.ui.AbsImageDetailActivity;
import com.renranix.taiyuannews.R;

public class ImageDetailActivity extends AbsImageDetailActivity {
	@Override
	public void changeIndex(int index) {
		try {
			if (pics != null) {
				// Counts from 1: index 0 of 5 pictures reads "1/5". A des or title that is null or
				// the text "null" becomes a blank. An index outside pics throws, the error is
				// printed and currents keeps its old value.
				itemindex.setText((index + 1) + "/" + pics.size());
				PicListItem pic = pics.get(index);
				current_image = pic;
				if (pic.des != null && !pic.des.equals("null")) {
					des_content.setText(pic.des);
				} else {
					des_content.setText(" ");
				}
				if (pic.title != null && !pic.title.equals("null")) {
					des_title.setText(pic.title + "(" + (index + 1) + "/" + pics.size() + ")");
				} else {
					des_title.setText(" (" + (index + 1) + "/" + pics.size() + ")");
				}
			}
			currents = index;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void update() {
		findViewById(R.id.queshen).setVisibility(View.GONE);
		super.update();
	}
}
