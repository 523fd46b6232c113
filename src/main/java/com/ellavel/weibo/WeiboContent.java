/*
 * Holds one comment in public fields; the getters expose username, date and content, while
 * date_str stays a field for paging.
 */
package com.ellavel.weibo;

/**
 * 微博的一条评论
 */
public class WeiboContent {
	public String wid;
	public String content;
	/** 显示用时间 */
	public String date;
	/** 时间戳，翻页用 */
	public String date_str;
	public String username;
	public String head_url;

	public String getUname() {
		return username;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}
}
