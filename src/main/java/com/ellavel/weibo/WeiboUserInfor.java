package com.ellavel.weibo;

/**
 * 本地记录的微博账号
 */
public class WeiboUserInfor {
	/** 绑定标示 "true"/"false" */
	public String mark;
	/** 昵称 */
	public String username;
}
