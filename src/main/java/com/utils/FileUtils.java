/*
 * The static block creates sdPath the first time the class is used, so the methods below assume
 * the folder exists. Reading an image throws on a missing or undecodable file instead of returning
 * null. Saving runs on its own thread and ends by closing the dialog and posting a toast through
 * Utils.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageResizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 存储卡文件: the app's folder is sdPath; images live under sdPath + "image/", pages under "html/",
 * saved pictures under "download/".
 */
public class FileUtils {
	public static String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/taiyuannews/";
	static {
		// Creates the whole path, parents included; an existing folder is left as it is.
		new File(sdPath).mkdirs();
	}

	/**
	 * 网址转文件名: drops the scheme and replaces every character not fit for a file name with "_",
	 * e.g. "http://news.cms.example/images/n1.png" gives "news.cms.example_images_n1.png".
	 */
	public static String converPathToName(String url) {
		// Null gives an empty name instead of throwing.
		if (url == null) {
			return "";
		}
		// Only one leading scheme is removed; letters, digits, underscore, dot and hyphen survive
		// and everything else becomes "_", so "a/b?c=1" gives "a_b_c_1".
		return url.trim().replaceFirst("^[A-Za-z]+://", "").replaceAll("[^\\w.-]", "_");
	}

	/**
	 * path is relative to sdPath, e.g. "image/xxx.png".
	 */
	public static boolean isFileExist(String path) {
		return new File(sdPath + path).exists();
	}

	/**
	 * 读取 sdPath + "image/" + name.
	 */
	public static Drawable getImageSd(String name) throws IOException {
		File f = new File(sdPath + "image/" + name);
		if (!f.exists()) {
			throw new FileNotFoundException(f.getPath());
		}
		// A null bitmap becomes an IOException, so callers handle a bad file the same way as a
		// missing one (FileNotFoundException is an IOException too).
		Bitmap b = ImageResizer.decodeFile(f.getPath(), null);
		if (b == null) {
			throw new IOException("cannot decode " + f.getPath());
		}
		return new BitmapDrawable(ShareApplication.getApplication().getResources(), b);
	}

	/**
	 * 保存图片到 sdPath + "download/", named after path. Runs on its own thread, then closes the
	 * process dialog and tells the user.
	 */
	public static void writeToFile(final Bitmap bitmap, final String path) {
		new Thread() {
			public void run() {
				File dir = new File(sdPath + "download/");
				dir.mkdirs();
				// Names come from converPathToName, so the same path always maps to the same file
				// and a second save finds it.
				File file = new File(dir, converPathToName(path));
				int result;
				// An existing file is not rewritten; the user is told it was already saved.
				if (file.exists()) {
					result = R.string.has_saved_local;
				} else {
					result = R.string.draw_load_imagesuccess;
					// PNG only for paths ending in ".png" in any letter case; everything else is
					// written as JPEG.
					ImageCache.writeBitmap(bitmap, file, path.toLowerCase().endsWith(".png")
							? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
				}
				// The dialog is closed before the toast in every outcome.
				Utils.dismissProcessDialog();
				// Success is judged by the file existing afterwards, not by anything writeBitmap
				// returns.
				if (file.exists()) {
					Utils.showToast(result);
				} else {
					Utils.showToast("图片保存失败");
				}
			}
		}.start();
	}
}
