/*
 * Single-field record that holds a share image address read from storage.
 */
package com.ellavel.entity;

/**
 * readitem 表中记下的文章分享图片地址。
 */
public class ShareURL {
	public String share_image;
}
