/*
 * Shows one image full-screen, taking its source from the "path" extra and reading it from an
 * on-disk cache when present or downloading it on a background thread otherwise. onCreate hands
 * the path to getImg with the "bmiddle_" prefix. A cache hit sets the bitmap at once, while a miss
 * lets ImageLoadUtils post a DataTransport to imageHandler, which fills the same bit field on the
 * main thread. The download button saves whatever bit holds, so saving only works once one of
 * these paths has filled it.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ellavel.R;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.ImageLoadUtils;

import java.io.IOException;

public class WeiboShowImageActivity extends Activity {
	ImageView imageView;
	String imgPath;
	ScrollView mScrollView;
	DisplayMetrics dm;
	float width, height;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	Bitmap bit;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	private static final String TAG = "Touch";
	public static boolean is = true;
	View ProgressBar = null;
	/**
	 * Runs on the main thread, so it can touch views the download thread cannot. A message with no
	 * object, no drawable, or a drawable with no bitmap ends in the failure toast and leaves the
	 * progress view showing.
	 */
	private Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("------------------------");
			if (imageView != null && msg.obj != null) {
				if (((DataTransport) msg.obj).bit != null) {
					bit = ((BitmapDrawable) ((DataTransport) msg.obj).bit).getBitmap();
					if (bit == null) {
						Utils.showToast("图片下载失败");
						return;
					}
				} else {
					Utils.showToast("图片下载失败");
					return;
				}
				imageView.setVisibility(View.VISIBLE);
				ProgressBar.setVisibility(View.GONE);
				setImage(bit);
				imageView.invalidate();
			} else {
				Utils.showToast("图片下载失败");
			}
		}
	};
	PointF prev = new PointF();
	float dist = 1f;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showimageview);

		ProgressBar = findViewById(R.id.ProgressBar);
		// The empty listener makes the progress view clickable, so it consumes taps instead of
		// passing them to views beneath it.
		ProgressBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imgPath = bundle.getString("path");
		}

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		imageView = (ImageView) findViewById(R.id.show_img);

		// "bmiddle_" is both the cache file-name prefix and the type passed to the downloader.
		getImg(imgPath, "bmiddle_");

	}

	/** 响应返回事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 按钮监听器
	public void showbigimage(View v) {
		if (v.getId() == R.id.down_btn) {
			if (bit == null) {
				Utils.showToast(R.string.draw_load_toast);
			} else {
				// Saves the shown bitmap to imgPath, the same string that was used as the image
				// url.
				FileUtils.writeToFile(bit, imgPath);
			}
		} else if (v.getId() == R.id.back) {
			this.finish();
		}
	}

	/**
	 * 根据图片地址去网络或缓存中获取图片
	 * 
	 * @param url
	 */
	private void getImg(final String url, final String type) {
		// A null url is rejected without throwing, since "".equals(null) is false and the null
		// test then fails.
		if (!"".equals(url) && url != null) {
			String imagename = type + FileUtils.converPathToName(url);
			// The cache key is the type prefix plus a name derived from the url, looked up under
			// "image/".
			if (FileUtils.isFileExist("image/" + imagename)) {
				try {
					Drawable d = FileUtils.getImageSd(imagename);
					bit = ((BitmapDrawable) d).getBitmap();
					ProgressBar.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					setImage(bit);
					imageView.invalidate();

				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						ImageLoadUtils.downloadFile(url, type, imageHandler);
					}
				}).start();
				imageView.setTag(url);
			}
		}
	}

	public void setImage(Bitmap bit_int) {
		imageView.setImageBitmap(bit_int);
	}
}
