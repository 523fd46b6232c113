/*
 * Supplies the home gallery with its pages, its click handling and its data loading. Page views
 * are built from Listitem records, with indicator dots, a reformatted update time and an image
 * read from local storage or downloaded on a thread. Network loading turns a page number into
 * offset and count parameters, parses the JSON "list" into Listitem records and writes them to the
 * listitemhome cache table, clearing it first on an initial load. Clicks send articles and
 * pictures to different activities.
 */
package com.renranix.taiyuannews.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.HomeGalleryFragment;
import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.ui.ArticleActivity;
import com.renranix.taiyuannews.ui.ImageDetailActivity;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends HomeGalleryFragment implements HomeGalleryFragment.ItemClick {
	/**
	 * Parses the trimmed time with the minute pattern and reformats it with the seconds pattern,
	 * so the shown time always ends in ":00" seconds. Both patterns put the day before the month,
	 * so the field order is unchanged.
	 */
	@Override
	public String formatData(String d) {
		Date da = null;
		try {
			da = olddf.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return df.format(da);
	}

	public static HomeGalleryFragment newInstance() {
		return HomeFragment.newInstance_2();
	}

	/**
	 * Registers the new fragment as its own item click listener, so gallery clicks reach itemClick
	 * below.
	 */
	public static HomeFragment newInstance_2() {
		HomeFragment mFragment = new HomeFragment();
		mFragment.setItemClick(mFragment);
		return mFragment;
	}

	/**
	 * Output pattern for formatData; it differs from olddf only by the seconds field.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-dd-MM HH:mm:ss");
	SimpleDateFormat olddf = new SimpleDateFormat("yyyy-dd-MM HH:mm");

	public View getItemView(final int position, final Listitem li, View v,
			ViewGroup parent, int count) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.home_item, null);
			v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
		}
		LinearLayout yuandian = (LinearLayout) v.findViewById(R.id.yuandian);
		// Clears the dots a reused view holds, then adds one indicator dot per gallery item, and
		// the dot at position gets load_h. The position must be below count.
		yuandian.removeAllViews();
		ImageView load[] = new ImageView[count];
		for (int i = 0; i < count; i++) {
			load[i] = new ImageView(context);
			load[i].setImageResource(R.drawable.load_n);
			load[i].setPadding(7, 0, 0, 0);
			yuandian.addView(load[i]);
		}
		load[position].setImageResource(R.drawable.load_h);

		TextView des = (TextView) v.findViewById(R.id.home_item_des);
		TextView title = (TextView) v.findViewById(R.id.head_item_title);
		TextView date = (TextView) v.findViewById(R.id.head_item_date);
		TextView author = (TextView) v.findViewById(R.id.head_item_author);
		title.setText(li.title);

		// Descriptions holding the literal text "null" are shown as empty.
		String temp_des = li.des;
		if (temp_des != null && "null".equals(temp_des)) {
			temp_des = "";
		}

		// Two ideographic spaces indent the first line of the description.
		des.setText("　　" + temp_des);
		String time = li.u_date;
		// Keeps only the first 16 characters, the date with hours and minutes that formatData
		// parses. For example, "2013-05-03 14:20:00" becomes "2013-05-03 14:20".
		if (time.length() > 15) {
			time = time.substring(0, 16);
		}
		date.setText("更新时间:" + formatData(time));
		author.setText(li.other);

		String icon = li.icon;

		ImageView img = (ImageView) v.findViewById(R.id.home_item_image);
		// The image fills the screen width at a 480:330 ratio; a 720-pixel-wide screen gives a
		// height of 720*330/480 = 495.
		int w = getResources().getDisplayMetrics().widthPixels;
		int height = w * 330 / 480;
		img.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height));
		// Icons of 10 characters or fewer after trimming are treated as absent, and the view's
		// image is left untouched.
		if (icon != null && icon.trim().length() > 10) {
			String imagename = FileUtils.converPathToName(icon);
			// A file already saved under image/ is shown at once; otherwise a background thread
			// downloads it and reports through the fragment's handler.
			if (FileUtils.isFileExist("image/" + imagename)) {
				try {
					img.setImageDrawable(FileUtils.getImageSd(imagename));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ImageLoadUtils.downloadFile(li.icon, handler);
					}
				}).start();
				img.setTag(icon);
			}
		}
		return v;
	}

	@Override
	public void itemClick(Listitem li, int current_index, List current_items) {
		Intent i = new Intent();
		// Only sugfrom 0 (article) and 1 (picture) choose an activity. Articles publish the
		// current items through ShareApplication.items and pass their index in article_items.
		// Pictures travel as a PicItem, with the item list placed in the intent.
		switch (li.sugfrom) {

		case 0:// 文章
			ShareApplication.items = current_items;
			i.setClass(context, ArticleActivity.class);
			i.putExtra("current_index", article_items.indexOf(li));
			i.putExtra("item", li);
			break;

		case 1:// 图片
			PicItem pic = new PicItem();
			pic.title = li.title;
			pic.icon = li.icon;
			pic.nid = li.nid;
			i.setClass(context, ImageDetailActivity.class);
			i.putExtra("current_index", picture_items.indexOf(pic));
			i.putExtra("content", pic);
			i.putExtra("current_items", (ArrayList) current_items);
			break;
		}
		context.startActivity(i);
	}

	@Override
	public Data getHomeDataByNet(String url, int page, int length,
			boolean isfirst) throws Exception {
		return getXmlHomeDataByNet(url, page, length, isfirst);
	}

	public static Data getXmlHomeDataByNet(String url, int page, int length,
			boolean isfirstload) throws Exception {
		// For example, page 0 gives offset 0, and page 2 with length 20 requests
		// offset=40&count=20.
		String s = url + "&offset=" + (page * length) + "&count=" + length;
		return getJsonHomeString(s, isfirstload);
	}

	public static Data getJsonHomeString(String str, boolean isfirstload)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = JsonDao.getInfo(str);

		// If a "无" character appears in a response without a "list", there is no data and null
		// is returned; "无" in a title or description is text.
		if (strs.indexOf("无") == -1 || strs.indexOf("\"list\"") != -1) {
			JSONArray json = new JSONObject(strs).getJSONArray("list");
			Data d = new Data();
			Listitem o;
			ArrayList<Listitem> al = new ArrayList<Listitem>();
			JSONObject obj;
			int count = json.length();
			// The cache is cleared only on a first load that returned items, so an empty refresh
			// keeps the old rows.
			if (count > 0 && isfirstload) {
				DataSource.delete("listitemhome", null, null);
			}
			for (int i = 0; i < count; i++) {
				o = new Listitem();
				obj = json.getJSONObject(i);
				o.nid = obj.getString("id");
				o.title = obj.getString("title");
				// Straight single quotes in descriptions become ‘.
				o.des = obj.getString("des").replaceAll("'", "‘");
				o.icon = obj.getString("icon");
				o.u_date = obj.getString("adddate");
				// Items without sugfrom default to 0, the article case in itemClick.
				if (obj.has("sugfrom")) {
					o.sugfrom = obj.getInt("sugfrom");
				} else {
					o.sugfrom = 0;
				}
				if (obj.has("author")) {
					o.author = obj.getString("author");
				}
				o.getMark();
				al.add(o);
			}
			d.list = al;
			// All parsed items, possibly none, are written to listitemhome.
			db.insert(al, "listitemhome", Listitem.class);
			return d;
		}
		return null;
	}

}
