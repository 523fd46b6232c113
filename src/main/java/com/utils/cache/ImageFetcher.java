/*
 * Supplies ImageWorker's bitmaps from the network: each url is downloaded once into its shared
 * disk-cache file, and every load decodes that file sampled to mImageSize.
 */
package com.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 网络图片: downloads the url into the disk cache (setImageCache must come first), then decodes it
 * sampled to the size given.
 */
public class ImageFetcher extends ImageResizer {
	public ImageFetcher(Context context, int imageSize) {
		super(imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String url = String.valueOf(data);
		File f = mImageCache.getDiskCacheFile(url);
		if (!f.exists() && !ImageLoadUtils.download(url, f)) {
			return null;
		}
		Bitmap b = decodeSampledBitmapFromFile(f.getPath(), mImageSize, mImageSize);
		if (b == null) {
			// Deleting it makes the next load download again.
			f.delete();// 不是图片
		}
		return b;
	}
}
