/*
 * Adds sampled decoding for ImageWorker subclasses. A first pass reads only the image bounds,
 * calculateInSampleSize turns them into a power-of-two factor, and a second pass decodes with that
 * factor. A large file is therefore never decoded at full size.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 按尺寸解码: decodes an image file sampled down to about the size given.
 */
public abstract class ImageResizer extends ImageWorker {
	protected int mImageSize;

	public ImageResizer(int imageSize) {
		mImageSize = imageSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and returns no bitmap.
		options.inJustDecodeBounds = true;
		decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return decodeFile(filename, options);
	}

	/**
	 * 解码文件; null when it is missing or not an image. Reads through a FileInputStream, which
	 * needs no file-descriptor access (unlike BitmapFactory.decodeFile on the JVM host).
	 */
	public static Bitmap decodeFile(String filename, BitmapFactory.Options options) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(filename);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The largest power of two that keeps both sides at least the size asked for.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Example: a 2000 x 1500 image asked at 400 x 400 doubles to 2, because 1000 and 750 are
		// both at least 400, and stops before 4, because 375 is below 400.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight
				&& options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
