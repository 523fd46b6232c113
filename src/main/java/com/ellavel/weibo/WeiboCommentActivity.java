/*
 * Collects comment text and shows the remaining allowance as the user types. It sends the text
 * through WeiboDao once the network is up, textRequired is satisfied and the text fits within num.
 * Replies come back to the handler: success shows a toast and closes, vb_bind opens the binding
 * screen for this platform, and errors only show a toast. textRequired and post are
 * package-visible hooks, so a subclass can allow empty text or send the text differently.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

/**
 * 评论微博(布局 wb_pinglun)：extras "sid"(微博id)、"sname"(平台)，经 WeiboDao.weibo_comment 发送。
 * WeiboForwardActivity 借用本页转发。
 */
public class WeiboCommentActivity extends Activity {
	String sid, sname;
	private EditText comment_view;
	private TextView zishu_textView;
	TextView load_text;
	private View loading;
	/** 长度限制(汉字算两个) */
	private int num = 280;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner that send showed is hidden for every reply.
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case WeiboDao.vb_success:
				Utils.showToast(String.valueOf(msg.obj));
				finish();
				break;
			case WeiboDao.vb_bind:
				// 未绑定或绑定失效：去绑定
				Utils.showToast(String.valueOf(msg.obj));
				Intent intent = new Intent();
				// The bind address is pushbind plus the stored uid and this platform, the same
				// values WeiboBangdingActivity needs. This page stays open beneath the binding
				// screen.
				intent.putExtra("m_mainurl", WeiboGaunliAdapter.pushbind + "&uid="
						+ PerfHelper.getStringData("set_user") + "&sname=" + sname);
				intent.putExtra("sname", sname);
				intent.setClass(WeiboCommentActivity.this, WeiboBangdingActivity.class);
				startActivity(intent);
				break;
			case WeiboDao.vb_error:
				Utils.showToast(String.valueOf(msg.obj));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_pinglun);
		sid = getIntent().getStringExtra("sid");
		sname = getIntent().getStringExtra("sname");

		comment_view = (EditText) findViewById(R.id.wb_pinglun_conmment);
		zishu_textView = (TextView) findViewById(R.id.wb_pinglun_zishu);
		loading = findViewById(R.id.loading);
		load_text = (TextView) findViewById(R.id.load_text);
		showTip();
		comment_view.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showTip();
			}
		});
		findViewById(R.id.pinglun_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.wb_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/** 剩余字数 */
	private void showTip() {
		// With a Chinese character counted as two, the remainder is halved for display: 10 Chinese
		// characters use 20 of 280, which leaves 260, shown as 130.
		int ns = num - WeibofenxiangActivity.getCharacterNum(comment_view.getText().toString());
		zishu_textView.setText(String.format(getResources().getString(R.string.weibo_text_tip), ns / 2 + ""));
	}

	private void send() {
		String text = comment_view.getText().toString();
		if (!Utils.isNetworkAvailable(this)) {
			Utils.showToast(R.string.network_error);
		} else if (text.trim().length() == 0 && textRequired()) {
			// Blank text is refused only when textRequired returns true, which it always does in
			// this class.
			Utils.showToast(R.string.data_not_null);
		} else if (WeibofenxiangActivity.getCharacterNum(text) > num) {
			// The length check uses the same measure as the tip, so whenever the tip shows a
			// negative number, the send is refused here.
			Utils.showToast(R.string.weibo_text_long);
		} else {
			loading.setVisibility(View.VISIBLE);
			post(text);
		}
	}

	/** 评论不能为空 */
	boolean textRequired() {
		return true;
	}

	void post(String text) {
		// The loading label is set before the request, so the spinner says what is being sent.
		load_text.setText(R.string.weibo_send_pinglun);
		WeiboDao.weibo_comment(sname, text, sid, handler);
	}
}
