/*
 * Holds process-wide state in public static fields and prepares it when the process starts.
 * onCreate publishes the instance for getApplication, creates the main-thread handler stored in
 * Utils.h, fills wb_namemap from two parallel string-array resources, and opens the database
 * helper before calling the superclass. Other classes read these statics directly, so they only
 * hold values once onCreate has run.
 */
package com.ellavel.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.Display;

import com.ellavel.R;
import com.ellavel.entity.PicItem;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareApplication extends Application{
	public static ShareApplication shaer;
	public static String cache_path;
	public static List<PicItem> draw_items;//首页图片焦点列表
	public static List items;//首页图片列表
	public static ImageFetcher mImageWorker;
	public static boolean loadflag;
	public static Display dis;
	public static Handler download;
	public static String mainurl;
	public static String USER_FB="user_fb";
	public static String USER_EMAIL="user_email";
	public static String PINGLE="pingle";
	public static String pic_upload="http://203.0.113.10:8080/fileupload/TestUpload";
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final Map<String,String> wb_namemap=new HashMap<String, String>();
	/** 获取单例类的实例 */
	public static ShareApplication getApplication(){
		return shaer;
	}  
	@Override
	public void onCreate() {
		Utils.h=new Handler();
		// Set before anything else runs; IntefaceParam.getJsonInfo reaches resources through
		// getApplication.
		shaer=this;
		String[] keys=this.getResources().getStringArray(R.array.wb_list_name_a);
		String[] values=this.getResources().getStringArray(R.array.wb_list_username);
		// Keys and values are paired by index, so the values array must be at least as long as the
		// keys array or this throws; a repeated key keeps the last value.
		for(int i=0;i<keys.length;i++){
			wb_namemap.put(keys[i], values[i]);
		}
		// 初始化数据库
		DBHelper.getDBHelper();
		super.onCreate();
	}
	/**
	 * 获取当前应用的版本名
	 * 
	 * @return 版本名
	 */
	public String getVersionName() {
		PackageManager pm = getPackageManager();
		String versionName;
		try {
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed package lookup falls back to a fixed name instead of reaching the caller.
			versionName = "1.0.0";
		}
		return versionName;
	}
}
