/*
 * Fills the feedback screen's device line with Build.VERSION.RELEASE and fixed app version text.
 */
package com.renranix.taiyuannews.ui;

import android.os.Build;
import android.widget.TextView;

import com.ellavel.setting.FeedBack;
import com.renranix.taiyuannews.R;

public class Setting_feedback extends FeedBack {
	@Override
	public void onfindview() {
		TextView te = (TextView) findViewById(R.id.feedback_no);
		te.setText("您的设备是Android," +
				"系统版本为："+Build.VERSION.RELEASE+",使用的是太原新闻快讯Android版,Version:1.0.0");
	}
}
