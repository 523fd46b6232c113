/*
 * About screen that fills four labels, the stored "set_user" id, a fixed version label, a fixed
 * contact email and the app's version name, and closes on the back button or key.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.utils.cache.PerfHelper;

public class Version extends Activity implements View.OnClickListener {
	TextView t_uid;
	TextView t_aid;
	TextView t_mail;
	TextView t_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_version);

		this.t_uid = (TextView) findViewById(R.id.version_uid);
		// Concatenation shows a null result from PerfHelper as "UID: null".
		t_uid.setText("UID: " + PerfHelper.getStringData("set_user"));
		this.t_aid = (TextView) findViewById(R.id.version_aid);
		t_aid.setText("A M: " + "1.0.0");
		this.t_mail = (TextView) findViewById(R.id.version_email);
		t_mail.setText("E-MAIL: support@vendor.example");
		this.t_version = (TextView) findViewById(R.id.version_code);
		// The version name comes from ShareApplication.shaer, unlike the fixed "1.0.0" label
		// above.
		t_version.setText("版本号: " + ShareApplication.shaer.getVersionName());
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);

	}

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
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

}
