/*
 * Lets the user pick small, medium or large text. The choice is stored under "set_text" as "s",
 * "m" or "b"; the chosen button gets its highlighted drawable, the other two their normal one, and
 * a preview text is set to 15, 17 or 19.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.cache.PerfHelper;

/**
 * 设置字体大小
 */
public class TextSize extends Activity implements View.OnClickListener {
	ImageView back;
	ImageView big;
	ImageView middle;
	ImageView samll;
	TextView textview;

	/**
	 * Back closes the screen and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl_return;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bl_return = true;
		} else {
			bl_return = super.onKeyDown(keyCode, event);
		}
		return bl_return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_textsize);
		this.back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		big = (ImageView) findViewById(R.id.big);
		middle = (ImageView) findViewById(R.id.middle);
		samll = (ImageView) findViewById(R.id.samll);
		big.setOnClickListener(this);
		middle.setOnClickListener(this);
		// Medium is highlighted before the stored value is read, so an unset or unknown value
		// shows medium selected while the preview keeps its layout size.
		middle.setBackgroundResource(R.drawable.middle_h);
		samll.setOnClickListener(this);
		this.textview = (TextView) findViewById(R.id.text);
		// The stored value is read once here; each later change comes through onClick.
		String text = PerfHelper.getStringData("set_text");
		if ("s".equals(text)) {
			big.setBackgroundResource(R.drawable.big_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_h);
			// setTextSize(float) takes scaled pixels (sp).
			textview.setTextSize(15);
		} else if ("m".equals(text)) {
			big.setBackgroundResource(R.drawable.big_n);
			samll.setBackgroundResource(R.drawable.small_n);
			middle.setBackgroundResource(R.drawable.middle_h);
			textview.setTextSize(17);
		} else if ("b".equals(text)) {
			big.setBackgroundResource(R.drawable.big_h);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_n);
			textview.setTextSize(19);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.big) {
			// Each tap saves immediately; there is no confirm step, and leaving keeps the last
			// choice.
			PerfHelper.setInfo("set_text", "b");
			big.setBackgroundResource(R.drawable.big_h);
			samll.setBackgroundResource(R.drawable.small_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			textview.setTextSize(19);

		} else if (v.getId() == R.id.middle) {
			PerfHelper.setInfo("set_text", "m");
			middle.setBackgroundResource(R.drawable.middle_h);
			big.setBackgroundResource(R.drawable.big_n);
			samll.setBackgroundResource(R.drawable.small_n);
			textview.setTextSize(17);
		} else if (v.getId() == R.id.samll) {
			PerfHelper.setInfo("set_text", "s");
			textview.setTextSize(15);
			big.setBackgroundResource(R.drawable.big_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_h);
		}
	}

}
