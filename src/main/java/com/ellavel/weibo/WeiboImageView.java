/*
 * Holds a post image whose tap opens a dialog showing the larger picture. setImg records the
 * larger image path in middle_path and shows a marker when that path is non-empty; it does not
 * load the thumbnail. Each tap inflates a fresh dialog layout, re-points lv at that layout's
 * image, and loads middle_path into it through getImg. A tap works only after setImg has stored a
 * non-empty path.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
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
import com.utils.CustomDialog;

/**
 * 微博中间自定义的imageview
 */
public class WeiboImageView extends FrameLayout {
	View _view;
	View view;
	ImageView lv;
	public ImageView txt_view;
	static BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
	String bmiddle_Bitmmap;
	public boolean isThumb = true;
	ImageView point;
	String middle_path = "";
	static {
		sampleOptions.inSampleSize = 4;
	}

	public WeiboImageView(Context context) {
		super(context);
	}

	public WeiboImageView(final Context c, AttributeSet attrs) {
		super(c, attrs);
		view = LayoutInflater.from(c).inflate(R.layout.wb_imageview, this, true);
		// This initial layout is replaced on every tap, so it only gives lv a target before the
		// first tap.
		_view = LayoutInflater.from(c).inflate(R.layout.bigimage_new, null);
		lv = (ImageView) _view.findViewById(R.id.image);
		txt_view = (ImageView) view.findViewById(R.id.wb_myimageview_img);
		point = (ImageView) view.findViewById(R.id.wb_myimageview_point);
		txt_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"".equals(middle_path)) {
					// Inflating again on each tap gives every dialog its own view tree rather than
					// reusing one that may already belong to an earlier dialog.
					_view = LayoutInflater.from(c).inflate(R.layout.bigimage_new, null);
					_view.setEnabled(true);
					CustomDialog.getDialog((Activity) c, _view, R.style.dialoga);
					// lv is reassigned here, before getImg runs, because getImg loads into the lv
					// field.
					lv = (ImageView) _view.findViewById(R.id.image);
					lv.setEnabled(false);
					getImg(lv, middle_path, "bmiddle_");
					return;
				}
			}
		});

	}

	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DataTransport dt = (DataTransport) msg.obj;
			// Only a view tagged with dt.url gets the drawable; if none is found, nothing changes.
			View v = lv.findViewWithTag(dt.url);
			if (v != null) {
				((ImageView) v).setImageDrawable(dt.bit);
				v.setVisibility(View.VISIBLE);
			}
		};
	};

	private void getImg(ImageView imageView, String url, String type) {
		if (!"".equals(url) && url != null) {
			// The target is the lv field, which the tap handler has just set to the dialog's
			// image. Null and empty urls are filtered by the check above.
			ShareApplication.mImageWorker.loadImage(url, lv);
			lv.setVisibility(View.VISIBLE);
			System.out.println(url + "===2");
		}
	}

	public void setImg(String Thumbnail, String bmiddle) {
		middle_path = bmiddle;

		// A null or empty bmiddle becomes "" and leaves the marker hidden. For example, "a.jpg" is
		// kept and shows point.
		if ("".equals(middle_path) || middle_path == null) {
			middle_path = "";
		} else {
			point.setVisibility(View.VISIBLE);
		}
	}

}
