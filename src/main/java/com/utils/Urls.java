package com.utils;

/**
 * 接口地址
 */
public class Urls {
	/** 图片等相对路径的前缀 */
	public static String main = "http://news.cms.example";
	/** 首页 (callers append &offset=&count=) */
	public static String home = "http://news.cms.example/api_v2.php?action=home";
	/** 栏目列表, the column's sa is appended */
	public static String list_url = "http://news.cms.example/api_v2.php?action=list&sa=";
	/** 图片列表, the type is appended */
	public static String draw_list = "http://news.cms.example/api_v2.php?action=draw_list&sa=";
	/** 图片内容, the nid is appended */
	public static String draw_content_url = "http://news.cms.example/api_v2.php?action=draw_content&nid=";
	/** 评论列表, the wid is appended */
	public static String review_url = "http://news.cms.example/api_v2.php?action=review&wid=";
	/** 发表评论 */
	public static String pinglun_url = "http://news.cms.example/api_v2.php?action=pinglun";
}
