/*
 * Binds each comment in the shared list to a row showing commenter name, time and text. Each row
 * layout is inflated once and reused through a ViewHolder kept in the view's tag.
 */
package com.renranix.taiyuannews.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.weibo.AbsWeiboCommentListAdapter;
import com.ellavel.weibo.WeiboContent;
import com.renranix.taiyuannews.R;

import java.util.List;

public class WeiboCommentListAdapter extends AbsWeiboCommentListAdapter {

	public WeiboCommentListAdapter(Activity context, List<WeiboContent> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wb_comment_items, null);
			holder = new ViewHolder();
			holder.user_name = (TextView) convertView
					.findViewById(R.id.wb_commenter_name);
			holder.create_time = (TextView) convertView
					.findViewById(R.id.wb_comment_time);
			holder.text = (TextView) convertView.findViewById(R.id.wb_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The background is reset on every bind, so reused rows always come back white.
		convertView.setBackgroundColor(Color.WHITE);
		WeiboContent content = list.get(position);
		// A null entry skips binding, so a reused row keeps the text it last showed.
		if (content != null) {
			holder.user_name.setText(content.getUname());
			holder.create_time.setText(content.getDate());
			holder.text.setText(content.getContent());
		}
		return convertView;
	}

	/**
	 * Caches the three text views found at inflation, so reused rows skip the lookups.
	 */
	class ViewHolder {
		TextView user_name;
		TextView create_time;
		TextView text;
	}
}
