/*
 * Shows a part's Listitem records as rows with title, description, date, read mark and thumbnail,
 * plus a header with a large image and a row of secondary part labels. The part type set by init
 * or restored from saved state selects the mode. Types starting with "AbsFavoritesActivity" get
 * long-press deletion from the favorites table and show every row with unread markers, while other
 * types check the readitem table for each row. Layout sizes are derived from the stored phone
 * width in onfindView. Clicking a non-null row publishes the adapter's items through
 * ShareApplication.items and opens ArticleActivity at that row's index.
 */
package com.renranix.taiyuannews.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.ui.ArticleActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

public class TestListFragment extends ListFragment<Listitem> {
	private static final String KEY_CONTENT = "TestListFragment:parttype";
	View listhead;
	Drawable defaultimage;
	ColorStateList csl_r;
	ColorStateList csl_n;
	android.widget.FrameLayout.LayoutParams headparam;
	LinearLayout.LayoutParams lin_param;

	public static ListFragment<Listitem> newInstance(String type) {
		TestListFragment tf = new TestListFragment();
		tf.init(type);
		return tf;
	}

	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup containers, Bundle savedInstanceState) {
		// Restores parttype only when init did not set it; later code calls parttype.startsWith,
		// so it must be set by then.
		if (parttype == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	public void onfindView(View view) {
		Resources res = getResources();
		csl_r = res.getColorStateList(R.color.list_item_title_r);
		csl_n = res.getColorStateList(R.color.list_item_title_n);
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Treats the list position as one past the data index, as if one
							// header row comes first: position 3 removes datas index 2. The row
							// leaves the adapter first, and then its nid is deleted from
							// listitemfa.
							Listitem item = (Listitem) list_adapter.datas.get(arg2 - 1);
							list_adapter.datas.remove(arg2 - 1);
							list_adapter.notifyDataSetChanged();
							DBHelper.getDBHelper().delete_fav("listitemfa", "nid=?", new String[] { item.nid });
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
			setSecond(false);
		}
		// The header height keeps a 480:210 ratio to the phone width: a width of 720 pixels gives
		// 720*210/480 = 315.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 210 / 480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		this.setsecond_Canscroll(false);
		// Each secondary label gets one sixth of the width less 10 pixels: a width of 720 gives
		// (720-10)/6 = 118 after integer division.
		lin_param = new LinearLayout.LayoutParams((PerfHelper.getIntData(PerfHelper.phone_w) - 10) / 6, LinearLayout.LayoutParams.WRAP_CONTENT);
		// addSecondViewItem and getListHeadview read these params, so they are built before
		// super.onfindView.
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		v.setLayoutParams(lin_param);
		return v;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		// The previously selected label turns pink and the new one white; views that are not
		// TextViews are left alone.
		if (current instanceof TextView) {
			if (oldview != null) {
				((TextView) oldview).setTextColor(getResources().getColor(R.color.pink));
			}
			((TextView) current).setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		ImageView mark = (ImageView) itemView.findViewById(R.id.item_isread_img);
		TextView date = (TextView) itemView.findViewById(R.id.list_date);
		date.setText(item.u_date);
		String des = item.des;
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		ImageView item_cur = (ImageView) itemView.findViewById(R.id.item_cur);
		// Favorites rows always use the unread style: a red title and the unread marker icons.
		if (parttype.startsWith("AbsFavoritesActivity")) {
			if (csl_n != null) {
				title.setTextColor(getActivity().getResources().getColor(R.color.red));
			}
			mark.setBackgroundResource(R.drawable.list_item_isread_n);
			item_cur.setImageResource(R.drawable.location_red);
		} else if (DataSource.count("readitem", "nid='" + String.valueOf(item.n_mark).replace("'", "''") + "'") > 0) {
			if (csl_r != null) {
				title.setTextColor(getActivity().getResources().getColor(R.color.list_des));
			}
			mark.setBackgroundResource(R.drawable.list_item_isread_h);
			item_cur.setImageResource(R.drawable.location_write);
		} else {

			if (csl_n != null) {
				title.setTextColor(getActivity().getResources().getColor(R.color.red));
			}
			mark.setBackgroundResource(R.drawable.list_item_isread_n);
			item_cur.setImageResource(R.drawable.location_red);
		}
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		// Resetting the image before the asynchronous load replaces any picture left from a
		// recycled row.
		iv.setImageDrawable(defaultimage);
		// Icons of 10 characters or fewer after trimming hide the thumbnail; other icons are
		// loaded from Urls.main plus the icon path.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
		return itemView;
	}

	@Override
	public View getListHeadview(Listitem item) {
		// The header view is inflated once and rebound on each call with the given item's title
		// and image.
		if (listhead == null) {
			listhead = LayoutInflater.from(getActivity()).inflate(R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			// Subtracting the header count turns the list position into an index in
			// list_adapter.datas, the list published to ShareApplication.items.
			i.putExtra("current_index", position - listview.getHeaderViewsCount());
			i.setClass(context, ArticleActivity.class);
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}

}
