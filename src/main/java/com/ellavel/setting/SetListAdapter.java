/*
 * Adapter that builds settings rows from an Object[][] table whose columns are an icon resource id
 * or 0, the title, a text-size marker 0 to 3, an arrow flag, an action, and a background resource
 * id. Each getView call inflates a new row view. A tap either asks to clear caches, deleting
 * database entries and files on a worker thread, or starts the Activity class held in the row with
 * the title as an extra.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.io.File;

/**
 * 设置列表的 Adapter
 * 
 */
public class SetListAdapter extends BaseAdapter {

	public Activity ac;
	public Object[][] datas;
	public ListView lv;

	public SetListAdapter(Activity ac, Object[][] datas, ListView lv) {
		this.ac = ac;
		this.datas = datas;
		this.lv = lv;

	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	View head = null;
	boolean hashead;
	boolean hasAdview;
	View adview;

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		final Object[] row = datas[position];
		v = LayoutInflater.from(ac).inflate(R.layout.set_main_list_item, null);
		// Numeric columns are parsed from toString, so an Integer or a numeric String both work;
		// anything else throws NumberFormatException.
		v.setBackgroundResource(Integer.parseInt(row[5].toString()));
		ImageView set_list_item_logo = (ImageView) v
				.findViewById(R.id.set_list_item_logo);
		if (Integer.parseInt(row[0].toString()) == 0) {
			set_list_item_logo.setVisibility(View.GONE);
		} else {
			set_list_item_logo.setImageResource(Integer.parseInt(row[0]
					.toString()));
		}
		TextView title = (TextView) v.findViewById(R.id.setting_tv_textsize);
		title.setText(row[1].toString());

		TextView textsize = (TextView) v.findViewById(R.id.textsize);
		if (Integer.parseInt(row[2].toString()) == 0) {
			textsize.setVisibility(View.GONE);
		} else {
			textsize.setVisibility(View.VISIBLE);
			// 1, 2 and 3 show small, medium and large; other non-zero values leave the label
			// visible with its layout text.
			switch (Integer.parseInt(row[2].toString())) {
			case 1:
				textsize.setText("小");
				break;
			case 2:
				textsize.setText("中");
				break;
			case 3:
				textsize.setText("大");
				break;
			default:
				break;
			}
		}
		ImageView arrow = (ImageView) v
				.findViewById(R.id.set_list_jiantou);
		// Compared as an object, so only the String "1" shows the arrow; an Integer 1 does not.
		if ("1".equals(row[3])) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.GONE);

		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addListener(v, datas[position]);
			}
		});
		return v;
	}

	public void addListener(View v, final Object[] row) {
		try {
			// A row whose column 0 is not numeric ignores taps.
			Integer.parseInt(row[0].toString());
		} catch (Exception e) {
			return;
		}
		System.out.println("[:]" + datas.length + " : " + row[0] + " "
				+ row[1] + " " + row[2] + " " + row[3]);
		if ("0".equals(row[4].toString())) {
			new AlertDialog.Builder(ac)
					.setMessage("是否清除缓存？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Utils.showProcessDialog(ac, "正在清除缓存...");
									new Thread() {
										@Override
										public void run() {
											// Runs off the UI thread; the dialog is dismissed only
											// after both the database clear and the file walk
											// return.
											DBHelper db = DBHelper.getDBHelper();
											// 删除数据库中栏目缓存
											db.deleteall();
											// 遍历删除存储sd卡上面的缓存
											deleteFilesInfo(FileUtils.sdPath);
											Utils.dismissProcessDialog();
											Utils.showToast(R.string.setting_cleanup);
										}
									}.start();

								}
							}).setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else {
			// Any action other than "0" must be a Class, or this cast throws ClassCastException;
			// the target reads the title under the key "titel".
			Intent intent = new Intent(ac, (Class) row[4]);
			intent.putExtra("titel", row[1].toString());
			ac.startActivity(intent);
		}

	}

	/**
	 * Depth-first: each directory's contents go before the directory itself, since File.delete
	 * fails on a non-empty directory; the root directory is kept, and a null listing deletes
	 * nothing.
	 */
	private void deleteFilesInfo(String str) {
		File f = new File(str);
		if (f.listFiles() != null) {
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					deleteFilesInfo(file.getAbsolutePath());
				}
				file.delete();
			}
		}
	}

}
