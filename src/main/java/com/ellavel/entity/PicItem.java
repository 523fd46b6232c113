/*
 * Serializable gallery image that compares only by nid, so a freshly built item matches a stored
 * one. getMark fills a blank n_mark from nid.
 */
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
	 * 同一图集(nid)即相等：首页点击时新建的 PicItem 也带着 nid。
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof PicItem && same(nid, ((PicItem) o).nid);
	}

	@Override
	public int hashCode() {
		return nid == null ? 0 : nid.hashCode();
	}

	private static boolean same(String a, String b) {
		// Two null nids count as equal, which agrees with hashCode giving 0 for null.
		return a == null ? b == null : a.equals(b);
	}
}
