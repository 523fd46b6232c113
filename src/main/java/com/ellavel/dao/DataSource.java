/*
 * Chooses between the local SQLite cache through DBHelper and network fetches through JsonDao for
 * list screens. Network methods build a URL by appending the type, then an offset of pages times
 * pagecount, then the count. JsonDao stores what it parses, so later DB reads page over the same
 * rows. Types beginning with "AbsFavoritesActivity" mean favourites: the prefix is stripped to get
 * a table name and rows are read locally with no filter. Values placed in WHERE strings go through
 * escapeLiteral, which doubles single quotes.
 */
package com.ellavel.dao;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.PicListItem;
import com.ellavel.weibo.WeiboDao;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DataSource {

	/**
	 * 获取结果数量
	 */
	public static long count(String tablename,String wheres) {
		DBHelper db = DBHelper.getDBHelper();
		return db.counts(tablename,wheres);
	}
	/**
	 * 获取栏目列表(图集)
	 */ 
	public static List getXmlPicDataByNet(String url, String type, int pages, int pagecount) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// Cache first: only an empty page triggers a network call, and JsonDao.getJsonString_pic
		// inserts its results into listitempicitem.
		ArrayList al = db.select("listitempicitem", PicListItem.class, "nid='"+ escapeLiteral(type) + "'", pages, pagecount);
		if (al.size() == 0) {
			// Example: pages 2 and pagecount 10 append offset=20&count=10 after url+type, so url
			// must end where the type value belongs.
			al =JsonDao.getJsonString_pic(url + type + "&offset=" + (pages * pagecount) + "&count=" + pagecount,type);
		}
		return al;
	}
	/**
	 * 获取文章列表(图集)
	 */
	public static List getPicItem(String url, String type, int pages, int pagecount, int modeorital, String DATABASE_TABLE, Class c) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		try {
			// Uses a page size of 10. An empty page or any select error returns null rather than
			// an empty list.
			ArrayList listData = db.select(DATABASE_TABLE, c, "nid='" + escapeLiteral(url) + "'", pages, 10);
			if (listData.size() != 0) {
				return listData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取栏目列表(初始化)
	 */
	public static Data getListDataByNet(String url, String type, int pages, int pagecount, boolean isfirstload) throws Exception {
		return JsonDao.getJsonString(url + type + "&offset=" + (pages * pagecount) + "&count=" + pagecount, type, isfirstload);
	}
	/**
	 * 获取栏目列表(图集)
	 */
	public static Data getPicListDataByDB(String DATABASE_TABLE, String type, int pages, int pagecount, Class c) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// Favourites are never served from this cache path; null tells the caller that nothing is
		// cached.
		if(type.startsWith("AbsFavoritesActivity")){
			return null;
		}
		try {
			ArrayList al = db.select(DATABASE_TABLE, c, "cid='" + escapeLiteral(type) + "'",
					pages, pagecount);
			if (al.size() != 0) {
				Data d = new Data();
				d.list = al;
				return d;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取栏目列表(图集)
	 */
	public static Data getPicListByNet(String url, String type, int pages, int pagecount, boolean isfirstload) throws Exception {
		if (type.startsWith("AbsFavoritesActivity")) {//获取本地的收藏文章
			DBHelper db = DBHelper.getDBHelper();
			// A type such as AbsFavoritesActivityX reads table X with no WHERE clause.
			ArrayList al = db.select(type.replace("AbsFavoritesActivity", ""),
					PicItem.class, null, pages, pagecount);
			Data d = new Data();
			d.list = al;
			return d;
		} else {
			String urls = url + type + "&offset=" + (pages * pagecount)+ "&count=" + pagecount;
			return JsonDao.getJsonPic(urls, type, isfirstload);
		}
	}

	/**
	 * 获取微博列表
	 */
	public static Data weilist_FromNet(String url, String type, int pages,	int pagecount) throws Exception {
		// This endpoint pages by page number starting at 1, so pages 0 maps to page=1, unlike the
		// offset used by the other methods.
		url =url+type+"&page="+(pages+1)+"&count="+pagecount;
		Data d = new Data();
		d.list=WeiboDao.getJsonString_weibo(url);
		return d;
	}
	public static List getPicItemListByNet(String url, String type, int pages, int pagecount,int modeortial, String DATABASE_TABLE) throws Exception {
		return null;
	}
	/**
	 * 删除表中的数据
	 */
	public static void delete(String tab, String where, String[] args) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete_fav(tab, where, args);
	}

	/**
	 * 插入已读记录
	 */
	public static void insertRead(String nid) {
		DBHelper db = DBHelper.getDBHelper();
		// 转义单引号，防止拼接出错误的SQL
		String safeNid = String.valueOf(nid).replace("'", "''");
		db.insertRead("insert into readitem (nid) values('" + safeNid + "');");
	}

	/**
	 * 定制操作
	 */
	public static void updateac(String tablename, String nid, String column, String value) {
		DBHelper db = DBHelper.getDBHelper();
		db.updateac(tablename, nid, column, value);
	}

	/**
	 * 获取栏目列表
	 */
	public static Data list_Fromnet(String listUrl, String oldtype, int pages, int pagecount, boolean isfirstload, String part_type) throws Exception {
		if (oldtype.startsWith("AbsFavoritesActivity")) {// 获取本地的收藏文章
			DBHelper db = DBHelper.getDBHelper();
			ArrayList al = db.select(oldtype.replace("AbsFavoritesActivity", ""), Listitem.class, null, pages, pagecount);
			Data d = new Data();
			d.list = al;
			return d;
		} else {
			return JsonDao.getJsonString(listUrl + oldtype + "&offset="
					+ (pages * pagecount) + "&count=" + pagecount, oldtype,
					isfirstload);
		}
	}
	/**
	 * 获取栏目列表
	 */
	public static Data list_fromDB(String oldtype, int pages, int pagecount)throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		if (!oldtype.startsWith("AbsFavoritesActivity")) {
		// The head row is read even when no articles are cached, but null is returned unless
		// listitemarticle has rows for this cid.
		Listitem head = (Listitem) db.select_Obj_1("listitemhead",Listitem.class, "cid='" + escapeLiteral(oldtype) + "'");
		ArrayList al = db.select("listitemarticle", Listitem.class,	"cid='" + escapeLiteral(oldtype) + "'", pages, pagecount);
		if (al.size() != 0) {
			Data d = new Data();
			d.list = al;
			d.obj = head;
			return d;
		}
		}
		return null;
	}
	/**
	 * 获取主页列表(数据库)
	 */
	public static Data getXmlHomeDataByDB(int pages, int pagecount) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		ArrayList al = db.select("listitemhome", Listitem.class, null, pages, pagecount);
		if (al.size() != 0) {
			Data d = new Data();
			d.list = al;
			return d;
		}
		return null;
	}
	/**
	 * 转义单引号，用于SQL字符串字面量
	 */
	private static String escapeLiteral(String value) {
		// String.valueOf turns a null argument into the text null instead of throwing. Example:
		// O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * 获取主页列表(网络)
	 */
	public static Data getXmlHomeDataByNet(String url, int pages, int pagecount, boolean isfirstload) throws Exception {
		// No type is appended here, unlike the other network methods, so url must already carry a
		// query string for the &offset part.
		return JsonDao.getJsonHomeString(url + "&offset=" + (pages * pagecount) + "&count=" + pagecount, isfirstload);
	}
}
