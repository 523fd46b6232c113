/*
 * Holds one article comment in public fields; the getters cover every field but uid.
 */
package com.renranix.taiyuannews.ui;

/**
 * 文章的一条评论
 */
public class Content {
	public String uid;
	public String uname;
	public String content;
	public String date_str;
	/** 发表评论的客户端 */
	public String client;

	public String getUname() {
		return uname;
	}

	public String getDate_str() {
		return date_str;
	}

	public String getContent() {
		return content;
	}

	public String getclient() {
		return client;
	}
}
