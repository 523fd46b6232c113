/*
 * Base activity for account management. onCreate drops the title bar, sets the layout and then
 * hands off to findview, where the subclass sets listView, psloading and adapter. hand
 * dereferences psloading, so psloading must be set before any message reaches it. onResume rereads
 * binding states each time the screen returns.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.ellavel.R;

/**
 * 微博账号管理(布局 wb_weiboguanli)。子类在 findview 中找到各控件并建立列表的 adapter。
 */
public abstract class WeiboGuanliActivity extends Activity {
	public ListView listView;
	/** 加载层 */
	public View psloading;
	public String uid;
	public WeiboGaunliAdapter adapter;
	/** 1 显示加载层，2 隐藏 */
	public Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				psloading.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				psloading.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if it is called
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_weiboguanli);
		findview();
	}

	public abstract void findview();

	/** 标题栏：返回 */
	public void setTitle() {
		findViewById(R.id.wb_guanli_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 从绑定页返回时刷新绑定状态 */
	@Override
	protected void onResume() {
		super.onResume();
		// adapter is null until the subclass makes it; onResume also follows the first onCreate,
		// which gives one extra refresh of a freshly built list.
		if (adapter != null) {
			adapter.gengxing();
		}
	}
}
