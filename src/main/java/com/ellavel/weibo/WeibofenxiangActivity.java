/*
 * Lets the user post an article share to one microblog platform chosen by the "sname" extra.
 * onCreate reads the extras. findView then prefills the text, asking WeiboDao.weibo_get_shortid
 * for a link asynchronously when none came in. initData styles the page per platform, and
 * addListener keeps the remaining-character counter in step with edits. The share button calls
 * fenxiang, which checks network, length and binding before handing the text to WeiboDao. Results
 * come back as message codes to handler. onResume rereads the bound account name from the database
 * each time the page returns to the front.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.utils.BaseActivity;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

public class WeibofenxiangActivity extends Activity implements BaseActivity{

	/**微博平台名称    分享标题     文章shortID*/
	private String sname,title,shortID;
	/**
	 * Shared database helper holding each platform's binding record, read by reflash, getmark and
	 * fenxiang.
	 */
	private DBHelper db;
	private boolean mark=true;
	/**分享链接    注册地址*/
	private String url,zhuc_url="http://weibo.cn/dpool/ttt/h5/reg.php?wm=4068&act=card";
	private TextView vb_bind,zishu_textView,load_TextView,wb_share_title,vb_text;
	/**用户id  字数提示*/
	private String uid="",mWordTip;
	/**微博长度限制*/
	private int num=280;
	/**提交按钮   注册按钮*/
	private ImageView commit_img,regist_img;
	/**正在提交记载图*/
	View load=null;
	/**发送内容控件*/
	private EditText comment_view;
	/**文章id   图片地址*/
	private String  aid,picurl;
	/**按钮监听*/
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An empty text does nothing. Otherwise the loading label is set before fenxiang may
			// show the loading view, and the soft keyboard is closed afterwards.
			if(v.getId()==R.id.content_share){
				
				if(!comment_view.getText().toString().equals("")){
					
					
					load_TextView.setText(getResources().getString(R.string.start_send));
					fenxiang();
					InputMethodManager imm = (InputMethodManager) getSystemService(
		                    Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(comment_view.getWindowToken(), 0);
					
				}
			}else if(v.getId()==R.id.content_regist){

				zhuce();
			}
		}
	};
	/**
	 * Red and normal colour lists for the counter, loaded in onCreate before initData reads them.
	 */
	public ColorStateList csl_h ;
	public ColorStateList csl_n;;

	/**
	 * Every result code except vb_shortid and vb_bind hides the loading view before its toast.
	 * vb_shortid carries the short link in obj, and vb_error carries the message text to show.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Replaces any typed text with the platform display name, title and short link, and
			// keeps the link in shortID for the renren branch of fenxiang.
			case WeiboDao.vb_shortid:
				String sharestring=String.valueOf(msg.obj);
				shortID=sharestring;
				comment_view.setText(ShareApplication.wb_namemap.get(sname)+"  "+title+"  "+sharestring);
				load.setVisibility(View.GONE);
				load_TextView.setText(getResources().getString(R.string.send_text));
				load.setVisibility(View.GONE);
				break;
			case WeiboDao.vb_success:
				load.setVisibility(View.GONE);
				Utils.showToast(R.string.share_success);
				finish();
				break;
			case WeiboDao.vb_text_long:
				load.setVisibility(View.GONE);
				Utils.showToast(R.string.weibo_text_long);
				break;
			case WeiboDao.vb_conten_null:
				load.setVisibility(View.GONE);
				Utils.showToast(R.string.data_not_null);
				break;
				
			case WeiboDao.vb_bind:
				Utils.showToast(R.string.you_no_binding);
				load.setVisibility(View.GONE);
				break;

			case WeiboDao.vb_error:
				load.setVisibility(View.GONE);
				Utils.showToast(msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public WeiboUserInfor getmark(String sname){
		return db.select_one(sname);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aritcle_share);
		db=DBHelper.getDBHelper();

		aid=getIntent().getStringExtra("aid");//获取文章id
		sname=getIntent().getStringExtra("sname");
		title=getIntent().getStringExtra("title");
		picurl=getIntent().getStringExtra("shareURL");
		shortID=getIntent().getStringExtra("shortID");
		
		csl_h = getResources().getColorStateList(R.color.red);
	 	csl_n = getResources().getColorStateList(R.color.textsize);
		
		findView();//初始化控件
		initData("");//加载初始化数据
		addListener(); //绑定监听事件
	}
	/**
	 * Opens the binding screen on the registration address with uid and a fixed sina parameter
	 * appended, passing the current sname separately.
	 */
	private void zhuce() {
		load.setVisibility(View.GONE);
		Intent intent=new Intent();
		intent.putExtra("m_mainurl", zhuc_url+"&uid="+uid+"&sname=sina");
		intent.putExtra("sname", sname);
		intent.setClass(this, WeiboBangdingActivity.class);
		startActivity(intent);
	}
	/**分享发送*/
	private void fenxiang() {
		// A picurl that is null, empty or the text "null" becomes null so no image is sent. A
		// relative path gets Urls.main prepended, e.g. "/a.jpg" becomes Urls.main + "/a.jpg".
		if(picurl!=null&&!"".equals(picurl)&&!("null".equals(picurl))){
			if(!picurl.startsWith("http")){
				picurl=Urls.main+picurl;
			}
		}else{
			picurl=null;
		}
		if(!Utils.isNetworkAvailable(this)){
    		Utils.showToast(R.string.network_error);
    	}
    	else{
    		// Units left out of 280, halved for the check. Integer division makes -1/2 equal 0, so
    		// a total of 281 units passes and only 282 or more is refused.
    		int ns = num - getCharacterNum(comment_view.getText().toString());
    		if(ns/2 < 0){
    			Utils.showToast("字数不能超过140个字，请编辑后再进行分享");
    		}
    		else{
		    		// Only a platform marked bound in the database posts. An unbound one opens the
		    		// binding screen with WeiboDao.pushbind, the saved "set_user" id and sname
		    		// instead.
		    		if(db.select_wb_bindmark(sname)){
		    			load.setVisibility(View.VISIBLE);
		    			if (sname.equals("renren")) {
		    				if(shortID.indexOf("http://")<0){
		    					url ="http://www.newsapp.example/";
		    				}else {
		    					url=shortID.substring(shortID.indexOf("http://"));
							}
							try {
								WeiboDao.weibo_share_article_renren(sname, comment_view.getText().toString(), picurl, url,title, handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								WeiboDao.weibo_share_article(sname, comment_view.getText().toString(), picurl, handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
		    		}else {
		    			Intent intent = new Intent();
						intent.putExtra("m_mainurl", WeiboDao.pushbind + "&uid=" + PerfHelper.getStringData("set_user") + "&sname="+ sname);
						intent.putExtra("sname", sname);
						intent.setClass(this, WeiboBangdingActivity.class);
						startActivity(intent);
					}
	    	}
    	}
	}
	@Override
	protected void onResume() {
		reflash();
		super.onResume();
	}
	public void myFinish(View view){
		finish();
	}
	public void onfindView() {
		
	}
	@Override
	public void findView() {
		commit_img=(ImageView) findViewById(R.id.content_share);
		regist_img=(ImageView) findViewById(R.id.content_regist);
 		wb_share_title=(TextView) findViewById(R.id.wb_share_title);
		zishu_textView=(TextView) findViewById(R.id.zishu_textview);
		vb_bind=(TextView) findViewById(R.id.wb_bind_text);
		vb_text=(TextView) findViewById(R.id.weibo_zc_t);
		load_TextView=(TextView) findViewById(R.id.load_text);
		load=findViewById(R.id.loading);
		
		comment_view=(EditText) findViewById(R.id.wb_zhuanfa_conmment);
		// With a shortID the text is ready at once. Otherwise the short link is requested
		// asynchronously and handler case vb_shortid fills the text.
		if(shortID!=null&&!"".equals(shortID)){
			comment_view.setText(ShareApplication.wb_namemap.get(sname)+shortID);
			load.setVisibility(View.GONE);
		}else{
			try {
				load_TextView.setText("正在加载文章信息");
				load.setVisibility(View.VISIBLE);
				WeiboDao.weibo_get_shortid(aid, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// In the asynchronous case the box is still empty here, so the counter starts at 280/2 =
		// 140.
		int ns = num - getCharacterNum(comment_view.getText().toString());
		mWordTip  = String.format(getResources().getString(R.string.weibo_text_tip), ns/2 + "");
		zishu_textView.setText(mWordTip);
		onfindView();
	}
	
	/**
	 * 获取字符个数(包含汉字 算两个字符)
	 * @param content
	 * @return
	 */
	public static int getCharacterNum(String content) {
		// Each char counts one unit, plus one more when getChineseNum flags it. So "ab" is 2 units
		// and two Chinese characters are 4, while null or empty gives 0.
		return (content == null || "".equals(content)) ? 0 : content.length() + getChineseNum(content);
	}
	
	/**
	 * 获取汉字个数
	 * @param s
	 * @return
	 */
	public static int getChineseNum(String s) {
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // Casting to byte keeps the low eight bits as a signed value, and casting back
            // sign-extends, so only chars 0–127 survive unchanged. Any char from 128 up counts as
            // wide, Chinese or not; e.g. 'A' (65) stays 65, while 'é' (233) comes back as 0xFFE9.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }
	
	@Override
	public void update() {
		
	}
	@Override
	public void addListener() {
		// The empty listener makes the loading overlay clickable, so it absorbs taps meant for
		// views under it while a request runs.
		load.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		comment_view.addTextChangedListener(new TextWatcher(){  
            
            private CharSequence temp;
            private int selectionStart ;  
            private int selectionEnd ; 
  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,int count) {  
            	
                temp = s;  
            }  
  
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}  
              
              
            @Override  
            public void afterTextChanged(Editable s) {  
            	
            	// The counter turns red at one unit left or fewer, since 1/2 is 0; e.g. 279 units
            	// leaves number 1 and shows 0.
            	int number = num - getCharacterNum(comment_view.getText().toString());
            	mWordTip  = String.format(getResources().getString(R.string.weibo_text_tip), number /2 + "");
            	zishu_textView.setText(mWordTip);
            	if (number/2 <= 0) {
            		zishu_textView.setTextColor(csl_h);
				}
				else {
					zishu_textView.setTextColor(csl_n);
				}
                selectionStart = comment_view.getSelectionStart();  
                selectionEnd = comment_view.getSelectionEnd();  
                // This trims only when the total is exactly 281 units, so 140 Chinese characters
                // fit. It removes the character before the cursor plus any selection. A larger
                // paste is left for the check in fenxiang.
                if (getCharacterNum(comment_view.getText().toString()) > num && number/2 >= 0) {
					s.delete(selectionStart  -1, selectionEnd);  
					// the nested callback from delete() has refreshed selectionEnd to the new cursor
					int tempSelection = selectionEnd;
					// Setting the text fires this watcher again, but at least one unit has been
					// removed, so the total is now 280 or less and no second trim happens.
					comment_view.setText(s);
					comment_view.setSelection(tempSelection);
				}
            }  
        });
	}
	@Override
	public void initData(String type) {
		commit_img.setOnClickListener(listener);
		regist_img.setOnClickListener(listener);
		int ns = num - getCharacterNum(comment_view.getText().toString());
		// Same halved check as the watcher, run once on the prefilled text; it toasts only when
		// that text already leaves no room.
		if (ns / 2 <= 0) {
			Utils.showToast("字数过多,请编辑后再分享……");
			zishu_textView.setTextColor(csl_h);
		}
		else {
			zishu_textView.setTextColor(csl_n);
		}
		// Any sname other than sina, qq, 163 or sohu falls through to the renren title, with
		// registration hidden as for qq.
		if(sname.equals("sina")){
			vb_text.setText(R.string.weibo_sina_zc_t);
			wb_share_title.setText("分享到新浪微博");
		}else if(sname.equals("qq")){
			regist_img.setVisibility(View.INVISIBLE);
			vb_text.setVisibility(View.INVISIBLE);
			wb_share_title.setText("分享到腾讯微博");
		}else if(sname.equals("163")){
			vb_text.setText(R.string.weibo_163_zc_t);
			wb_share_title.setText("分享到网易微博");
		}else if(sname.equals("sohu")){
			vb_text.setText(R.string.weibo_sohu_zc_t);
			wb_share_title.setText("分享到搜狐微博");
		}else {
			regist_img.setVisibility(View.INVISIBLE);
			wb_share_title.setText("分享到人人");
			vb_text.setVisibility(View.INVISIBLE);
		}
		
	}
	@Override
	public void reflash() {
		WeiboUserInfor wi = db.select_one(sname);
		// The mark is stored as text, so only the exact string "true" counts as bound; a missing
		// record must not come back here as null.
		if ("true".equals(wi.mark)) {
			vb_bind.setText(wi.username);
		} else {
			vb_bind.setText(R.string.weibo_bind_text_false);
		}
	}
}
