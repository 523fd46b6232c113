/*
 * Loads bitmaps into ImageViews. loadImage answers from the memory cache at once; otherwise it
 * registers a LoadTask in the static pending map and submits it to a shared pool. The task calls
 * the subclass's processBitmap and stores the result in mImageCache. It then posts to the main
 * looper, which sets the bitmap only while the task is still the view's registered one.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载基类: looks in the memory cache, otherwise makes the bitmap on a worker thread
 * (processBitmap, done by the subclasses), stores it in the caches and sets it on the ImageView
 * from the main looper. Each ImageView has at most one pending request.
 */
public abstract class ImageWorker {
	/**
	 * Daemon threads do not keep the process alive; at most three images are made at once, and
	 * further tasks wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageWorker");
			t.setDaemon(true);
			return t;
		}
	});
	/** pending request of each view */
	private static final Map<ImageView, LoadTask> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, LoadTask>());

	public ImageCache mImageCache;
	private ImageWorkerAdapter mImageWorkerAdapter;

	/**
	 * 加载图片; data is the image's url.
	 */
	public void loadImage(Object data, ImageView imageView) {
		// Blank or whitespace-only data returns at once and leaves the view's current image.
		if (data == null || imageView == null || "".equals(data.toString().trim())) {
			return;
		}
		String key = String.valueOf(data);
		Bitmap bitmap = null;
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(key);
		}
		if (bitmap != null) {
			// Cancelling first keeps an earlier, slower request for this view from replacing the
			// cached bitmap later.
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		LoadTask old = pending.get(imageView);
		if (old != null) {
			// A repeat request for the key already loading keeps that task and leaves the view as
			// it is.
			if (key.equals(old.key)) {
				return;// 已在加载
			}
			old.cancel();
		}
		imageView.setImageDrawable(null);
		LoadTask task = new LoadTask(data, key, imageView);
		// Registered before submit, so the posted result already finds this task as the view's
		// current one. future is set only after submit, which is why cancel checks it for null.
		pending.put(imageView, task);
		task.future = executor.submit(task);
	}

	/**
	 * 按序号加载, through the adapter.
	 */
	public void loadImage(int num, ImageView imageView) {
		if (mImageWorkerAdapter != null) {
			loadImage(mImageWorkerAdapter.getItem(num), imageView);
		}
	}

	/**
	 * 取消该 view 未完成的加载
	 */
	public static void cancelWork(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		LoadTask task = pending.remove(imageView);
		if (task != null) {
			task.cancel();
		}
	}

	public void setImageCache(ImageCache cacheCallback) {
		mImageCache = cacheCallback;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	/** 图片总是直接显示，不渐显 */
	public void setImageFadeIn(boolean fadeIn) {
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	/**
	 * Makes the bitmap for data; runs on a worker thread. null when it cannot be had.
	 */
	protected abstract Bitmap processBitmap(Object data);

	private class LoadTask implements Runnable {
		final Object data;
		final String key;
		final ImageView imageView;
		volatile boolean cancelled;
		Future<?> future;

		LoadTask(Object data, String key, ImageView imageView) {
			this.data = data;
			this.key = key;
			this.imageView = imageView;
		}

		void cancel() {
			cancelled = true;
			if (future != null) {
				// false does not interrupt a running processBitmap: it finishes and still fills
				// the cache, and the posted check then drops its result.
				future.cancel(false);
			}
		}

		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			final Bitmap bitmap = processBitmap(data);
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(key, bitmap);
			}
			// Posted even for a null bitmap, so a task that is still current always removes its
			// pending entry.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Only the view's current request may set its image.
					if (cancelled || pending.get(imageView) != LoadTask.this) {
						return;
					}
					pending.remove(imageView);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	/**
	 * 数据适配器: gives the data of the image at a position, and how many there are.
	 */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
