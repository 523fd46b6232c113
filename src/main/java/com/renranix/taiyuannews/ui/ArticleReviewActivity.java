/*
 * Shows the reviews for one article, whose id arrives as the "wid" extra. fillListViewReview
 * builds an offset/count request for the current page. downContent fetches and parses it on a
 * worker thread into list and count. handler then brings the result to the main thread, where
 * update appends it to datas for ReviewListViewAdaptor. The list footer loads the next page when
 * tapped and is removed once a short page arrives. A failed load moves page back one. The comment
 * image opens ArticleReviewTextActivity with the same wid.
 */
package com.renranix.taiyuannews.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.dao.ClientInfo;
import com.renranix.taiyuannews.R;
import com.utils.FinalVariable;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *评论列表
 *
 */
@SuppressLint("SimpleDateFormat")
public class ArticleReviewActivity extends Activity implements OnClickListener {

	/**
	 * Taken from the set_user preference.
	 */
	String uid = "";
	boolean login = false;// 是否登陆
	SharedPreferences sp;
	/**
	 * Holds every loaded review; the adapter reads this list directly.
	 */
	public List<Content> datas = new ArrayList<Content>();
	private TextView how_review;
	ReviewListViewAdaptor adapter;
	ReviewListViewAdaptor re;
	private ImageView set_back;
	private ListView review_list;
	private String count;
	private String wid;
	/** Page size. update() treats a shorter page as the last one. */
	private int count_no = 15;
	/**
	 * Zero-based page index; the request offset is page * count_no.
	 */
	private int page = 0;
	View list_footer = null;
	/**
	 * Only the latest page. The worker thread replaces it on each successful parse.
	 */
	List<Content> list = new ArrayList<Content>();
	private View loading;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.articlereview);

		PerfHelper.getPerferences(ArticleReviewActivity.this);
		uid = PerfHelper.getStringData("set_user");
		// With no stored user, client info is sent first and set_user is read again.
		if ("".equals(uid)) {
			try {
				ClientInfo.sendClient_UserInfo(FinalVariable.pid,
						ArticleReviewActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uid = PerfHelper.getStringData("set_user");
		}
		Intent intent = this.getIntent();
		wid = intent.getStringExtra("wid");

		PerfHelper.getPerferences(this);

		set_back = (ImageView) findViewById(R.id.set_back);
		how_review = (TextView) findViewById(R.id.how_review);
		review_list = (ListView) findViewById(R.id.review_listview);
		// The footer is added before update() sets the adapter, since older Android versions
		// require addFooterView before setAdapter.
		list_footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		footer_pb = (ProgressBar) list_footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) list_footer.findViewById(R.id.footer_text);
		pinglun = (ImageView) findViewById(R.id.article_pinglun_text);
		pinglun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ArticleReviewActivity.this,
						ArticleReviewTextActivity.class);
				intent.putExtra("wid", wid);
				startActivity(intent);
			}
		});
		footer_info = list_footer.findViewById(R.id.info);
		footer_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					footer_text.setText(getResources().getString(
							R.string.loading));
					footer_pb.setVisibility(View.VISIBLE);
					// page is increased before the fetch; message 10005 moves it back, so the next
					// tap retries the same page.
					page++;
					fillListViewReview();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		loading = this.findViewById(R.id.loading);
		// Hidden again on update, nomore or 10005, but not on error.
		loading.setVisibility(View.VISIBLE);
		set_back.setOnClickListener(this);
		review_list.addFooterView(list_footer);
		fillListViewReview();
	}

	/**
	 * The back key closes the screen; every key is reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Returning false lets the system handle the key as well, even after finish().
		return false;
	}

	public void clearup(View v) {

	}

	/**
	 * Runs on the main thread after message update. It appends the latest page to datas; the first
	 * page also creates the adapter and shows the total count. A page under count_no removes the
	 * footer. An empty page only shows a toast, on any page.
	 */
	public void update() {
		if (list != null && list.size() != 0) {
			// adapter is null only until the first page with items arrives; the total count is
			// shown only then.
			if (adapter == null) {
				for (int i = 0; i < list.size(); i++) {
					datas.add(list.get(i));
				}
				adapter = new ReviewListViewAdaptor(this);
				review_list.setAdapter(adapter);
				how_review.setText(count);
				// Example with count_no 15: a first page of 9 removes the footer. A last page of
				// exactly 15 keeps it, and the next tap gets the nomore or empty response instead.
				if (list.size() < count_no) {
					handler.sendEmptyMessage(FinalVariable.remove_footer);

				}
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				datas.add(list.get(i));
			}
			if (list.size() < count_no) {

				handler.sendEmptyMessage(FinalVariable.remove_footer);
			}
			adapter.notifyDataSetChanged();

			return;
		} else {
			Utils.showToast("暂无评论");
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.set_back:
			finish();
			break;
		default:

		}
	}

	class ReviewListViewAdaptor extends BaseAdapter {
		LayoutInflater inflater;

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void addDatas(List list) {
			if (datas != null)
				datas.addAll(list);
			notifyDataSetChanged();
		}

		public ReviewListViewAdaptor(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled, with their child views kept in a ViewHolder tag, so each
			// lookup runs once per row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.article_review_items,
						null);
				holder = new ViewHolder();
				holder.vi = convertView.findViewById(R.id.review_list_view);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.article_review_title);
				holder.create_time = (TextView) convertView
						.findViewById(R.id.article_review_time);
				holder.text = (TextView) convertView
						.findViewById(R.id.article_review_des);
				holder.client = (TextView) convertView
						.findViewById(R.id.article_review_from);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Content content = datas.get(position);
			if (content != null) {
				// Every field is rebound on each call, because a recycled row still shows the last
				// review it held.
				holder.vi.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.user_name.setText(content.getUname());
				holder.create_time.setText(buildDate(content.getDate_str()));
				holder.text.setText(content.getContent());
				holder.client.setText(content.getclient());
			}
			return convertView;
		}

		class ViewHolder {
			TextView user_name;
			TextView text;
			TextView create_time;
			TextView client;
			View vi;
		}

	}

	private void fillListViewReview() {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Example: page 2 with count_no 15 requests offset 30, count 15.
		param.add(new BasicNameValuePair("offset", String.valueOf(page
				* count_no)));
		param.add(new BasicNameValuePair("count", String.valueOf(count_no)));
		downContent(1, Urls.review_url + wid, param);
	}

	private void downContent(final int type, final String url,
			final List<NameValuePair> param) {
		// The network call runs off the main thread and results reach the UI only through handler.
		// Any exception, such as a missing JSON field, posts message 10005.
		new Thread() {
			@Override
			public void run() {
				JSONObject obj;
				JSONObject obj1;
				JSONArray json;
				try {
					String jsons = ClientInfo.getinfo(url, param);
					System.out.println("评论返回:" + jsons);
					obj1 = new JSONObject(jsons);
					// A code of "0" ends the load with nomore and leaves list and count unchanged.
					if (obj1.getString("code") == "0"
							|| obj1.getString("code").equals("0")) {
						handler.sendEmptyMessage(FinalVariable.nomore);
						return;
					}
					// count and list are written here and read in update() on the main thread
					// after message update.
					count = obj1.getString("count");
					json = obj1.getJSONArray("list");
					// A new list object is used for each fetch; the main thread reads it after
					// message update.
					list = new ArrayList<Content>();
					int counts = json.length();
					for (int i = 0; i < counts; i++) {
						Content o = new Content();
						obj = json.getJSONObject(i);
						o.uid = obj.getString("uid");
						o.uname = obj.getString("name");
						o.content = obj.getString("content");
						o.date_str = obj.getString("adddate");
						o.client = obj.getString("client");
						list.add(o);
					}
					// update is sent only after the whole array is parsed; a missing field in any
					// item sends the whole page to 10005 instead.
					Message msg = new Message();
					msg.what = FinalVariable.update;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(10005);
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FinalVariable.update:// 刷新数据
				// initfooter posts its work, so the footer text resets after this message
				// finishes.
				initfooter();
				update();
				loading.setVisibility(View.GONE);
				break;
			case FinalVariable.remove_footer:// 无更多数据 设置footer无效
				// Removes the footer only while one is attached, so repeated remove_footer messages
				// do no harm.
				if (review_list != null && list_footer != null
						&& review_list.getFooterViewsCount() > 0)
					review_list.removeFooterView(list_footer);
				break;
			// Only resets the footer; the loading view stays as it is.
			case FinalVariable.error:
				initfooter();
				break;
			case FinalVariable.addfoot:
				// Re-adds the footer only when none is attached, so repeated messages add it just
				// once.
				if (review_list != null && list_footer != null
						&& review_list.getFooterViewsCount() == 0)
					review_list.addFooterView(list_footer);
				break;
			case FinalVariable.nomore:
				loading.setVisibility(View.GONE);
				Utils.showToast("暂无评论");
				initfooter();
				break;
			case 10005:// 加载失败 页码退回，再点footer重新加载这一页
				// The guard keeps the first page at 0.
				if (page > 0)
					page--;
				loading.setVisibility(View.GONE);
				Utils.showToast(R.string.network_error);
				initfooter();
				break;
			default:
				break;
			}
		}
	};
	private TextView footer_text;
	ProgressBar footer_pb;
	View footer_info;
	ImageView pinglun;

	/**
	 * Posting to handler lets any thread call this; the UI changes always run on the main thread.
	 */
	private void initfooter() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				footer_text.setText(getResources().getString(
						R.string.loading_n));
				footer_pb.setVisibility(View.GONE);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat olddf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private String buildDate(String date) {
		Date da = null;
		try {
			da = olddf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// unparseable date: show the raw text
		if (da == null) {
			return date;
		}
		// Both formats are used only from getView, on the main thread.
		return df.format(da);
	}
}
