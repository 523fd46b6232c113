/*
 * Shows a post's thumbnail inside this frame and opens a full-image screen when the thumbnail is
 * tapped. The two-argument constructor inflates the layout and wires the tap listener. setImg then
 * loads the thumbnail and records the larger image path in middle_path. The tap listener reads
 * that path to decide whether to start WeiboShowImageActivity. Until setImg gives a non-empty
 * path, taps do nothing.
 */
package com.ellavel.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;

/**
 * 微博下载中间图片
 */
public class WeiboImageDownView extends FrameLayout {
	View _view;
	View view;
	ImageView lv;
	public ImageView txt_view;
	/**
	 * Decode options shared by every instance; the static block below sets a sample size of 4,
	 * which decodes at a quarter of the width and height.
	 */
	static BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
	String bmiddle_Bitmmap;
	boolean isThumb = true;
	ImageView point;
	String middle_path = "";
	static {
		sampleOptions.inSampleSize = 4;
	}

	public WeiboImageDownView(Context context) {
		super(context);
	}

	public WeiboImageDownView(final Context c, AttributeSet attrs) {
		super(c, attrs);
		view = LayoutInflater.from(c).inflate(R.layout.wb_imageview, this, true);
		// Inflated with a null root, so this layout is not attached to the frame; lv points into
		// it.
		_view = LayoutInflater.from(c).inflate(R.layout.bigimage_down, null);
		lv = (ImageView) _view.findViewById(R.id.image);
		txt_view = (ImageView) view.findViewById(R.id.wb_myimageview_img);
		point = (ImageView) view.findViewById(R.id.wb_myimageview_point);
		txt_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(middle_path + "===5");
				// middle_path is "" until setImg stores a real path, so a tap before that does
				// nothing.
				if (!"".equals(middle_path)) {
					Intent mIntent = new Intent();
					mIntent.setClass(c, WeiboShowImageActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("path", middle_path);
					mIntent.putExtras(mBundle);
					c.startActivity(mIntent);
				}

			}
		});

	}

	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DataTransport dt = (DataTransport) msg.obj;
			// Only a view whose tag equals dt.url is updated; when none matches, the message is
			// dropped.
			View v = lv.findViewWithTag(dt.url);
			if (v != null) {
				((ImageView) v).setImageDrawable(dt.bit);
				v.setVisibility(View.VISIBLE);
			}
		}
	};

	private void getImg(ImageView imageView, String url, String type) {
		// "".equals(null) is false, so the null test that follows is what filters out a null url.
		if (!"".equals(url) && url != null) {
			ShareApplication.mImageWorker.loadImage(url, imageView);
			imageView.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
		}
	}

	public void setImg(String Thumbnail, String bmiddle) {

		// A null or empty bmiddle is stored as "", which keeps the tap check simple. A non-empty
		// one shows the point marker, for example bmiddle = "x.jpg" makes point visible and
		// enables the tap.
		middle_path = bmiddle;
		getImg(txt_view, Thumbnail, "thumb_");
		if ("".equals(middle_path) || middle_path == null) {
			middle_path = "";
		} else {
			point.setVisibility(View.VISIBLE);
		}

	}

}
