/*
 * Keeps bitmaps at two levels under one string key: an LruCache measured in KB in memory, and one
 * file per key in a folder under FileUtils.sdPath named by the key's MD5 hex. findOrCreateCache
 * hands out one shared instance per folder name, so every worker given the same name reads and
 * fills the same memory cache. addBitmapToCache fills both levels, and each get method reads one
 * level. getDiskCacheFile is the only place that maps a key to its file, and ImageFetcher also
 * uses it to download straight into the cache.
 */
package com.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存: a memory LruCache plus a folder under FileUtils.sdPath holding one file per key
 * (the file name is the md5 of the key). One cache per folder name, shared by every caller.
 */
public class ImageCache {
	/**
	 * Guarded by its own monitor in findOrCreateCache; nothing removes entries, so a cache lasts
	 * as long as the process.
	 */
	private static final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	public ImageCache(Context context, ImageCacheParams params) {
		mDiskCacheDir = new File(FileUtils.sdPath, params.uniqueName);
		mDiskCacheDir.mkdirs();
		// 内存缓存(KB)：堆的八分之一
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Budget and sizes are both in KB: a 64 MB heap gives 65536 / 8 = 8192 KB, and a
				// 100 x 100 ARGB_8888 bitmap counts 40000 / 1024 = 39 KB, so about 210 of them fit
				// before the least recently used are evicted.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * 找到或新建 the cache of params.uniqueName.
	 */
	public static ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams params) {
		synchronized (caches) {
			// The first call for a name creates the cache from the application context, not the
			// activity; every later call with that name gets the same instance.
			ImageCache cache = caches.get(params.uniqueName);
			if (cache == null) {
				cache = new ImageCache(activity.getApplicationContext(), params);
				caches.put(params.uniqueName, cache);
			}
			return cache;
		}
	}

	/**
	 * Keeps the bitmap in memory, and on disk when the disk has no file for the key yet.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		mMemoryCache.put(key, bitmap);
		// A bitmap that ImageFetcher downloaded already has its file here under the same key, so
		// only bitmaps with no file yet are re-encoded as PNG.
		File f = getDiskCacheFile(key);
		if (!f.exists()) {
			// Made again in case the folder was removed after the constructor ran.
			mDiskCacheDir.mkdirs();
			writeBitmap(bitmap, f, Bitmap.CompressFormat.PNG);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	/**
	 * 压缩写入 file; a file that could not be written is deleted.
	 */
	public static void writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(format, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Decodes the key's file from the disk cache; null when there is none.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		if (key == null) {
			return null;
		}
		File f = getDiskCacheFile(key);
		if (!f.exists()) {
			return null;
		}
		// Decoded at full size, with no sampling.
		return ImageResizer.decodeFile(f.getPath(), null);
	}

	/**
	 * The disk file that holds (or will hold) the key.
	 */
	public File getDiskCacheFile(String key) {
		return new File(mDiskCacheDir, hashKey(key));
	}

	private static String hashKey(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(key.getBytes("UTF-8"));
			// Sign 1 keeps the number positive and %032x pads leading zero digits, so every name
			// is exactly 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Without MD5 the name is the decimal hashCode, so keys with equal hashCodes then
			// share one file.
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * 缓存参数
	 */
	public static class ImageCacheParams {
		public String uniqueName;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
}
