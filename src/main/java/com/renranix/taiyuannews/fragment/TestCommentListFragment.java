/*
 * Shows a list of Listitem records as comment rows with title, description and time, with no
 * header and no click action. The part type given to init is saved in the instance state and
 * restored when the fragment is recreated without it.
 */
package com.renranix.taiyuannews.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.renranix.taiyuannews.R;

public class TestCommentListFragment extends ListFragment<Listitem> {
	private static final String KEY_CONTENT = "TestCommentListFragment:parttype";
	View listhead;
	Drawable defaultimage;

	public static ListFragment<Listitem> newInstance(String type) {
		TestCommentListFragment tf = new TestCommentListFragment();
		tf.init(type);
		return tf;
	}

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup containers, Bundle savedInstanceState) {
		// Restores parttype only when init did not set it, before the base class builds the view.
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
		getResources();
		// Calls setSecond(false) before super.onfindView, so the base class sees the setting while
		// it sets up the view.
		setSecond(false);
		super.onfindView(view);
	}

	@Override
	public void itemClick(Listitem item, int position) {

	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.article_comment_items, null);
		}
		TextView title = (TextView) itemView
				.findViewById(R.id.article_comment_title);
		TextView content = (TextView) itemView
				.findViewById(R.id.article_comment_des);
		TextView time = (TextView) itemView
				.findViewById(R.id.article_comment_time);
		String des = item.des;
		// Descriptions holding the literal text "null" are shown as empty.
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		time.setText(item.u_date);
		return itemView;
	}

	@Override
	public View getListHeadview(Listitem item) {
		return null;
	}

}
