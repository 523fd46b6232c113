/*
 * Adapts the inherited article screen and handles its toolbar taps. Favorite adds or removes the
 * current item's row in table listitemfa. Previous and next move current_index through
 * ShareApplication.items, skipping ad entries and calling time.up_end_time for the article being
 * left. Share lets the user pick a target from two parallel string arrays and starts
 * WeibofenxiangActivity. The date and text-size buttons save the choice in PerfHelper and call
 * JavaScript functions in the web view. Taps that don't return early then go on to
 * onArticle_Click.
 */
package com.renranix.taiyuannews.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.AbsArticleActivity;
import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.weibo.WeibofenxiangActivity;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.util.Date;

/**
 * News Article
 */
public class ArticleActivity extends AbsArticleActivity {

	/**
	 * Doubles each single quote so nid can sit inside the quoted literal of the select condition;
	 * for example, a'b becomes a''b. String.valueOf turns null into the text "null".
	 */
	private static String quoteLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void onfindView() {
		super.onfindView();
		// Both flags are cleared only after the parent's onfindView has run.
		showbotton = false;
		showhead = false;
	}
	@Override
	public void onArticle_Click(View v) {
		// The menu handler forwards every tapped view here, but only the comment button reacts. It
		// passes nid as "wid", which ArticleReviewActivity appends to the review URL.
		if (v.getId() == R.id.article_pinglun_btn) {
			Intent intent = new Intent();
			intent.setClass(ArticleActivity.this, ArticleReviewActivity.class);
			intent.putExtra("wid", current_item.nid);
			startActivity(intent);
		}
	}

