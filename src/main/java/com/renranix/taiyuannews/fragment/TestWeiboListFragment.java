/*
 * Lists microblog posts from a fixed JSON endpoint, and each row shows the author, the time, the
 * text, an optional thumbnail and an optional reposted post with its own thumbnail. The first load
 * goes through getDataFromNet with zero paging keys. loadmore runs on a new thread and sends the
 * creation string and id of the last shown post with pageflag 1. Both paths end in
 * weilist_FromNet, which builds the query and hands it to WeiboDao. Results come back through
 * handler messages and onDataLoadComplete, and getDataFromDB returns null, so nothing is read from
 * a local store.
 */
package com.renranix.taiyuannews.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Data;
import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboItemInfor;
import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.ui.WeiboInfoActivity;
import com.renranix.taiyuannews.weibo.WeiboDao;
import com.utils.FinalVariable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class TestWeiboListFragment extends ListFragment<WeiboItemInfor> {
	/**
	 * Holder kept as the row view's tag, so each view is looked up only once, when the row is
	 * inflated.
	 */
	static class Viewitem {
		TextView create_time, user_name, text,zf_username;
		ImageView user_img;
		WeiboImageView text_img,img;
		LinearLayout retweeted;
		ImageView nopic;
		TextView status, source, ccount, rcount;
	}

	private static final String KEY_CONTENT = "TestWeiboListFragment:parttype";
	/**
	 * Shows creation time to the minute, with no seconds.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Ends at "wbid=", so weilist_FromNet places the type argument (oldtype) right after it as
	 * that parameter's value.
	 */
	public static final String base_url = "http://api.example/wb/api_v2.php?action=weiboinfo&sname=qq&pid="
			+ FinalVariable.pid + "&wbid=";

	public static ListFragment<WeiboItemInfor> newInstance(String type) {
		TestWeiboListFragment tf = new TestWeiboListFragment();
		tf.init(type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		if (parttype == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	Drawable defaultimage;
	View listhead;

	@Override
	public void onfindView(View view) {
		getResources();

		setSecond(false);
	}

	@Override
	public void itemClick(WeiboItemInfor item, int position) {
		Intent intent = new Intent(getActivity(), WeiboInfoActivity.class);
		Bundle bundle = new Bundle();
		// The post is sent whole as a Serializable extra under the exact key "weoboInfo".
		bundle.putSerializable("weoboInfo", item);
		intent.putExtra("sname", "qq");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public View getListHeadview(WeiboItemInfor item) {
		return null;
	}

	@Override
	public View getListItemview(View itemView, WeiboItemInfor weiboinfo,
			int position) {
		Viewitem h = null;
		// A new row is inflated and looked up; a reused row takes its holder from the tag.
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.wb_list_items, null);
			h = new Viewitem();
			h.create_time = (TextView) itemView
					.findViewById(R.id.wb_create_time);
			h.nopic = (ImageView) itemView.findViewById(R.id.wb_no_pc);
			h.user_img = (ImageView) itemView.findViewById(R.id.wb_user_img);
			h.user_name = (TextView) itemView.findViewById(R.id.wb_user_name);
			h.text = (TextView) itemView.findViewById(R.id.wb_text);
			h.text_img = (WeiboImageView) itemView.findViewById(R.id.myimageview);
			h.retweeted = (LinearLayout) itemView.findViewById(R.id.wv_retweeted);
			h.status = (TextView) itemView.findViewById(R.id.wb_status);
			h.img = (WeiboImageView) itemView.findViewById(R.id.wb_img);
			h.source = (TextView) itemView.findViewById(R.id.wb_source);
			h.ccount = (TextView) itemView.findViewById(R.id.wb_pinglun_count);
			h.rcount = (TextView) itemView.findViewById(R.id.wb_zhuanfa_count);
			h.zf_username = (TextView) itemView.findViewById(R.id.wb_zf_username);
			itemView.setTag(h);
		} else {
			h = (Viewitem) itemView.getTag();
		}
		final WeiboItemInfor info = weiboinfo;
		if (info != null) {
			final String img = info.getThumbnail_pic();
			// The "".equals check is false for null, so the null test after it still catches a
			// null address; nopic follows whether the post has a thumbnail.
			if (!"".equals(img) && img != null) {
				downImg(h.text_img.txt_view, h.text_img, img, "thumb_");
				h.text_img.setImg(img, info.getBmiddle_pic());
				System.out.println("图片地址:" + info.getBmiddle_pic());
				h.nopic.setVisibility(View.VISIBLE);
			} else {
				// A reused row hidden here becomes visible again only through downImg, so each
				// bind has to pass through one of these two branches.
				h.text_img.setVisibility(View.GONE);
				h.nopic.setVisibility(View.GONE);
			}
			h.text_img.isThumb = true;
			h.img.isThumb = true;
			h.user_name.setText(info.getName());
			// created_at must be present, since formatting a null Date throws.
			Date date1 = info.getCreated_at();
			h.create_time.setText(sdf.format(date1));
			h.text.setText(Html.fromHtml(info.getText()));
			if (info.getRetweeted() != null) {
				h.retweeted.setVisibility(View.VISIBLE);
				h.zf_username.setText(info.getRetweeted().getName());
				h.status.setText(Html.fromHtml(info.getRetweeted().getText()));
				
				String thumbnail = info.getRetweeted().getThumbnail_pic();
				if (!"".equals(thumbnail) && thumbnail != null) {
					downImg(h.img.txt_view, h.img, thumbnail, "thumb_");
					h.img.setImg(thumbnail, info.getRetweeted().getBmiddle_pic());
					h.nopic.setVisibility(View.VISIBLE);
				} else {
					// This branch hides only img and leaves nopic as the original post's branch
					// set it.
					h.img.setVisibility(View.GONE);
				}
			} else {
				h.retweeted.setVisibility(View.GONE);
			}
			h.ccount.setText(info.getcCount());
			h.rcount.setText(info.getrCount());
			// Adding the Spanned to a String drops its markup, so a source of "<a>Web</a>" shows
			// as "来自Web".
			h.source.setText("来自" + Html.fromHtml(info.getSource()));
		}

		return itemView;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		return null;
	}

	@Override
	public void loadmore() throws Exception {
		// The first load-more finds page at 0 and moves it to 1 before the thread starts.
		if (page == 0)
			page++;
		new Thread() {
			List<WeiboItemInfor> shown = null;
			String old;
			public void run() {
				// old holds oldtype as it was when the thread started; if another type was chosen
				// before the reply came back, the result is dropped with no update, no page++ and
				// no onDataLoadComplete.
				old = oldtype;
				try {
					// shown holds the adapter's current posts, and the last one supplies the
					// paging keys, so at least one post must already be loaded.
					if (list_adapter != null)
						shown = (List<WeiboItemInfor>) list_adapter.datas;
					// The next page is requested with the last shown item's time and id as
					// pagetime and lastid, even when the previous load-more failed or was empty.
					data = null;
					// 以已加载的最后一条微博的时间和id请求下一页
					data = getDataFromNet(base_url,
							oldtype,
							shown.get(shown.size() - 1).getCreated_str(),
							shown.get(shown.size() - 1).id, "1", parttype);
					// An empty result leaves page unchanged and ends paging like a short page
					// (remove_footer), and is still passed to onDataLoadComplete.
					if (data != null && data.list != null && data.list.size() > 0) {
						if (!oldtype.equals(old))
							return;
						// update is sent before page is incremented.
						handler.sendEmptyMessage(FinalVariable.update);
						page++;
					} else
						handler.sendEmptyMessage(FinalVariable.remove_footer);
					onDataLoadComplete(data);
				} catch (Exception e) {
					onDataError(e);
					e.printStackTrace();
					// JSON parse failures send remove_footer; every other failure sends error.
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(FinalVariable.remove_footer);
					} else
						handler.sendEmptyMessage(FinalVariable.error);
				}
			}
		}.start();
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		// page, count and isfirst are not used, so every call asks for the newest page.
		return getDataFromNet(Url, oldtype, "0", "0",
				"0", parttype);
	}

	public Data getDataFromNet(String url, String oldtype, String pagetime,
			String lastid, String pageflag, String parttype) throws Exception {
		// pageflag rides inside the pagetime value. With "0","0","0" the query ends
		// "&pagetime=0&pageflag=0&lastid=0". base_url is used in place of url.
		return weilist_FromNet(base_url, oldtype, pagetime + "&pageflag="
						+ pageflag, lastid);
	}

	public static Data weilist_FromNet(String url, String type, String pagetime,
			String lastid) throws Exception {
		// With type "123", the query after base_url reads "123&pagetime=0&pageflag=0&lastid=0",
		// making 123 the wbid value.
		String urls = url + type + "&pagetime=" + pagetime + "&lastid=" + lastid;
		System.out.println("微博：" + urls);
		Data d = new Data();
		d.list = WeiboDao.getJsonString_weibo(urls);
		System.out.println("多少条：" +d.list.size());
		return d;
	}

	private void downImg(ImageView lv, WeiboImageView mainView, String uriss,
			String type) {
        // Nothing loads for an empty or null address; otherwise the picture goes into lv, the
        // WeiboImageView's txt_view, and the WeiboImageView itself is shown.
        if(!"".equals(uriss) && uriss != null){
        	ShareApplication.mImageWorker.loadImage(uriss, lv);
			mainView.setVisibility(View.VISIBLE);
 		}
	}
}
