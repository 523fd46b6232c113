/*
 * Shows one post in detail, with author, time, text, images and any retweet, above a paged list of
 * its comments. onResume resets paging to page 1 and calls fillData, which fills the header and
 * asks WeiboDao for a page. The reply reaches handler, which passes it to check to append rows and
 * set the list footer's state. startPage, list and list_footer are shared by these steps. The
 * comment and forward buttons first read the stored bind mark; when the account is unbound they
 * open the bind page instead.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.FinalVariable;
import com.utils.Selector;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboInfoActivity extends Activity {
	public String uid = "";
	/**
	 * Base bind URL; the uid and sname parameters are appended wherever it is used.
	 */
	static String bind = "http://push.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3";
	static String CONTENTAPI = "http://push.example/wb/api_v2.php";
	
	public ProgressBar footer_pb;
	public TextView footer_text;
	public View footer_info;
	public List<WeiboContent> pinlunlist;
	public ListView listview;
	public String what;
	public ImageView wb_no_pc;
	public ImageView wb_last;
	public ImageView wb_next;
	public TextView wb_time;
	public String time;
	public WeiboItemInfor weiboinfo;
	public AbsWeiboCommentListAdapter commentListAdapter;
	public View header;
	public View list_footer;
	public ImageView user_img;
	public TextView user_name;
	public WeiboImageDownView imageView, r_imgview;
	public TextView wb_text, wb_status;
	public TextView pinglun_count;
	public TextView zhuanfa_count;
	public TextView zf_username;
	public TextView source;
	public String pc_path;
	Selector selector;
	public SharedPreferences sp_user;
	int firstitem;
	int visitem;
	int totalitem;

	public void onFindView() {

	}

	public void setCommentAdapter(AbsWeiboCommentListAdapter _commentListAdapter) {
		this.commentListAdapter = _commentListAdapter;
	}

	/**
	 * Only message 3 is handled. It carries a JSON user object whose "name" is saved for sname; a
	 * missing "name" is only printed.
	 */
	Handler wbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				JSONObject obj = (JSONObject) msg.obj;
				String username;
				try {
					username = obj.getString("name");
					db.up_webouserinfo(sname, username);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	public LinearLayout retweet;
	public String sname;
	public int startPage = 1;
	public int pageSize = 15;
	public List<WeiboContent> list = new ArrayList<WeiboContent>();
	public DBHelper db;
	LinearLayout mLoadLayout;
	BitmapFactory.Options options;

	/**
	 * msg.obj is a page of comments, or null on failure, and msg.what is passed to check as the
	 * type.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<WeiboContent> list = (List<WeiboContent>) msg.obj;
			check(list, msg.what);
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wb_content);
		wb_no_pc = (ImageView) findViewById(R.id.wb_no_pc);
		db = DBHelper.getDBHelper();
		// sname and db must be set before init and the later loads, which all read them.
		sname = getIntent().getStringExtra("sname");
		uid = PerfHelper.getStringData("set_user");
		selector = new Selector(this);
		sp_user = this.getSharedPreferences("sharebind", 0);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		list_footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		footer_pb = (ProgressBar) list_footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) list_footer.findViewById(R.id.footer_text);
		footer_info = list_footer.findViewById(R.id.info);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The starting intent must carry a WeiboItemInfor under "weoboInfo", because the next
			// lines read from it straight away.
			weiboinfo = (WeiboItemInfor) bundle.getSerializable("weoboInfo");
		}

		// df is a field initializer, so it already exists here even though it is declared further
		// down.
		time = df.format(weiboinfo.getCreated_at());
		wb_time = (TextView) this.findViewById(R.id.wb_time);
		wb_time.setText(time);

		pc_path = weiboinfo.getThumbnail_pic();
		// Only a null thumbnail hides wb_no_pc; an empty string leaves it visible.
		if (pc_path == null) {
			wb_no_pc.setVisibility(View.GONE);
		}

		listview = (ListView) findViewById(R.id.wb_content_list);
		header = LayoutInflater.from(this).inflate(R.layout.wb_list_header, null);

		user_img = (ImageView) this.findViewById(R.id.wb_user_img);
		user_name = (TextView) this.findViewById(R.id.wb_user_name);

		wb_text = (TextView) header.findViewById(R.id.wb_text);
		imageView = (WeiboImageDownView) header.findViewById(R.id.myimageview);
		retweet = (LinearLayout) header.findViewById(R.id.wv_retweeted);
		wb_status = (TextView) header.findViewById(R.id.wb_status);
		zf_username = (TextView) header.findViewById(R.id.zf_username);
		r_imgview = (WeiboImageDownView) header.findViewById(R.id.wb_img);
		source = (TextView) header.findViewById(R.id.wb_source);
		zhuanfa_count = (TextView) header.findViewById(R.id.wb_zhuanfa_count);
		pinglun_count = (TextView) header.findViewById(R.id.wb_pinglun_count);

		// The header is added before setAdapter, the order ListView has historically required for
		// header views.
		listview.addHeaderView(header);
		commentListAdapter = new AbsWeiboCommentListAdapter(this, list);
		// This is a hook run after the default adapter is built and before it is attached, so an
		// override can swap it in through setCommentAdapter.
		onFindView();
		listview.setAdapter(commentListAdapter);
	}

	/**
	 * 填充信息
	 */
	public void fillData() {
		fillTitle();
		fillHeader();
		// Clearing here means each fill starts from an empty list; the caller must reset startPage
		// to 1 first.
		if (list != null)
			list.clear();
		fillListViewFromSina();

	}

	public void refresh(View view) {
		try {
			// Same reset as onResume: page 1, footer back in place, old rows dropped.
			startPage = 1;
			addProgressBar();

			if (list != null) {
				list.clear();
			}
			fillData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void btn_click(View view) {
		// Back works without a network; the comment and forward actions below are checked for a
		// network first.
		if (view.getId() == R.id.wb_back) { //返回
			finish();
		} else if (!Utils.isNetworkAvailable(WeiboInfoActivity.this)) {
			Utils.showToast(R.string.network_error);
		} else if (view.getId() == R.id.wb_pinglun) { //评论
			// getmark reads the stored mark for sname, and only the exact string "true" counts as
			// bound.
			if (getmark(sname).equals("true")) {//判断是否绑定
				Intent i = new Intent(this, WeiboCommentActivity.class);
				i.putExtra("sid", weiboinfo.getId());
				i.putExtra("sname", sname);
				startActivity(i);
			} else {
				Utils.showToast("微博未绑定");
				// 没有绑定微博，跳转到绑定页面
				Intent i = new Intent();
				i.putExtra("m_mainurl", bind + "&uid=" + uid + "&sname=" + sname);
				i.putExtra("sname", sname);
				i.setClass(this, WeiboBangdingActivity.class);
				this.startActivity(i);

			}
		} else if (view.getId() == R.id.wb_zhuanfa) {//转发
			if (getmark(sname).equals("true")) {//判断是否绑定
				Intent i = new Intent(this, WeiboForwardActivity.class);
				i.putExtra("sid", weiboinfo.getId());
				i.putExtra("sname", sname);
				startActivity(i);
			} else {
				Utils.showToast("微博未绑定");
				Intent i = new Intent();
				i.putExtra("m_mainurl", bind + "&uid=" + uid + "&sname=" + sname);

				i.putExtra("sname", sname);
				i.setClass(this, WeiboBangdingActivity.class);
				this.startActivity(i);
			}
		}
	}

	public void back(View view) {
		finish();
	}

	public void fillListViewFromSina() {
		try {
			// The request is asynchronous; the page arrives later in handler and then in check.
			WeiboDao.weibo_get_commentlist(sname, weiboinfo.getId(), startPage, pageSize, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillTitle() {
		user_name.setText(weiboinfo.getName());
		// Concatenating the Spanned result with a String turns it into plain text, so the HTML
		// tags are removed and no styling is kept.
		source.setText("来自" + Html.fromHtml(weiboinfo.getSource()));
	}

	/**
	 * Handles one page. A null page shows an error and the no-data or bind footer. A non-empty
	 * page is appended and startPage is advanced; for example, 15 rows at page 1 keep the footer
	 * and move to page 2. A short page, say 7 of 15 with a non-zero type, removes the footer as
	 * the last page. An empty page shows the no-data footer on page 1 and removes the footer on
	 * later pages.
	 */
	public void check(List<WeiboContent> _list, int type) {

		if (_list == null) {
			listview.removeFooterView(list_footer);
			isloading = false;
			addFooterView("");
			Utils.showToast("网络连接异常");
		} else if (_list.size() > 0) {
			// With the spinner hidden and the text reset to loading_n, the footer is ready to be
			// tapped for the next page.
			footer_text.setText(this.getResources().getText(R.string.loading_n));
			footer_pb.setVisibility(View.GONE);
			list.addAll(_list);
			isloading = true;
			// A type of 0 keeps the footer even after a short page.
			if (_list.size() < pageSize && type != 0) {
				listview.removeFooterView(list_footer);
				isloading = false;
			}
			commentListAdapter.notifyDataSetChanged();
			startPage++;
		} else if (_list.size() == 0) {
			if (startPage == 1) {
				addFooterView("");
			} else {
				listview.removeFooterView(list_footer);
			}
		}
	}

	public SimpleDateFormat df = new SimpleDateFormat("MM月dd日  HH:mm ");
	public SimpleDateFormat df2 = new SimpleDateFormat(" HH:mm ");

	/**
	 * A date on the same local calendar day becomes, for example, "今天   09:05 ", with the extra
	 * space coming from df2. Any other day uses df, giving month, day and time. A null date
	 * returns "".
	 */
	public String buildDate(Date date) {
		Date date1 = new Date();
		String str = "";
		if (date == null)
			return str;
		// Year, month and day of month are compared, so 23:59 yesterday is not "today".
		if (date1.getYear() == date.getYear() && date1.getMonth() == date.getMonth() && date1.getDate() == date.getDate()) {
			str = "今天" + "  " + df2.format(date);
		} else {
			str = df.format(date);
		}
		return str;
	}

	/**
	 * 填充header
	 */
	public void fillHeader() {
		ShareApplication.mImageWorker.loadImage(weiboinfo.getProfile_image_url(), user_img);

		String img = weiboinfo.getThumbnail_pic();
		// The thumbnail is shown only when its URL is non-empty. The original picture becomes the
		// path that a tap on it opens.
		if (!"".equals(img) && img != null) {
			downImg(imageView.txt_view, imageView, img, "thumb_");
			imageView.setImg(img, weiboinfo.getOriginal_pic());
		} else {
			imageView.setVisibility(View.GONE);
		}
		wb_text.setText(weiboinfo.getText());
		// The retweet block stays at its layout default unless the post has a retweeted item.
		if (weiboinfo.getRetweeted() != null) {
			retweet.setVisibility(View.VISIBLE);
			zf_username.setText(weiboinfo.getRetweeted().getName());
			wb_status.setText(weiboinfo.getRetweeted().getText());
			String string = weiboinfo.getRetweeted().getThumbnail_pic();
			if (!"".equals(string) && string != null) {
				downImg(r_imgview.txt_view, imageView, string, "thumb_");
				r_imgview.setImg(string, weiboinfo.getRetweeted().getOriginal_pic());
			} else {
				r_imgview.setVisibility(View.GONE);
			}
		}
		zhuanfa_count.setText(weiboinfo.getrCount());
		pinglun_count.setText(weiboinfo.getcCount());
	}

	public void addProgressBar() {
		// The existing footer is removed before it is added again, so the list never holds it
		// twice.
		if (listview.getFooterViewsCount() > 0) {
			listview.removeFooterView(list_footer);
		}
		listview.addFooterView(list_footer);
		footer_text.setText(this.getResources().getString(R.string.loading_n));
		footer_pb.setVisibility(View.GONE);
		footer_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap on the footer asks for startPage, which check advances after every
				// non-empty page.
				if (Utils.isNetworkAvailable(WeiboInfoActivity.this)) {
					footer_pb.setVisibility(View.VISIBLE);
					footer_text.setText(WeiboInfoActivity.this.getResources().getString(R.string.loading));
					fillListViewFromSina();
				} else {
					Utils.showToast(R.string.network_error);
				}
			}
		});

	}

	public void addFooterView(String str) {
		// As in addProgressBar, removing first keeps a single copy of the footer.
		if (listview.getFooterViewsCount() > 0) {
			listview.removeFooterView(list_footer);
		}
		listview.addFooterView(list_footer);
		footer_pb.setVisibility(View.GONE);
		// When bound, the footer only shows there is no data; when not bound, it opens the bind page.
		if (db.select_wb_bindmark(sname)) {
			footer_text.setText(this.getResources().getString(R.string.weibo_no_data));
			footer_info.setOnClickListener(null);
		} else {
			footer_text.setText(this.getResources().getString(R.string.weibo_bangding_chaka));
			footer_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (Utils.isNetworkAvailable(WeiboInfoActivity.this)) {//跳转到web页面进行绑定
						Intent intentt = new Intent();
						intentt.putExtra("m_mainurl", bind + "&uid=" + uid + "&sname=" + sname);
						intentt.putExtra("sname", sname);
						intentt.setClass(WeiboInfoActivity.this, WeiboBangdingActivity.class);
						startActivity(intentt);
					} else {
						Utils.showToast(R.string.network_error);

					}

				}
			});
		}
	}

	/**
	 * 得到绑定标示
	 */
	public String getmark(String sname) {
		// select_one must return a row for sname; its mark field is the bind flag compared with
		// "true".
		WeiboUserInfor wi = db.select_one(sname);
		return wi.mark;
	}

	boolean isloading = true;

	@Override
	protected void onResume() {
		// Runs on every resume, including after returning from the comment or bind screens, and
		// reloads the header and page 1. The footer shows the spinner and loading text until check
		// replaces them.
		startPage = 1;
		addProgressBar();
		footer_pb.setVisibility(View.VISIBLE);
		footer_text.setText(this.getResources().getString(R.string.loading));
		fillData();
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and closes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler h2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DataTransport dt = (DataTransport) msg.obj;
			// The view tagged with dt.url must be a WeiboImageDownView, because it is cast to one
			// to reach txt_view.
			View v = header.findViewWithTag(dt.url);
			if (v != null) {
				((WeiboImageDownView) v).setVisibility(View.VISIBLE);
				((WeiboImageDownView) v).txt_view.setImageDrawable(dt.bit);
			}
		}
	};

	/**
	 * 下载网络图片
	 */
	public void downImg(ImageView lv, WeiboImageDownView mainView, String url, String type) {
		// The image is loaded into lv, and lv is made visible only when the url is non-null and
		// non-empty.
		if (!"".equals(url) && url != null) {
			ShareApplication.mImageWorker.loadImage(url, lv);
			lv.setVisibility(View.VISIBLE);
		}
	}
}
