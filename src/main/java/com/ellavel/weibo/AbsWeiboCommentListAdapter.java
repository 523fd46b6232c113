/*
 * Binds a list of WeiboContent to rows. getView reuses the recycled row when one is given and
 * fills in the commenter name, time and text of the item at that position. The count and the items
 * come straight from the list, which the adapter holds by reference, so callers must notify the
 * adapter after changing the list.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavel.R;

import java.util.List;

/**
 * 微博评论列表，每行一条 WeiboContent(布局 wb_comment_items)
 */
public class AbsWeiboCommentListAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<WeiboContent> list;

	public AbsWeiboCommentListAdapter(Activity context, List<WeiboContent> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id does not follow its item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wb_comment_items, null);
		}
		WeiboContent content = list.get(position);
		((TextView) convertView.findViewById(R.id.wb_commenter_name)).setText(content.getUname());
		((TextView) convertView.findViewById(R.id.wb_comment_time)).setText(content.getDate());
		((TextView) convertView.findViewById(R.id.wb_comment)).setText(content.getContent());
		return convertView;
	}
}
