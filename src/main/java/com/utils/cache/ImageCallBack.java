/*
 * Callback interface that receives a loaded Drawable together with its url string.
 */
package com.utils.cache;

import android.graphics.drawable.Drawable;

public interface ImageCallBack {
	public void imageLoaded(Drawable drawable, String url);
}
