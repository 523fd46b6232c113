/*
 * Two public fields and no logic; a receiver matches bit to its image by url.
 */
package com.ellavel.entity;

import android.graphics.drawable.Drawable;

/**
 * 图片下载完成时随消息传出：图片地址和下载好的图片(BitmapDrawable)。
 */
public class DataTransport {
	public String url;
	public Drawable bit;
}
