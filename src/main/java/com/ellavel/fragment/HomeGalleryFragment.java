/*
 * Shows a swipeable carousel of list items in a Gallery. Pages load on background threads, from
 * the local database and then from the network, and reach the main thread through a Handler. Each
 * load posts a Data page with message update. The handler stores it in data and calls update,
 * which rebuilds the adapter and sorts the items into article and picture lists keyed by gallery
 * position. A drag past selected position 0 or 7 reveals an arrow that reloads the first page or
 * fetches the next one, and a timer hides that arrow after two seconds. Item clicks go to an
 * ItemClick listener set by the host, and getItemView, setLayoutParams and formatData are no-op
 * hooks a subclass can override.
 */
package com.ellavel.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Items;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.utils.BaseActivity;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.ImageWorker;
import com.utils.FinalVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class HomeGalleryFragment extends Fragment implements BaseActivity {
	/**
	 * Items requested per page, passed unchanged to both the database and the network loads.
	 */
	public int length=FinalVariable.home_length;
	/**
	 * The page currently shown; it is only assigned in the handler, on the handler's thread, just
	 * before update reads it.
	 */
	public Data data=null;

	
	/**
	 * 根据item的position返回相应的list<Listitem>,主要给该item设置点击事件。
	 */
	public Map<Integer, List> mps = new HashMap<Integer, List>();

	/**
	 * After update this is the same list object as data.list and the adapter's datas, not a copy.
	 */
	public ArrayList<Listitem> all_items = new ArrayList<Listitem>();
	/**
	 * Holds the items with sugfrom 0 in gallery order; cleared and refilled on every update.
	 */
	public ArrayList<Listitem> article_items = new ArrayList<Listitem>();
	/**
	 * Holds PicItem copies of the items with sugfrom 1, so clicks find them by nid rather than by
	 * identity.
	 */
	public ArrayList<PicItem> picture_items = new ArrayList<PicItem>();

	public ImageView left, right;
	/**
	 * Slides an arrow in from one own width to the left; these four animations are static, so
	 * every instance shares them and init_Animations sets their 500 ms duration.
	 */
	public static final TranslateAnimation left_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, -1f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f);
	public static final TranslateAnimation right_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 1f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f);
	/**
	 * The out animations move the arrow one own width away from its resting place, left for
	 * left_ta_out and right for right_ta_out.
	 */
	public static final TranslateAnimation left_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f);
	public static final TranslateAnimation right_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f);
	public LinearLayout loading;
	public LinearLayout container;
	public Activity context;
	public Gallery home_gallery;
	public HomeGalleryAdapter home_gallery_adapter;
	public int page;
	public View main_view;
	private ItemClick mClick;
	/**
	 * x is the X of the last touch-down on the gallery; currentIndex is the selected item's id,
	 * which getItemId makes equal to its position.
	 */
	public double x, currentIndex;
    /**
     * Set in onAttach; the adapter constructor reads resources through it, so no adapter can be
     * built before attach.
     */
    private Context mContext;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	public static HomeGalleryFragment newInstance() {
		return new HomeGalleryFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// main_view is kept across view re-creation: only the first call inflates it and runs the
		// findView chain that starts the first load, while later calls re-wrap the same view
		// without reloading.
		if (main_view == null) {
			container = new LinearLayout(getActivity());
			main_view = inflater.inflate(R.layout.home_gallery, null);
			initListFragment(getActivity(), main_view);
			context = getActivity();
			container.addView(main_view);
		} else {
			// Emptying the old container detaches main_view, since a view can have only one parent
			// and addView would otherwise throw.
			container.removeAllViews();
			container = new LinearLayout(getActivity());
			context = getActivity();
			container.addView(main_view);
		}
		return container;
	}

	public void initListFragment(Activity ac, View main_view) {
		context = ac;
		this.main_view = main_view;
		home_gallery_adapter = null;
		findView();
	}

	@Override
	public void findView() {
		// Views are looked up first, because addListener and initData use right, left, loading and
		// home_gallery straight away.
		home_gallery = (Gallery) main_view.findViewById(R.id.top_Gallery);
		right = (ImageView) main_view.findViewById(R.id.right);
		left = (ImageView) main_view.findViewById(R.id.left);
		loading = (LinearLayout) main_view.findViewById(R.id.loading);
		init_Animations();
		addListener();
		initData("");
	}

	public void init_Animations() {
		left_ta.setDuration(500);
		right_ta.setDuration(500);
		left_ta_out.setDuration(500);
		right_ta_out.setDuration(500);
	}

	@Override
	public void update() {
		// Runs on the handler thread through message update. The adapter, all_items and data all
		// share the same data.list object, which must be an ArrayList for the cast.
		if (data != null && data.list != null) {
			loading.setVisibility(View.GONE);
			// The adapter gets data.list itself, so clearing its datas in initData or dataReflash
			// also empties the page held in data and all_items.
			home_gallery_adapter = new HomeGalleryAdapter(data.list);
			home_gallery.setAdapter(home_gallery_adapter);
			all_items = (ArrayList<Listitem>) data.list;
			int count = data.list.size();
			mps.clear();
			article_items.clear();
			picture_items.clear();
			// For items with sugfrom 0, 1, 0 this gives mps {0: article_items, 1: picture_items,
			// 2: article_items}, article_items [item0, item2] and picture_items [copy of item1];
			// any other sugfrom gets no mps entry.
			for (int i = 0; i < count; i++) {
				Listitem item = (Listitem) data.list.get(i);
				switch (item.sugfrom) {
				case 0:
					mps.put(i, article_items);
					article_items.add(item);
					break;
				case 1:
					mps.put(i, picture_items);
					PicItem pic = new PicItem();
					pic.nid = item.nid;
					pic.title = item.title;
					pic.icon = item.icon;
					pic.des = item.des;
					pic.n_mark = item.n_mark;
					picture_items.add(pic);
					break;
				}
			}

		}
	}

	// 未找到时返回 0
	public int findIndex(List<PicItem> list, PicItem pic) {
		// Linear scan by nid; pic.nid must not be null. A missing item returns 0, the same as a
		// match at the first element.
		int i = 0;
		int s = list.size();
		for (; i < s; i++) {
			if (pic.nid.equals(list.get(i).nid)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void addListener() {
		right.setOnClickListener(next);
		left.setOnClickListener(next);
		// A view with a click listener is clickable and consumes taps, so the empty listener stops
		// taps reaching the gallery under the loading overlay.
		loading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		home_gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener returns false, so the Gallery still receives every event and
				// scrolls and flings as usual.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					break;

				case MotionEvent.ACTION_UP:
					// Only at selected position 7 can a drag reveal the right arrow; at any other
					// position it is hidden.
					if (currentIndex == 7) {
						double cx = event.getX();
						// Down X minus up X is the leftward drag; down at 300 and up at 200 gives
						// 100, which is over 80 and shows the arrow, while a shorter drag hides
						// it.
						if (x - cx > 80) {
							if (right.getVisibility() == View.INVISIBLE) {
								right.startAnimation(right_ta);
								right.setVisibility(View.VISIBLE);
								// Cancelling the previous timer leaves one pending hide; the
								// daemon timer posts message 6 after 2000 ms, because its own
								// thread may not touch views.
								if (t != null)
									t.cancel();
								t = new Timer(true);
								t
										.schedule(
												new TimerTask() {
													public void run() {
														handler.sendEmptyMessage(6);
													}
												}, 2000);
							}
						} else {
							if (right.getVisibility() == View.VISIBLE) {
								right.startAnimation(right_ta_out);
								right.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						if (right.getVisibility() == View.VISIBLE) {
							right.startAnimation(right_ta_out);
							right.setVisibility(View.INVISIBLE);
						}
					}
					// Mirror of the right arrow: at position 0 a rightward drag of more than 80
					// pixels (up X minus down X) shows the left arrow, and message 5 hides it
					// later.
					if (currentIndex == 0) {
						double cx = event.getX();
						if (cx - x > 80) {
							if (left.getVisibility() == View.INVISIBLE) {
								left.startAnimation(left_ta);
								left.setVisibility(View.VISIBLE);
								if (t != null)
									t.cancel();
								t = new Timer(true);
								t
										.schedule(
												new TimerTask() {
													public void run() {
														handler.sendEmptyMessage(5);
													}
												}, 2000);
							}
						} else {
							if (left.getVisibility() == View.VISIBLE) {
								left.startAnimation(left_ta_out);
								left.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						if (left.getVisibility() == View.VISIBLE) {
							left.startAnimation(left_ta_out);
							left.setVisibility(View.INVISIBLE);
						}
					}
					break;
				}
				return false;
			}
		});
		home_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Listitem li = (Listitem) arg0.getItemAtPosition(arg2);
				if (getItemClick() != null) {
					// Sugfrom 0 finds the index with indexOf, which gives -1 when absent; sugfrom
					// 1 matches a temporary PicItem by nid; any other sugfrom keeps 0 and mps.get
					// returns null.
					int current_index = 0;
					switch (li.sugfrom) {
					case 0:
						current_index = article_items.indexOf(li);
						break;
					case 1:
						PicItem pic = new PicItem();
						pic.nid = li.nid;
						pic.title = li.title;
						pic.des = li.des;
						current_index = findIndex(picture_items, pic);
						break;
					}
					mClick.itemClick(li, current_index, mps.get(arg2));
				}
			}
		});
		home_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg3 is the row id, equal to the position because getItemId returns the
				// position.
				currentIndex = arg3;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * The one pending arrow-hide timer, replaced each time an arrow is revealed.
	 */
	public Timer t;

	public View.OnClickListener next = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The right arrow fetches the next page and the left one reloads the first page from
			// the network; either arrow hides itself at once.
			if (v.getId() == R.id.right) {
				appendData("");
				right.setVisibility(View.INVISIBLE);
			} else if (v.getId() == R.id.left) {
				dataReflash();
				left.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void initData(final String type) {
		// Resets paging, empties the shown list and shows the loading view, then loads in a
		// background thread.
		page = 0;
		// 删除之前得到的适配器
		if (home_gallery_adapter != null) {
			home_gallery_adapter.datas.clear();
			home_gallery_adapter.notifyDataSetChanged();
		}
		home_gallery_adapter = null;
		loading.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(FinalVariable.other);
		new Thread() {
			String old;
			/** This load's page: the handler makes it the fragment's data. */
			Data data;

			@Override
			public void run() {
				try {
					home_gallery_adapter = null;
					page = 0;// 请求第一页
					// The database page is posted first and the network page then replaces it;
					// both share one try, so a database exception skips the network load.
					data = getHomeDataByDB(page, length);
					if (data != null && data.list != null
							&& data.list.size() > 0) {
						handler.obtainMessage(FinalVariable.update, data).sendToTarget();
					}
					data = getHomeDataByNet(Urls.home, page, length, true);
					if (data != null && data.list != null
							&& data.list.size() > 0) {
						handler.obtainMessage(FinalVariable.update, data).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A JSONException posts 9, the same message as having no more data; any other
					// exception posts error.
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(FinalVariable.error);
					}
				}
			}
		}.start();
	}

	// 重新从网络加载第一页数据
	public void dataReflash() {
		// Like initData but network only, so the gallery stays empty until the network answers.
		page = 0;
		// 删除之前得到的适配器
		if (home_gallery_adapter != null) {
			home_gallery_adapter.datas.clear();
			home_gallery_adapter.notifyDataSetChanged();
		}
		home_gallery_adapter = null;
		loading.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(FinalVariable.other);
		new Thread() {
			String old;
			/** This load's page: the handler makes it the fragment's data. */
			Data data;

			@Override
			public void run() {
				try {
					home_gallery_adapter = null;
					page = 0;// 请求第一页
					data = getHomeDataByNet(Urls.home, page, length, true);
					if (data != null && data.list != null
							&& data.list.size() > 0) {
						handler.obtainMessage(FinalVariable.update, data).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(FinalVariable.error);
					}
				}
			}
		}.start();
	}

	/**
	 * 获取网络最新数据
	 * 
	 * @param url
	 * @param page
	 *            页数
	 * @param length
	 *            条数
	 * @param isfirst
	 * @return Data
	 * @throws Exception
	 */
	public Data getHomeDataByNet(String url, int page, int length,
			boolean isfirst) throws Exception {
		// isfirst is true for first-page loads and false for appendData.
		return DataSource.getXmlHomeDataByNet(url, page, length, isfirst);
	}

	/***
	 * 获取数据库最新数据
	 * 
	 * @param page
	 * @param length
	 * @return
	 * @throws Exception
	 */
	public Data getHomeDataByDB(int page, int length) throws Exception {
		return DataSource.getXmlHomeDataByDB(page, length);
	}

	/**
	 * 获取下一页数据并加载
	 */
	public void appendData(final String type) {
		// Page 0 is bumped to 1 first, and each completed request adds one more, so after initData
		// successive taps request pages 1, 2, 3.
		if (page == 0) {
			page++;
		}
		loading.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(FinalVariable.other);
		new Thread() {
			String old;
			/** This load's page: the handler makes it the fragment's data. */
			Data data;

			@Override
			public void run() {
				try {
					data = getHomeDataByNet(Urls.home, page, length, false);
					if (data != null && data.list != null
							&& data.list.size() > 0) {
						// The message makes update build a fresh adapter from the new page, so the
						// gallery shows that page alone rather than appending to the old one.
						home_gallery_adapter = null;
						handler.obtainMessage(FinalVariable.update, data).sendToTarget();
					} else {
						handler.sendEmptyMessage(9);
					}
					// Reached after an empty result too, so the next tap asks for the following
					// page; an exception skips it and the same page is asked again.
					page++;
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(FinalVariable.error);
					}
				}
			}
		}.start();
	}

	@Override
	public void reflash() {

	}

	/**
	 * Message codes: update rebuilds the gallery from the page in obj, error reports a network
	 * error, 5 and 6 hide the left and right arrows, 9 means no more (or unreadable) data, and
	 * load_image delivers a loaded image.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler made with no arguments posts to the looper of the thread that creates the
			// fragment, which is where every case below touches views.
			switch (msg.what) {
			case FinalVariable.update:
				// The page is set here, on the main thread, so a later load cannot overwrite it
				// before update has shown it.
				data = (Data) msg.obj;
				update();
				break;
			case FinalVariable.error:
				// The toast text comes from context, which onCreateView sets, so this case needs
				// the view to have been created.
				Utils.showToast(context.getResources().getString(
						R.string.network_error));
				loading.setVisibility(View.GONE);
				break;
			case 5:
				if (left.getVisibility() == View.VISIBLE) {
					left.startAnimation(left_ta_out);
					left.setVisibility(View.INVISIBLE);
				}
				break;
			case 6:
				if (right.getVisibility() == View.VISIBLE) {
					right.startAnimation(right_ta_out);
					right.setVisibility(View.INVISIBLE);
				}
				break;
			case 9:
				loading.setVisibility(View.GONE);
				Utils.showToast("无更多数据");
				break;
			case FinalVariable.load_image:
				DataTransport dt = (DataTransport) msg.obj;
				// Images are matched by the URL tag on their ImageView among the gallery's current
				// children; if no child carries that tag the image is dropped.
				View v = home_gallery.findViewWithTag(dt.url);
				if (v != null) {
					((ImageView) v).setImageDrawable(dt.bit);
					v.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	public class HomeGalleryAdapter extends BaseAdapter {
		public List<Listitem> datas;
		/**
		 * Item count taken at construction; it sizes the page dots in getView and addDatas does
		 * not update it.
		 */
		int content;

		/**
		 * Keeps a reference to the caller's list rather than a copy, and builds an ImageFetcher
		 * with an "images" cache sized by image_home_size; context must be a FragmentActivity for
		 * the cache lookup.
		 */
		public HomeGalleryAdapter(List datas) {
			this.datas = datas;
			content = datas.size();
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					IMAGE_CACHE_DIR);
			int mImageThumbSize;
			mImageThumbSize = mContext.getResources().getDimensionPixelSize(
					R.dimen.image_home_size);
			mImageWorker = new ImageFetcher(context, mImageThumbSize);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(
					(FragmentActivity) context, cacheParams));
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		boolean hashead;

		public void setHead(View v, boolean hashead) {
			head = v;
			this.hashead = hashead;
		}

		View head = null;
		public static final String IMAGE_CACHE_DIR = "images";
		ImageWorker mImageWorker;

		/**
		 * Appends then sorts by c_id ascending with nulls last; c_ids 3, 1, 2 end up as 1, 2, 3.
		 */
		public void addDatas(List list) {
			if (datas != null) {
				datas.addAll(list);
			}
			Collections.sort(datas, new Comparator<Items>() {

				@Override
				public int compare(Items object1, Items object2) {
					if (object1 == null || object2 == null) {
						return object1 == object2 ? 0 : object1 == null ? 1 : -1;
					}
					if (object1.c_id.intValue() < object2.c_id.intValue()) {
						return -1;
					} else if (object1.c_id.intValue() == object2.c_id.intValue()) {
						return 0;
					} else {
						return 1;
					}
				}
			});
			notifyDataSetChanged();
		}

		public void deletedatas() {
			if (datas != null) {
				datas.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// getItemView is asked first; a null result selects the default home_item layout,
			// reusing the recycled view v when there is one.
			final Listitem li = datas.get(position);
	
			/** 设置item公共数据 **/
			View view = getItemView(position, li, v, parent, content, mImageWorker);
			if (view == null) {// 当view为空的时候说明非自定义
				if (v == null) {
					v = LayoutInflater.from(context).inflate(
							R.layout.home_item, null);
					v.setLayoutParams(new Gallery.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
				LinearLayout yuandian = (LinearLayout) v
						.findViewById(R.id.yuandian);
				// 复用的 view 中已有圆点，先清除
				yuandian.removeAllViews();
				// One dot per item, with the current one highlighted: with content 5 and position
				// 2 the dots read n, n, h, n, n; position must be below content.
				ImageView[] load = new ImageView[content];
				for (int i = 0; i < content; i++) {
					load[i] = new ImageView(context);
					load[i].setImageResource(R.drawable.load_n);
					load[i].setPadding(7, 0, 0, 0);
					yuandian.addView(load[i]);
				}
				load[position].setImageResource(R.drawable.load_h);
				TextView des = (TextView) v.findViewById(R.id.home_item_des);
				TextView title = (TextView) v
						.findViewById(R.id.head_item_title);
				TextView date = (TextView) v.findViewById(R.id.head_item_date);
				TextView author = (TextView) v
						.findViewById(R.id.head_item_author);
				title.setText(li.title);
				String temp_des = li.des;
				// A missing description, or a literal "null" string from the data, is shown as empty.
				if (temp_des == null || "null".equals(temp_des)) {
					temp_des = "";
				}
				// The two full-width spaces indent the description like a paragraph.
				des.setText("　　" + temp_des);
				date.setText("更新时间:" + formatData(li.u_date));
				author.setText(li.other);
				String icon = li.icon;
				ImageView img = (ImageView) v.findViewById(R.id.home_item_image);
				setLayoutParams(img);
				// The image is requested only when the trimmed icon is longer than one character,
				// from Urls.main followed by the icon path.
				if (icon != null && icon.trim().length() > 1) {
					mImageWorker.loadImage(Urls.main + icon, img);
				}
				view = v;
			}
			
			return view;
		}
	}

	/**
	 * Default hook: returning null makes getView build the standard item view.
	 */
	public View getItemView(int position, Listitem li, View v, ViewGroup parent,int count,ImageWorker imageLoader){
		return null;
	}
	
	public void setLayoutParams(ImageView img) {
	}

	/**
	 * Default hook: the date string is shown unchanged.
	 */
	public String formatData(String u_date) {
		return u_date;
	}

	public void setItemClick(ItemClick click) {
		mClick = click;
	}

	/**
	 * Receives the clicked item, its index within its type's list, and that list as stored in mps
	 * for the clicked position.
	 */
	public interface ItemClick {
		public void itemClick(Listitem model,int position,List list);
	}

	public ItemClick getItemClick() {
		return mClick;
	}

}
