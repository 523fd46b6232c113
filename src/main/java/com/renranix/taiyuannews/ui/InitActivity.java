/*
 * Splash screen that prepares the app and then opens MainActivity. onCreate records the screen
 * size, seeds default preference values and starts initData's worker thread. The worker first asks
 * the server whether a newer column file exists and, if so, downloads it and replaces the stored
 * parts; it then registers the device on a first run or waits two seconds otherwise. It reports to
 * the handler on the main thread, which starts PushService and MainActivity, or on message 4
 * closes the screen and shows a network error.
 */
package com.renranix.taiyuannews.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Data;
import com.ellavel.entity.part;
import com.ellavel.push.PushService;
import com.renranix.taiyuannews.R;
import com.utils.FinalVariable;
import com.utils.GpsUtils;
import com.utils.JniUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化页 启动页面
 */
public class InitActivity extends Activity {
	Data data = null;
	DBHelper db = DBHelper.getDBHelper();
	Data pendingData;
	/**
	 * Any message other than 4 counts as ready; mainurl is built here, after the worker has
	 * finished, so it reads the current set_user value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				InitActivity.this.finish();
				Utils.showToast(R.string.network_error);
			} else {
				ShareApplication.mainurl = "&uid=" + PerfHelper.getStringData("set_user") + "&e=" + JniUtils.getkey()
						+ "&platform=a&pid=" + FinalVariable.pid + "&mobile=" + URLEncoder.encode(Build.MODEL);
				Intent service = new Intent();
				service.setClass(InitActivity.this, PushService.class);
				InitActivity.this.startService(service);
				Intent i = new Intent();
				i.setClass(InitActivity.this, MainActivity.class);
				startActivity(i);
				InitActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PerfHelper.getPerferences(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_ui);
		Display dis = getWindowManager().getDefaultDisplay();
		ShareApplication.dis = dis;
		PerfHelper.setInfo(PerfHelper.phone_w, dis.getWidth());// 获取分辨率宽
		PerfHelper.setInfo(PerfHelper.phone_h, dis.getHeight());// 获取分辨率高
		PerfHelper.getPerferences(this);

		GpsUtils.getLocation();
		// First-run defaults: second_time is sent as lastupdate by getsecond_have, and class_file
		// names the column file that getsecond_txt downloads.
		if("".equals(PerfHelper.getStringData("second_time"))){
			PerfHelper.setInfo("second_time", "000000000");
		}
		if("".equals(PerfHelper.getStringData("class_file"))){
			PerfHelper.setInfo("class_file", "class.txt");
		}
		if("".equals(PerfHelper.getStringData("send_endtime")))
		{
			PerfHelper.setInfo("send_endtime", "0000000000000");
		}
		initData();

	}


	String second_text="http://news.cms.example/";
	String second_have="http://news.cms.example/class.php";
	/**
	 * 初始化数据
	 */
	public void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 栏目有更新时下载栏目文件
				if(getsecond_have()){
					// If getsecond_txt fails, second_time stays unchanged, so the next launch asks
					// for the update again.
					getsecond_txt();
				}
				// An empty set_user marks a first run: the device is registered and the parts are
				// initialised, and any exception there ends in message 4.
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					try {
						ClientInfo.sendClient_UserInfo(FinalVariable.pid, InitActivity.this);// 向服务端发送信息
						// Message 1 is sent after initparts, so navigation starts once parts are
						// set up.
						db.initparts();
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				} else {
					try {
						// Later runs only keep the splash up for two seconds.
						Thread.sleep(2000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity started for a result closes this screen when it returns.
		finish();
	}
	/**
	 * Running part_index counters for the "87" and "126" groups; each group is numbered upward
	 * from these values, which start at 0.
	 */
	int index=0;
	int indexs=0;
	/** The column file's time from getsecond_have, saved as second_time once getsecond_txt has stored it. */
	String lastupdate;
    /**
     * Returns true only when the server answers code 1; any other code, or a network or JSON
     * error, gives false and nothing is downloaded.
     */
    public boolean getsecond_have(){
    	boolean result=true;
    	List<NameValuePair> param = new ArrayList<NameValuePair>();
    	try {
    		// Code 1 means a newer column file exists: its name is stored at once, its time only
    		// after getsecond_txt stored the columns, so a failed download is offered again.
    		String jsons=ClientInfo.getinfo(second_have+"?lastupdate="+PerfHelper.getStringData("second_time"),param);
    		JSONObject json=new JSONObject(jsons);
    		if(json.getInt("code")==1){
    			lastupdate=json.getString("lastupdate");
    			PerfHelper.setInfo("class_file", json.getString("class_file"));
    		}else{
    			result=false;
    		}
		} catch (Exception e) {
			e.printStackTrace();
			result=false;
		}
    	return result;
    }
    public boolean getsecond_txt(){
    	boolean result=true;
    	List<part> design_patrs=new ArrayList<part>();
    	InputStream is = null;
    	 try {
    	     // The file name comes from class_file, as set by getsecond_have or by the class.txt
    	     // default.
    	     URL url = new URL(second_text+PerfHelper.getStringData("class_file"));
    	     URLConnection ucon = url.openConnection();
    	     is = ucon.getInputStream();
    	     BufferedInputStream bis = new BufferedInputStream(is);

    	     ByteArrayBuffer baf = new ByteArrayBuffer(100);
    	     int current = 0;
    	     // Reads the body one byte at a time into a buffer that grows from 100 bytes, then
    	     // decodes the whole of it as UTF-8.
    	     while((current = bis.read()) != -1){
    	        baf.append((byte)current);
    	     }
    	        String myString = new String(baf.toByteArray(),"UTF-8"); 
    	            JSONObject jsons=new JSONObject(myString);
    	             // Both arrays "87" and "126" must exist, with name and sa on every entry; a
    	             // missing key throws and leaves the stored parts and second_time untouched.
    	             // Example: 3 entries under "87" and 2 under "126" give parts indexed 0 to 2
    	             // and 0 to 1, each tagged with its group key.
    	             JSONArray json=jsons.getJSONArray("87");
    	             final int count=json.length();
    	                for(int i=0;i<count;i++)
    	                {
    	                	JSONObject obj=json.getJSONObject(i);
    	                	 part p=new part();
    	                	 p.part_name=obj.getString("name");
    	                	 p.part_sa=obj.getString("sa");
    	                	 p.part_index=index;
    	                	 index++;
    	                	 p.part_type="87";
    	                	 design_patrs.add(p);
    	                }
    	             
    	             json=jsons.getJSONArray("126");
       	             final int counts=json.length();
       	             
       	                for(int i=0;i<counts;i++)
       	                {
       	                	JSONObject obj=json.getJSONObject(i);
       	                	 part p=new part();
       	                	 p.part_name=obj.getString("name");
       	                	 p.part_sa=obj.getString("sa");
       	                	 p.part_index=indexs;
       	                	 indexs++;
       	                	 p.part_type="126";
       	                	 design_patrs.add(p);
       	                }
       	                
       	                // Old parts are deleted only after both arrays have parsed and are then
       	                // replaced as a whole; second_time is saved last, so it moves only once
       	                // the insert has returned.
       	                DBHelper.getDBHelper().delete_parts();
       	                DBHelper.getDBHelper().insert(design_patrs, "part_list",part.class);
       	                PerfHelper.setInfo("second_time", lastupdate);
    	} catch (Exception e) {
    		result=false;
    	} finally {
    		// The stream is closed on both success and failure; an error while closing is ignored.
    		try {
    			if (is != null) is.close();
    		} catch (IOException e) {
    		}
    	}
    	return result;
    }
}
