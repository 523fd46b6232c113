package com.ellavel.entity;

import java.io.Serializable;

/**
 * 一张图集图片(图片列表、图片收藏、首页的图片项)。
 */
public class PicItem implements Serializable {
	public String nid;
	public String cid;
	public String title;
	public String des;
	public String icon;
	public String n_mark;

	/**
	 * n_mark 为空时取 nid；已设的 n_mark(如 cid_nid)不覆盖。
	 */
	public void getMark() {
		if (n_mark == null || n_mark.length() == 0) {
			n_mark = nid;
		}
	}

	/**
	 * 首页点击时新建的 PicItem 只带标题和图片地址，所以按这两项比较。
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PicItem)) {
			return false;
		}
		PicItem p = (PicItem) o;
		return same(title, p.title) && same(icon, p.icon);
	}

	@Override
	public int hashCode() {
		return (title == null ? 0 : title.hashCode()) * 31 + (icon == null ? 0 : icon.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
