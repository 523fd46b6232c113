/*
 * Subclasses the comment screen and changes three hooks only: the title image, whether text is
 * required, and which WeiboDao call post makes, with replies going to the inherited handler.
 */
package com.ellavel.weibo;

import android.os.Bundle;
import android.widget.ImageView;

import com.ellavel.R;

/**
 * 转发微博(布局 wb_pinglun，标题图换为 wb_zhuanfa_title)：extras "sid"(微博id)、"sname"(平台)，经 WeiboDao.weibo_forwarding 发送；转发语可以为空。
 */
public class WeiboForwardActivity extends WeiboCommentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the parent sets the content view, and findViewById below would find
		// nothing before that.
		super.onCreate(savedInstanceState);
		((ImageView) findViewById(R.id.wb_zf_title_image)).setImageResource(R.drawable.wb_zhuanfa_title);
	}

	@Override
	boolean textRequired() {
		return false;
	}

	@Override
	void post(String text) {
		load_text.setText(R.string.weibo_send_zhuanfa);
		WeiboDao.weibo_forwarding(sname, text, sid, handler);
	}
}