	@Override
	public void onArticle_MenuClick(View v) {

		v.getId();
		if (v.getId() == R.id.article_favorite_btn) {
			// temp_item stays null if the lookup throws, so a failed query is treated as not yet
			// favorited and leads to an insert.
			Object temp_item = null;
			try {
				temp_item = db.select_Obj_1("listitemfa", Listitem.class, "nid='"
						+ quoteLiteral(current_item.nid) + "'");
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			// The icon is switched before the insert, so it shows the favorited state even if the
			// insert throws.
			if (temp_item == null) {
				favorite_image.setImageResource(R.drawable.article_faved_btn);
				try {
					db.insertObject(current_item, "listitemfa");
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (temp_item != null) {
				favorite_image
						.setImageResource(R.drawable.article_favorites_btn);
				db.delete_fav("listitemfa", "nid=?",
						new String[] { current_item.nid });
				Utils.showToast(R.string.cancel_collect);
			}

		} else if (v.getId() == R.id.article_preve_btn) {
			try {
				if (current_index == 0) {
					Utils.showToast(R.string.no_more_data);
					// When the first item is an ad, current_item moves to index 1 and the loading
					// view is hidden without calling initData.
					if (current_item.isad != null && current_item.isad.endsWith("true")) {
						current_index = 1;
						current_item = (Listitem) ShareApplication.items.get(current_index);
						load.setVisibility(View.GONE);
					}
					return;
				}
				// Records the time spent on the article being left, before current_index changes.
				time.up_end_time(start_time, new Date(), current_item.nid, "0");
				current_index = current_index - 1;
				if (current_index >= 0) {
					load.setVisibility(View.VISIBLE);
					current_item = (Listitem) ShareApplication.items
							.get(current_index);
					// skip ad items
					if (current_item.isad != null && current_item.isad.endsWith("true")) {
						// Re-enters this same branch to step past consecutive ads. It stops at
						// index 0 or at a non-ad item; with only ads before, each step goes back
						// to the article still shown.
						onArticle_MenuClick(v);
						// Example: items [ad, ad, A] with A shown at index 2. The nested calls
						// reach index 0, which is an ad, and each level steps back one. The walk
						// ends on A at index 2 without reloading it.
						if (current_item.isad != null && current_item.isad.endsWith("true")) {
							current_index = current_index + 1;
							current_item = (Listitem) ShareApplication.items.get(current_index);
							load.setVisibility(View.GONE);
						}
						return;
					}
				}
				initData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.article_next_btn) {
			// Staying on the last item here is also what ends the recursive ad skip in this
			// branch.
			if (current_index == ShareApplication.items.size() -1) {
				Utils.showToast(R.string.no_more_data);
				return;
			}
			time.up_end_time(start_time, new Date(), current_item.nid, "0");
			current_index = current_index + 1;
			try {
				load.setVisibility(View.VISIBLE);
				current_item = (Listitem) ShareApplication.items.get(current_index);
				// skip ad items
				if (current_item.isad != null && current_item.isad.endsWith("true")) {
					// Re-enters the next branch to skip ads. The end-of-list check above stops it;
					// with only ads after, each step goes back to the article still shown.
					onArticle_MenuClick(v);
					if (current_item.isad != null && current_item.isad.endsWith("true")) {
						current_index = current_index - 1;
						current_item = (Listitem) ShareApplication.items.get(current_index);
						load.setVisibility(View.GONE);
					}
					return;
				}
				initData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.article_share_btn) {
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			// wb_names holds the labels shown in the dialog, and wb_names_n at the same position
			// gives the sname passed on. Both arrays must share order and length.
			String[] wb_names = getResources().getStringArray(
					R.array.wb_list_name);
			final String[] wb_names_n = getResources().getStringArray(
					R.array.wb_list_name_a);
			new AlertDialog.Builder(ArticleActivity.this).setTitle("分享方式")
					.setItems(wb_names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String sname = wb_names_n[which];
							Intent i = new Intent();
							i.setClass(ArticleActivity.this,
									WeibofenxiangActivity.class);
							i.putExtra("sname", sname);
							// shortID and shareURL are read when a target is chosen, not when the
							// dialog is built.
							i.putExtra("shortID", shortID);
							i.putExtra("aid", current_item.nid);
							i.putExtra("title", current_item.title);
							i.putExtra("shareURL", shareURL);
							i.putExtra("comment", current_item.des);
							ArticleActivity.this.startActivity(i);
						}
					}).setNegativeButton("取消", null).show();
		} else if (v.getId() == R.id.article_date_btn) {
		
			// The isdate flag flips on every tap and picks which page function runs: ms when
			// turning on, mc when turning off.
			if (PerfHelper.getBooleanData("isdate")) {
				date_image.setImageResource(R.drawable.article_date_btn_n);
				PerfHelper.setInfo("isdate", false);
				wv.loadUrl("javascript:mc()");
			} else {
				date_image.setImageResource(R.drawable.article_date_btn_h);
				wv.loadUrl("javascript:ms()");
				PerfHelper.setInfo("isdate", true);
			}
		
		} else if (v.getId() == R.id.big_text_btn) {
			// set_text levels run s, m, b. Each tap moves one step, b is the top, and
			// an unset value jumps straight to b.
			switch (PerfHelper.getStringData("set_text")) {
			case "s":
				wv.loadUrl("javascript:fontSize('m')");
				PerfHelper.setInfo("set_text", "m");
				// Leaving level s restores the normal icon on the smaller-text button.
				sma_btn.setImageResource(R.drawable.article_small_n);
				break;
			case "m":
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
				break;
			case "b":
				break;
			default:
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
				break;
			}
			// The tapped button gets its highlighted icon only once the top level b is reached.
			if ("b".equals(PerfHelper.getStringData("set_text"))) {
				((ImageView) v).setImageResource(R.drawable.article_add_h);
			}
		} else if (v.getId() == R.id.small_text_btn) {
			// Mirror of the larger-text steps: s is the bottom, and an unset value jumps straight
			// to s.
			switch (PerfHelper.getStringData("set_text")) {
			case "s":
				break;
			case "m":
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");

				break;
			case "b":
				wv.loadUrl("javascript:fontSize('m')");
				PerfHelper.setInfo("set_text", "m");
				// Leaving level b restores the normal icon on the larger-text button.
				big_btn.setImageResource(R.drawable.article_add_n);
				break;
			default:
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
				break;
			}
			if ("s".equals(PerfHelper.getStringData("set_text"))) {
				((ImageView) v).setImageResource(R.drawable.article_small_h);
			}
		} else if(v.getId() == R.id.content_return){
			finish();
		}
		// Reached after every branch that doesn't return, including content_return after finish().
		onArticle_Click(v);
	}
}
