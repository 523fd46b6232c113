/*
 * A base settings screen that shows a table of rows in a list through SetListAdapter. On each
 * resume it copies the stored text-size value into its row and refreshes the list.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.ellavel.R;
import com.ellavel.setting.SetListAdapter;
import com.utils.cache.PerfHelper;

public class AbsSettingActivity extends Activity {
	public ListView listView = null;
	public Object[][] data = null;
	public SetListAdapter adapter = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_main_activity);
		PerfHelper.getPerferences(AbsSettingActivity.this);
		// initdata must fill data before findview hands it to the adapter.
		initdata();
		findview();
		addListener();
	}
	public void initdata(){
		
	}
	private void addListener() {
	}
	public void findview() {
		listView = (ListView) findViewById(R.id.set_main_ListView);
		adapter = new SetListAdapter(this, data,listView);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		// Matches rows whose first column is the text-size icon id as a string. Their third column
		// gets the stored "set_text" value.
		for (int i = 0; i < data.length; i++) {
			if(String.valueOf(R.drawable.setting_textsize_logo).equals(data[i][0])){
				data[i][2] = PerfHelper.getIntData("set_text");
			}
		}
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
}
