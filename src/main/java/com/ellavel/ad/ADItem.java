package com.ellavel.ad;

/**
 * 弹出广告的显示参数（见 JsonAD）。
 */
public class ADItem {
	/** 广告高度，像素 */
	public int height;
	/** 滑入方向：1 左，2 右，3 上，4 下 */
	public int show;
	/** 显示多久后收起，毫秒 */
	public int times;
}
