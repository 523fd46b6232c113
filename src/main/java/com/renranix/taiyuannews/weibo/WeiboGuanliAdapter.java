/*
 * Shows one row per supported social platform and lets the user bind or unbind it. getData builds
 * row maps from the inherited snames and mymap into the list field. getView renders those rows by
 * index and attaches a click listener to each row. A click on an unbound row opens
 * WeiboBangdingActivity with a bind URL; on a bound row it sends message 1 to hand and starts
 * weibo_unbinded, whose reply goes to the inherited handler.
 */
package com.renranix.taiyuannews.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboGaunliAdapter;
import com.renranix.taiyuannews.R;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiboGuanliAdapter extends WeiboGaunliAdapter{
	/**
	 * Passes the activity and the handler straight to the parent adapter; hand is the handler that
	 * later receives message 1.
	 */
	public WeiboGuanliAdapter(Activity context, Handler hand) {
		super(context, hand);
	}
	
	/**
	 * Builds one row per platform found in snames, always in the order sina, qq, 163, sohu,
	 * renren. indexOf matches substrings. Each listed platform needs an entry in mymap. Every row
	 * carries "img_n", which getView uses when mark is "true".
	 */
	@Override
	public List<Map<String, Object>> getData() {
		list = new ArrayList<Map<String, Object>>();
		// This first map is used only for the sina row; each later row gets its own map, so no two
		// rows share one.
		Map<String, Object> map = new HashMap<String, Object>();
		if (snames.indexOf("sina")!=-1) {
			Map<String, String> listmap=(Map) mymap.get("sina");
			// 新浪微博数据
			map.put("title", "新浪微博");
			map.put("sname", "sina");
			map.put("img", R.drawable.sina);
			map.put("img_n", R.drawable.sina_n);
			String smark=listmap.get("mark");
			map.put("mark", smark);
			map.put("nic", listmap.get("username"));
			list.add(map);
		}
		if (snames.indexOf("qq")!=-1) {
			Map<String, String> listmap=(Map) mymap.get("qq");
			// 腾讯微博数据
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("title", "腾讯微博");
			map1.put("sname", "qq");
			map1.put("img", R.drawable.qq_logo);
			map1.put("img_n", R.drawable.qqlogo_n);
			String smark=listmap.get("mark");
			map1.put("mark", smark);
			map1.put("nic", listmap.get("username"));
			list.add(map1);
		}
		if (snames.indexOf("163")!=-1) {
			Map<String, String> listmap=(Map) mymap.get("163");
			// 网易微博数据
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("title", "网易微博");
			map1.put("sname", "163");
			map1.put("img", R.drawable.wy_logo);
			// For 163, sohu and renren, img_n equals img, so a bound row differs only in its text
			// colour and button image.
			map1.put("img_n", R.drawable.wy_logo);
			String smark=listmap.get("mark");
			map1.put("mark", smark);
			map1.put("nic", listmap.get("username"));
			list.add(map1);
		}
		if (snames.indexOf("sohu")!=-1) {
			Map<String, String> listmap=(Map) mymap.get("sohu");
			// 搜狐微博数据
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("title", "搜狐微博");
			map1.put("sname", "sohu");
			map1.put("img", R.drawable.sohu_logo);
			map1.put("img_n", R.drawable.sohu_logo);
			String smark=listmap.get("mark");
			map1.put("mark", smark);
			map1.put("nic", listmap.get("username"));
			list.add(map1);
		}
		if (snames.indexOf("renren")!=-1) {
			Map<String, String> listmap=(Map) mymap.get("renren");
			// 人人网数据
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("title", "人人网");
			map1.put("sname", "renren");
			map1.put("img", R.drawable.renren_logo);
			map1.put("img_n", R.drawable.renren_logo);
			String smark=listmap.get("mark");
			map1.put("mark", smark);
			map1.put("nic", listmap.get("username"));
			list.add(map1);
		}
		// getView indexes this list field, so positions refer to the rows built by the latest
		// getData call.
		return list;
	}
	
	/**
	 * Inflates the row layout only when no view is recycled; otherwise it reuses the ViewHolder
	 * stored in the view's tag. Every field is rebound on each call because a recycled view still
	 * shows its previous row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.wb_weiboguanli_list, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.st_weibo_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.st_weibo_title);
			holder.nic = (TextView) convertView
					.findViewById(R.id.st_weibo_title2);
			holder.cBox = (ImageView) convertView
					.findViewById(R.id.st_weibo_xuanze);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The platform key rides on the button's tag, so the click listener can tell which row was
		// tapped even after the view is recycled.
		holder.cBox.setTag(list.get(position).get("sname").toString());
		holder.img.setBackgroundResource((Integer) list.get(position).get("img"));
		holder.nic.setText(list.get(position).get("nic").toString());
		holder.title.setText(list.get(position).get("title")
				.toString());

		// A mark of "true" shows black text, the wb_qxbangding_btn button and img_n, while "false"
		// shows grey text and img. Any other value leaves the colours and button set by whichever
		// row last used this view.
		if (list.get(position).get("mark").equals("true")) {
			holder.title.setTextColor(context.getResources().getColor(R.color.black));
			holder.nic.setTextColor(context.getResources().getColor(R.color.black));
			holder.cBox.setImageResource(R.drawable.wb_qxbangding_btn);
			holder.img.setBackgroundResource((Integer) list.get(position).get("img_n"));

		} else if(list.get(position).get("mark").equals("false")) {
			holder.title.setTextColor(context.getResources().getColor(R.color.huise_n));
			holder.nic.setTextColor(context.getResources().getColor(R.color.huise_n));
			holder.cBox.setImageResource(R.drawable.wb_bangding_btn);
			holder.img.setBackgroundResource((Integer) list.get(position).get("img"));
		}
		// 未绑定则打开绑定页，已绑定则解除绑定
		 holder.cBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a network connection, the click only shows a toast and no branch
					// runs.
					if (!Utils.isNetworkAvailable(context)) {
						Utils.showToast(R.string.network_error);
						return;
					}
					// Only one of the five branches below can match the tag. They differ only in
					// the platform key, so a new platform needs both a block in getData and a
					// branch here.
					String stag = String.valueOf(v.getTag());
					if (stag.equals("sina")) {
						// The state is taken from getmark at click time, not from the row's "mark"
						// entry.
						String smark = getmark("sina");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							// For example, with uid "7" the URL is pushbind followed by
							// "&uid=7&sname=sina".
							intent.putExtra("m_mainurl", pushbind + "&uid="
									+ uid + "&sname=sina");
							intent.putExtra("sname", "sina");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if(smark.equals("true")) {
							try {
								// Message 1 goes to hand before the unbind starts; the unbind
								// result is delivered to handler, which is a separate field.
								hand.sendEmptyMessage(1);
								com.ellavel.weibo.WeiboDao.weibo_unbinded("sina",
										handler);
								

							} catch (Exception e) {
									e.printStackTrace();
							}
						}

					}
					if (stag.equals("qq")) {
						String smark = getmark("qq");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							intent.putExtra("m_mainurl", pushbind + "&uid="
									+ uid + "&sname=qq");
							intent.putExtra("sname", "qq");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if(smark.equals("true")) {
							try {
								hand.sendEmptyMessage(1);
								com.ellavel.weibo.WeiboDao.weibo_unbinded("qq",
										handler);
								

							} catch (Exception e) {
									e.printStackTrace();
							}
						}

					}
					if (stag.equals("163")) {
						String smark = getmark("163");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							intent.putExtra("m_mainurl", pushbind + "&uid="
									+ uid + "&sname=163");
							intent.putExtra("sname", "163");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if(smark.equals("true")) {
							try {
								hand.sendEmptyMessage(1);
								com.ellavel.weibo.WeiboDao.weibo_unbinded("163",
										handler);
						
							} catch (Exception e) {
									e.printStackTrace();
							}
						}

					}
					if (stag.equals("sohu")) {
						String smark = getmark("sohu");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							intent.putExtra("m_mainurl", pushbind + "&uid="
									+ uid + "&sname=sohu");
							intent.putExtra("sname", "sohu");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if(smark.equals("true")) {
							try {
								hand.sendEmptyMessage(1);
								com.ellavel.weibo.WeiboDao.weibo_unbinded("sohu",
										handler);
								

							} catch (Exception e) {
									e.printStackTrace();
							}
						}

					}
					if (stag.equals("renren")) {
						String smark = getmark("renren");
						if (smark.equals("false")) {
							Intent intent = new Intent();
							intent.putExtra("m_mainurl", pushbind + "&uid="
									+ uid + "&sname=renren");
							intent.putExtra("sname", "renren");
							intent.setClass(context, WeiboBangdingActivity.class);
							context.startActivity(intent);
						} else if(smark.equals("true")) {
							try {
								hand.sendEmptyMessage(1);
								com.ellavel.weibo.WeiboDao.weibo_unbinded(
										"renren", handler);
								

							} catch (Exception e) {
									e.printStackTrace();
							}
						}

					}
				}
			});

		return convertView;

	}

	
}
