/*
 * Comment screen for one article: the user types text under a weighted length limit and sends it
 * to the comment URL under the name of a bound weibo account. The watcher from addListener keeps
 * the remaining-count label current, and onClick refuses to send while that label is negative.
 * send checks for a bound account and offers a binding screen when there is none; otherwise it
 * posts from a worker thread. The worker reports back through messageHandler, which finishes the
 * screen on success or hides the loading overlay on failure so the user can try again.
 */
package com.renranix.taiyuannews.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Listitem;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.renranix.taiyuannews.R;
import com.utils.FinalVariable;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 评论页面
 */
public class ArticleReviewTextActivity extends Activity implements View.OnClickListener {
	/**
	 * Base binding URL; the dialog in send appends uid and sname to it before handing it to
	 * WeiboBangdingActivity.
	 */
	static String pushbind = "http://push.cms.example/wb/bind_v2.php?pid=" + FinalVariable.pid
			+ "&cid=3";
	public EditText et;
	public EditText qq;
	ImageView send;
	ImageView titleimg;
	TextView zishu_textView;
	public int num = 140 * 2;// 最大字数（中文按两个计）
	Listitem item;
	String wid;
	View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_pinglun);
		titleimg = (ImageView) findViewById(R.id.back);
		titleimg.setOnClickListener(this);
		// Article id, sent as the id parameter of the comment.
		wid = getIntent().getStringExtra("wid");
		send = (ImageView) findViewById(R.id.send);
		send.setOnClickListener(this);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		et = (EditText) findViewById(R.id.suggest_info);
		loading = findViewById(R.id.loading);
		// An empty listener makes the overlay clickable, so it swallows taps that land on it while
		// it is visible.
		loading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Starts at the full limit; onClick parses this label as an int, so it must always hold a
		// number.
		zishu_textView.setText("140");
		onfindview();
		addListener();
	}

	public void onfindview() {}

	// 检查输入并发送评论
	public void send() {
		// Empty text only shows a toast; non-empty text is saved under the suggest key before the
		// account check.
		if (et.getText() != null && et.getText().length() > 0) {
			PerfHelper.setInfo("suggest", et.getText().toString());
			// With neither account bound nothing is sent; the tapped dialog position picks the
			// matching name from wb_list_name_a, which goes into both the URL and the sname extra.
			if (!DBHelper.getDBHelper().select_wb_bindmark("qq") && !DBHelper.getDBHelper().select_wb_bindmark("sina")) {
				new AlertDialog.Builder(this).setTitle("绑定新浪或者腾讯微博再进行评论")
						.setItems(new String[] { "绑定新浪微博", "绑定腾讯微博" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String sname = getResources().getStringArray(R.array.wb_list_name_a)[which];
								Intent i = new Intent();
								i.setClass(ArticleReviewTextActivity.this, WeiboBangdingActivity.class);
								i.putExtra("m_mainurl", pushbind + "&uid=" + PerfHelper.getStringData("set_user") + "&sname="
										+ sname);
								i.putExtra("sname", sname);
								startActivity(i);
							}
						}).setNegativeButton("取消", null).show();
			} else {
				loading.setVisibility(View.VISIBLE);
				WeiboUserInfor user;
				// When both accounts are bound, the qq one is used.
				if (DBHelper.getDBHelper().select_wb_bindmark("qq")) {
					user = DBHelper.getDBHelper().select_one("qq");
				} else {
					user = DBHelper.getDBHelper().select_one("sina");
				}
				final List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("id", wid));
				param.add(new BasicNameValuePair("content", et.getText().toString()));
				param.add(new BasicNameValuePair("name", user.username));
				// Network work runs off the UI thread; the result comes back through
				// messageHandler. An exception counts as a send failure (10002).
				new Thread() {
					@Override
					public void run() {
						try {
							String jsons = ClientInfo.getinfo(Urls.pinglun_url, param);
							System.out.println("发送评论返回:" + jsons);
							JSONObject obj = new JSONObject(jsons);
							// Any code other than "0" is reported as success (10000); a code of
							// "0", like any network or JSON error, reports failure (10002).
							if (obj.getString("code") != "0" && !obj.getString("code").equals("0")) {
								messageHandler.sendEmptyMessage(10000);
							} else {
								messageHandler.sendEmptyMessage(10002);
							}
						} catch (Exception e) {
							e.printStackTrace();
							messageHandler.sendEmptyMessage(10002);
						}
					};
				}.start();
			}
		} else {
			Toast.makeText(this, R.string.data_not_null, 2000).show();
		}

	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views for messages posted by the worker.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				Utils.showToast("评论成功,待审核");
				finish();
				loading.setVisibility(View.GONE);
				break;
			case 10002:
				Utils.showToast(R.string.send_failure);
				loading.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.send) {
			if (Integer.parseInt(zishu_textView.getText().toString()) < 0) {
				Utils.showToast("字数不能超过140个,请编辑后再发送……");
			} else {
				send();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Looks the views up again and copies the text and the qq_info field into
			// ShareApplication's static fields before the screen closes.
			EditText et = (EditText) findViewById(R.id.suggest_info);
			EditText qq = (EditText) findViewById(R.id.qq_info);
			ShareApplication.USER_FB = et.getText().toString();
			ShareApplication.USER_EMAIL = qq.getText().toString();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void addListener() {
		et.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: with num 280 and 200 ASCII chars, number is 80 and the label shows 40;
				// at 279 chars number is 1, the label shows 0 and turns red.
				int number = num - getCharacterNum(et.getText().toString());
				zishu_textView.setText("" + number / 2);
				if (number / 2 <= 0) {
					zishu_textView.setTextColor(getResources().getColor(R.color.red));
				} else {
					zishu_textView.setTextColor(getResources().getColor(R.color.black));
				}
				selectionStart = et.getSelectionStart();
				selectionEnd = et.getSelectionEnd();
				// Over the limit, the char before the cursor is removed. setText then runs
				// this watcher again on the shorter text.
				if (getCharacterNum(et.getText().toString()) > num && number / 2 >= 0) {
					// Trace: weight 281 gives number -1, and -1 / 2 is 0 in Java, so one char is
					// removed; weight 282 or more gives -1 or less, nothing is removed and the
					// label stays negative until the user edits.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et.setText(s);
					et.setSelection(tempSelection);
				}
			}
		});
	}

	/**
	 * Weighted length: each char counts once, plus once more for each char getChineseNum counts,
	 * so "ab中" weighs 3 + 1 = 4; null or empty weighs 0.
	 */
	public static int getCharacterNum(String content) {
		if (content == null || "".equals(content)) {
			return 0;
		}
		return content.length() + getChineseNum(content);
	}

	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// A char counts when casting it to byte and back changes it, which holds for every
			// char above 127 except 0xFF80 to 0xFFFF, where the sign-extended low byte gives the
			// same value.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
}
