/*
 * Binds the account-management screen: the list and its loading overlay, the user id stored under
 * "set_user", and a WeiboGuanliAdapter that is given hand so row clicks can signal this screen.
 */
package com.renranix.taiyuannews.weibo;

import android.view.View;
import android.widget.ListView;

import com.renranix.taiyuannews.R;
import com.utils.cache.PerfHelper;

public class WeiboGuanliActivity extends com.ellavel.weibo.WeiboGuanliActivity {
	
	@Override
	public void findview() {
		setTitle();
		listView = (ListView) findViewById(R.id.weiboguanli_list);
		psloading = findViewById(R.id.vb_guanli_loading);
		uid =PerfHelper.getStringData("set_user");
		
		adapter =new WeiboGuanliAdapter(WeiboGuanliActivity.this,hand);
		listView.setAdapter(adapter);
		// 加载层拦截点击
		psloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

}
