/*
 * Article entity whose identity rules let lists find and replace items. getMark fills the read
 * mark from nid. equals and hashCode treat every ad row as one value and compare all other rows by
 * nid.
 */
package com.ellavel.entity;

/**
 * 一条文章(首页、栏目列表、头条、收藏)。isad/ishead 为 "true" 时分别表示广告行和头条行。
 */
public class Listitem extends Items {
	public String nid;
	public String cid;
	public String icon;
	public String u_date;
	public String author;
	public String isad;
	public String ishead;
	/** 已读标记，readitem 表的 nid 列存的就是它 */
	public String n_mark;
	/** 0 文章，1 图片 */
	public int sugfrom;

	/**
	 * n_mark 为空时取 nid，这样已读记录与分享图片(都按 nid 存在 readitem)落在同一行。
	 */
	public void getMark() {
		if (n_mark == null || n_mark.length() == 0) {
			n_mark = nid;
		}
	}

	/**
	 * 广告行彼此相等(列表用一个新的广告项删除原来那行)；其余按 nid 比较。
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Listitem)) {
			return false;
		}
		Listitem li = (Listitem) o;
		boolean ad = "true".equals(isad);
		// If either side is an ad, both must be; an ad never equals an article, even one with the
		// same nid.
		if (ad || "true".equals(li.isad)) {
			return ad && "true".equals(li.isad);
		}
		return nid != null && nid.equals(li.nid);
	}

	@Override
	public int hashCode() {
		if ("true".equals(isad)) {
			return 1;
		}
		return nid == null ? 0 : nid.hashCode();
	}
}
