package com.renranix.taiyuannews.ui;

import android.text.Html;
import android.view.View;

import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.adapter.WeiboCommentListAdapter;
import com.renranix.taiyuannews.weibo.WeiboDao;
import com.utils.Utils;

/**
 * Detail screen for one weibo with its comment list. Comments are loaded through WeiboDao and
 * delivered to handler.
 */
public class WeiboInfoActivity extends com.ellavel.weibo.WeiboInfoActivity {
	
	@Override
	public void onFindView() {
		commentListAdapter = new WeiboCommentListAdapter(this, list);	
		have_img_me=header.findViewById(R.id.myimageview_view);
		have_img_zf=header.findViewById(R.id.wb_img_view);
	}
	View have_img_me,have_img_zf;
		
public void fillListViewFromSina(final String pagetime, final String twitterid, final String pageflag) {
		
		try {
			// Exceptions here are only printed and no retry happens; a failed load reaches handler
			// as a null list.
			WeiboDao.weibo_get_commentlist_m(sname, weiboinfo.getId(), pagetime, twitterid,pageflag, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
@Override
public void fillData() {
	fillTitle();
	fillHeader();
	if (list != null) {
		list.clear();
	}
	// Empty page time, id and flag request the first page of comments.
	fillListViewFromSina("", "","");


}
@Override
public void addProgressBar() {
	// The footer is removed first so it is never attached twice.
	if (listview.getFooterViewsCount() > 0) {
		listview.removeFooterView(list_footer);
	}
	listview.addFooterView(list_footer);
	footer_text.setText(getResources().getString(R.string.loading_n));
	footer_pb.setVisibility(View.GONE);
	footer_info.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!Utils.isNetworkAvailable(WeiboInfoActivity.this)) {
				Utils.showToast(R.string.network_error);
			} else if (!list.isEmpty()) {
				footer_pb.setVisibility(View.VISIBLE);
				footer_text.setText(getResources().getString(R.string.loading));
				// The next page is keyed by the last loaded comment's date_str and wid with page
				// flag "1". While the first page loads, the list is empty and a tap does nothing.
				// An empty first page drops this listener (addFooterView).
				fillListViewFromSina( list.get(list.size()-1).date_str, list.get(list.size()-1).wid,"1");
									}
		}
	});
}

@Override
public void fillHeader() {
	
	String img=weiboinfo.getThumbnail_pic();
	// A null or empty thumbnail hides the image container. Otherwise the thumbnail is downloaded
	// and the middle-size URL is kept for the full view.
	if("".equals(img)||img==null){
		have_img_me.setVisibility(View.GONE);
	}else{
		downImg(imageView.txt_view, imageView, img, "thumb_");
		imageView.setImg(img,weiboinfo.getBmiddle_pic());
	}
	wb_text.setText(Html.fromHtml(weiboinfo.getText()));
	// The retweet block is shown only when a retweeted status exists. Its image container is
	// hidden by the same null-or-empty rule.
	if(weiboinfo.getRetweeted()!=null){
		retweet.setVisibility(View.VISIBLE);
		zf_username.setText(weiboinfo.getRetweeted().getName());
		wb_status.setText(Html.fromHtml(weiboinfo.getRetweeted().getText()));
		String zfImg=weiboinfo.getRetweeted().getThumbnail_pic();
		if("".equals(zfImg)||zfImg==null){
			have_img_zf.setVisibility(View.GONE);
		}else{
			downImg(r_imgview.txt_view, r_imgview, zfImg, "thumb_");
			r_imgview.setImg(zfImg,weiboinfo.getRetweeted().getBmiddle_pic());
		}
	}
	source.setText("来自  "+Html.fromHtml(weiboinfo.getSource()+"    "+time));
	zhuanfa_count.setText("原文共"+weiboinfo.getrCount()+"次转发/"+weiboinfo.getcCount()+"次评论");
}
}
