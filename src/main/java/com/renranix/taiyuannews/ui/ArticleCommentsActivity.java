package com.renranix.taiyuannews.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.fragment.TestCommentListFragment;

/**
 * 新闻评论列表
 */
public class ArticleCommentsActivity extends FragmentActivity {
	public FragmentManager fragmentManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_comments);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Hosts one TestCommentListFragment, created with "commentlist", inside the R.id.content
		// container; a recreated activity gets it back from the saved state.
		if (savedInstanceState == null)
			fragmentTransaction.add(R.id.content,
					TestCommentListFragment.newInstance("commentlist"));
		fragmentTransaction.commit();
	}
}
