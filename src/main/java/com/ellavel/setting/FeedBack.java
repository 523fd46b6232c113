/*
 * Feedback form with a message and an optional email. A counter weighs the message against a
 * 280-unit budget, with wide characters costing two units, and shows half the remainder. Leaving
 * by the back button or key stores both fields in ShareApplication as a draft, which onCreate
 * restores unless the fields hold their placeholder values. send validates the input and passes it
 * to ClientInfo with handler h, whose message 1 clears the draft and closes the screen and message
 * 2 reports failure.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.utils.RegularUtils;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

public class FeedBack extends Activity implements View.OnClickListener {
	public EditText et;
	public EditText qq;
	ImageView titleimg;
	ImageView send;
	TextView zishu_textView;
	TelephonyManager tm;
	/**
	 * Budget in counting units; the counter shows half of what is left, that is the remaining
	 * Chinese characters.
	 */
	public int num = 280;
	Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_feedback);
		this.titleimg = (ImageView) findViewById(R.id.back);
		titleimg.setOnClickListener(this);
		this.send = (ImageView) findViewById(R.id.send);
		send.setOnClickListener(this);
		et = (EditText) findViewById(R.id.suggest_info);
		qq = (EditText) findViewById(R.id.qq_info);
		System.out
				.println("===="
						+ String.valueOf(findViewById(R.id.zishu_textView)));
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		// The placeholder strings mean no draft was saved.
		if (!ShareApplication.USER_FB.equals("user_fb")) {
			et.setText(ShareApplication.USER_FB);
		}
		if (!ShareApplication.USER_EMAIL.equals("user_email")) {
			qq.setText(ShareApplication.USER_EMAIL);
		}
		// Counted after the draft is restored. For example, "ab中" costs 3 + 1 = 4, so the counter
		// shows (280 - 4) / 2 = 138.
		int ns = (num - getCharacterNum(et.getText().toString()));
		zishu_textView.setText("" + (ns / 2));
		onfindview();
		addListener();
	}

	public void onfindview() {

	}

	/**
	 * Created with the activity on the main thread, so the send result is handled there; what
	 * values other than 1 and 2 are ignored.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.showToast("反馈成功");
				ShareApplication.USER_FB = "user_fb";
				ShareApplication.USER_EMAIL = "user_email";
				finish();
				break;
			case 2:
				Utils.showToast(R.string.send_failure);
				break;
			}
		}
	};

	public void send() {
		if (et.getText() != null && et.getText().length() > 0) {
			// The text goes to PerfHelper under "suggest" before the length check, so even a
			// rejected over-long message is stored.
			PerfHelper.setInfo("suggest", et.getText().toString());
			// Limit of 1000 UTF-16 chars, separate from the 280-unit counter.
			if (et.getText().length() > 1000) {
				Toast.makeText(this,
						R.string.suggest_range_limit,
						2000).show();
			} else {
				String email = qq.getText().toString();
				// Email is optional: an empty field passes, a non-empty one must satisfy
				// RegularUtils.getEmail.
				if (email == null || "".equals(email)
						|| RegularUtils.getEmail(email)) {
					Utils.showProcessDialog(this,
							getResources().getString(R.string.send_text));
					// The result arrives later through h; the screen stays open until message 1.
					ClientInfo.senduser_feedback(email, et.getText().toString(),
							h);
				} else {
					Utils.showToast(R.string.regular_email_fail);
				}
			}
		} else {
			Toast.makeText(this, "反馈不能为空", 2000).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			EditText et = (EditText) findViewById(R.id.suggest_info);
			EditText qq = (EditText) findViewById(R.id.qq_info);
			ShareApplication.USER_FB = et.getText().toString();
			ShareApplication.USER_EMAIL = qq.getText().toString();
			finish();
		} else if (v.getId() == R.id.send) {
			// The shown counter decides: 282 units displays -1 and blocks sending, while 281
			// displays 0 and is trimmed by the watcher.
			if (Integer.parseInt(zishu_textView.getText().toString()) < 0) {
				Utils.showToast("字数不能超过140个,请编辑后再发送……");
			} else {
				send();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl_return;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EditText et = (EditText) findViewById(R.id.suggest_info);
			EditText qq = (EditText) findViewById(R.id.qq_info);
			ShareApplication.USER_FB = et.getText().toString();
			ShareApplication.USER_EMAIL = qq.getText().toString();
			finish();
			bl_return = true;
		} else {
			bl_return = super.onKeyDown(keyCode, event);
		}
		return bl_return;
	}

	public void addListener() {
		et.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			// 光标开始位置
			private int selectionStart;
			// 光标结束位置
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence charsequence, int start,
					int before, int count) {
				temp = charsequence;
			}

			@Override
			public void beforeTextChanged(CharSequence charsequence, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				int number = num - getCharacterNum(et.getText().toString());
				zishu_textView.setText("" + (number / 2));
				if (number / 2 <= 0) {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.red));
				} else {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.black));
				}
				// 得到光标开始位置
				selectionStart = et.getSelectionStart();
				// 得到光标结束位置
				selectionEnd = et.getSelectionEnd();

				// Fires only when the cost is 281, because integer division keeps -1 / 2 at 0, so
				// 140 Chinese characters fit. It removes the character before the cursor and puts
				// the cursor back. Larger overshoots are left to the negative-counter check in
				// onClick.
				if (getCharacterNum(et.getText().toString()) > num
						&& number / 2 >= 0) {
					editable.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText re-enters this watcher, but after one deletion the cost is at most
					// 280, so the second pass skips this branch.
					et.setText(editable);
					et.setSelection(tempSelection);
				}
			}

		});
	}

	/**
	 * 获得字符数（一个中文计2，其他字符计1）
	 */
	public static int getCharacterNum(String content) {
		if (null == content || "".equals(content)) {
			return 0;
		} else {
			// Length plus the count of wide chars, so each wide char costs 2: "a中中" gives 3 + 2 =
			// 5.
			return (content.length() + getChineseNum(content));
		}
	}

	/**
	 * 获得中文字符个数
	 */
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Casting to byte and back keeps chars 0 to 127 and those from U+FF80 to U+FFFF, which
			// count once; any other char, such as '中', changes and counts as wide.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
}
