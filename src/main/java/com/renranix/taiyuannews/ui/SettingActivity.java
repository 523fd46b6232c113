/*
 * Runs the settings screen: onClick maps each tapped row to the activity it opens. The clear-cache
 * row asks for confirmation, then a background thread empties the database through
 * DBHelper.deleteall and deletes everything under FileUtils.sdPath. getFilesInfo and
 * deleteFilesInfo walk the same directory tree recursively: the first adds file lengths into size,
 * the second deletes children before their parent. Any key press vibrates, then either dismisses
 * the dialog in ad or finishes the activity.
 */
package com.renranix.taiyuannews.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellavel.setting.TextSize;
import com.ellavel.setting.Version;
import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.weibo.WeiboGuanliActivity;
import com.utils.BaseActivity;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;

/**
 * 设置
 * 
 * 
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	SharedPreferences sp;
	BaseActivity ba = null;
	Intent intent;
	Vibrator vibrator;
	private AlertDialog ad;
	Toast t;
	int size;
	WebView wv;
	ImageView set_back;
	/**
	 * User id read from PerfHelper under set_user in onCreate; empty before that.
	 */
	String uid = "";
	boolean login = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		sp = getSharedPreferences("sharebind", Activity.MODE_PRIVATE);
		PerfHelper.getPerferences(this);
		// PerfHelper is given this context before set_user is read.
		uid = PerfHelper.getStringData("set_user");
		PerfHelper.getPerferences(this);
		set_back = (ImageView) findViewById(R.id.set_back);
		set_back.setOnClickListener(this);
	}

	/**
	 * 获取缓存大小
	 */
	private void initCacheText() {
		// size is reset first because getFilesInfo only adds to it; a second call without the
		// reset would count every file twice.
		size = 0;
		getFilesInfo(FileUtils.sdPath);
	}

	/**
	 * 删除指定目录缓存
	 * 
	 * @param path
	 */
	private void deleteFilesInfo(String path) {

		File dir = new File(path);
		// listFiles returns null for a missing path or one that is not a directory, so such a path
		// deletes nothing. Subdirectories are emptied before their own delete because File.delete
		// fails on a non-empty directory, and the top directory itself is kept.
		if (dir.listFiles() != null)
			for (File file : dir.listFiles()) {
				if (file.isDirectory())
					deleteFilesInfo(file.getAbsolutePath());
				file.delete();
			}

	}

	/**
	 * 获取指定路径的文件大小
	 * 
	 * @param path
	 */
	private void getFilesInfo(String path) {
		File dir = new File(path);

		if (dir.listFiles() != null)
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					getFilesInfo(file.getAbsolutePath());
				}
				// A directory's own File.length value is added after its contents are counted.
				size += file.length();
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 返回
		if (id == R.id.set_back) {
			finish();
		} else if (id == R.id.setting_suggest) {
			intent = new Intent();
			intent.setClass(this, Setting_feedback.class);
			startActivity(intent);
		} else if (id == R.id.setting_txt_size) {
			intent = new Intent();
			intent.setClass(this, TextSize.class);
			startActivity(intent);
		} else if (id == R.id.setting_collect) {
			intent = new Intent();
			intent.setClass(this, FavoritesActivity.class);
			startActivity(intent);
		} else if (id == R.id.setting_version) {
			intent = new Intent();
			intent.setClass(this, Version.class);
			startActivity(intent);
		} else if (id == R.id.setting_wb_guanli) {
			intent = new Intent();
			intent.setClass(this, WeiboGuanliActivity.class);
			startActivity(intent);
		} else if (id == R.id.setting_clear) {
			new AlertDialog.Builder(this).setMessage("确定删除缓存")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog is shown before the thread starts; it is
							// dismissed, and the cleanup toast shown, only after both the database
							// and file deletion have finished.
							Utils.showProcessDialog(SettingActivity.this,
									"正在删除数据...");
							new Thread() {
								@Override
								public void run() {
									DBHelper db = DBHelper.getDBHelper();
									db.deleteall();
									deleteFilesInfo(FileUtils.sdPath);
									Utils.dismissProcessDialog();
									Utils.showToast(R.string.setting_cleanup);
								}
							}.start();
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	public void clearup(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only Back, vibrates for FinalVariable.timer milliseconds before the
		// dismiss-or-finish choice.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(FinalVariable.timer);
		if (ad != null && ad.isShowing()) {

			ad.dismiss();
		} else {

			finish();
		}
		// Returning false leaves the key event unconsumed.
		return false;
	}

}
