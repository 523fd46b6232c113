/*
 * A support-library fragment base class that shows a paged list of entities, with an optional
 * strip of second-level category tabs above the list. initData loads page 0 on a worker thread,
 * first from the local database and then from the network, and loadmore loads later pages the same
 * way. Both loaders post their results to the main-thread handler, whose update step builds the
 * ListAdapter or appends to it, then adds or removes the "load more" footer by comparing the page
 * size with count. Tapping a tab stores the current rows, page and footer state in listCache under
 * oldtype, then restores the chosen tab from that cache or loads it fresh. Each loader keeps a
 * copy of oldtype and drops its result if the tab changed while it was running.
 */
package com.ellavel.fragment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.ad.AdAdapter;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.dao.DataSource;
import com.ellavel.dao.IntefaceParam;
import com.ellavel.entity.Data;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Entity;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.view.PullToRefreshListView;
import com.utils.BaseActivity;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;
import com.utils.FinalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Subclasses supply row, header and click handling through the abstract methods. The rows
 * themselves are kept in the raw List taken from Data.list, and are cast to T only when they are
 * handed back.
 */
public abstract class ListFragment<T extends Entity> extends Fragment implements BaseActivity {
	/** 数据列表*/
	public ListView listview = null;
	/** 适配器*/
	public ListAdapter list_adapter = null;
	/** 列表底部加载图*/
	public View list_footer = null;
	/** 条目数据*/
	public Data data = null;
	/**
	 * Covers the list while page 0 loads; every handler message hides it again.
	 */
	public View loading;
	public Activity context;
	/**
	 * Text inside the loading view; tapping it retries initData for the current type.
	 */
	TextView reload;
	ProgressBar processbar;
	public TextView footer_text;
	public ProgressBar footer_pb;
	/** 当前类型*/
	public String oldtype = "";
	/** 页码*/
	public int page = 0;
	/** 是否可以加载*/
	public boolean isloading = true;
	/** 每页条目数*/
	public int count = FinalVariable.length;
	/** 是否有二级*/
	private boolean hasSecond = true;
	/** 二级栏目是否可滚动*/
	private boolean second_canscroll = true;
	/** 是否有动画*/
	private boolean second_hasAnimation = true;
	/** 是否有ad广告*/
	public boolean hasADshow = true;
	private boolean isImageList = false; // 判断是否是图片列表
	/**
	 * Created lazily by update when hasADshow is set. Its fixed_isclick flag makes a tab restore
	 * call remove on the adapter.
	 */
	public ClientShowAd cad;
	/** 广告类型*/
	public int adType = 1;
	/** 广告位置*/
	public int adPos = 1;
	/** 广告关键字*/
	public String adkeyword = "";

	/**
	 * Loaded from R.color.list_item_title_r in initListFragment.
	 */
	public ColorStateList csl_r;
	/**
	 * Category passed to init. It selects the tabs from part_list and is sent with every network
	 * load. A value starting with "AbsFavoritesActivity" switches on the favorites behaviour:
	 * reload on resume, no head row, and emptying the list when the database has no rows.
	 */
	public String parttype;
	/**
	 * Inflated only once. onCreateView reuses it when the fragment's view hierarchy is created
	 * again.
	 */
	public View main_view;
	/** 列表布局资源*/
	public int main_layout = R.layout.main_list;
	/** list内容为空时自定义提示文字*/
	public int nodatacoast = R.string.no_data;
	/**
	 * The tappable area inside the footer that starts loadmore.
	 */
	public View footer_info;

	/**
	 * Takes effect only if called before onCreateView first inflates main_view.
	 */
	public void setLayoutResource(int layout) {
		// Zero means no custom layout, so the default list layout is used.
		if (layout == 0) {
			layout = R.layout.main_list;
		}
		this.main_layout = layout;
	}

	/**
	 * 当内容为空时自定义提示文字
	 * @param nodatacoast
	 */
	public void setNotDataCoast(int nodatacoast) {
		this.nodatacoast = nodatacoast;
	}

	/** 当数据加载完成时*/
	public void onDataLoadComplete(Data data) {
	}

	/** 设置更新环境*/
	public void onUpdate() {
	}

	/**
	 * Called on the initData or loadmore worker thread, not the main thread, before the handler is
	 * told about the error.
	 */
	public void onDataError(Exception e) {
	}

	/**
	 * Runs near the end of findView, after the listeners are set and before the tabs are built or
	 * the first load starts.
	 */
	public void onfindView(View main_view) {
	}

	/**
	 * Runs on the AsyncTask background thread at the start of a pull-to-refresh.
	 */
	public void onreflush() {
	}

	/**
	 * Runs on the main thread after the pull header has been told the refresh is complete.
	 */
	public void onreflushComplete() {
	}

	/**
	 * 是否是图片列表
	 * @param has
	 */
	public void setIsImageList(boolean has) {
		this.isImageList = has;
	}

	/**
	 * Receives results from the loader threads on the main thread. Every message hides the loading
	 * view first. Codes (FinalVariable): update builds or extends the list from data (a loader
	 * thread passes its page in obj, with arg1 1 to replace the list or 2 to empty it first);
	 * remove_footer removes the "more" footer; error shows a network error; addfoot adds the
	 * footer; nomore shows the empty-list text; load_image puts a loaded image into a row.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case FinalVariable.update: // 产生list控件
				// The page and the adapter are set here, on the main thread, so a later page
				// cannot overwrite them before update has shown this one.
				if (msg.obj != null)
					data = (Data) msg.obj;
				// arg1 0, which loadmore sends, keeps the adapter so that update appends the page
				// to the rows already shown.
				if (msg.arg1 == 1)
					list_adapter = null;
				else if (msg.arg1 == 2)
					clearAdapter();
				update();
				break;
			case FinalVariable.remove_footer:
				if (listview != null) {
					if (list_footer != null) {
						if (listview.getFooterViewsCount() > 0)
							listview.removeFooterView(list_footer);
					}
				}
				// Resets the footer label and makes taps possible again, even though the footer
				// itself is now gone.
				initfooter();
				break;
			case FinalVariable.error: // 显示网络出错
				Utils.showToast(R.string.network_error);
				initfooter();
				break;
			case FinalVariable.addfoot: // 添加底部加载更多
				if (listview != null) {
					if (list_footer != null) {
						// The count check stops the footer from being added twice, because update
						// posts addfoot after every page that fills count.
						if (listview.getFooterViewsCount() == 0)
							listview.addFooterView(list_footer);
					}
				}
				break;
			case FinalVariable.nomore: // 无数据时提示
				Utils.showToast(nodatacoast);
				initfooter();
				break;
			case FinalVariable.load_image: // 图片加载完毕之后更新list视图
				DataTransport dt = (DataTransport) msg.obj;
				// The image view is found by its tag matching the URL. If no view in the list
				// carries that tag, nothing is changed.
				View image_cover = listview.findViewWithTag(dt.url);
				if (image_cover != null) {
					((ImageView) image_cover).setImageDrawable(dt.bit);
					image_cover.setVisibility(View.VISIBLE);
					if (list_adapter != null)
						list_adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	/**
	 * 产生v控件
	 * @param v
	 * @return
	 */
	public abstract View getListItemview(View v, T entity, int position);

	/**
	 * 设置listView头的描述文字，返回一个view控件，可以自定义
	 * @param entity
	 * @return
	 */
	public abstract View getListHeadview(T entity);

	/** 条目点击*/
	public abstract void itemClick(T item, int position);

	/**
	 * initSecond sets the tag and click listener on the returned view and adds it to second_items,
	 * so an override only has to build the view.
	 */
	public View addSecondViewItem(part e, int position) {
		return LayoutInflater.from(context).inflate(R.layout.second_text, null);
	}

	/**
	 * One indicator is made per tab. initSecond sizes it to that tab's width, and
	 * startSlipAnimation slides it between tabs.
	 */
	public View addSecondViewMoveItem(int position) {
		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.list_second_move);
		return iv;
	}

	/** 二级列表改变时*/
	public void onSecondChange(View current, View oldview, View oldmove) {
	}

	/**
	 * ListFragment 可继承此类，重录http相应处理，可自己处理。
	 * @param Url
	 * @param oldtype
	 * @param page
	 * @param count
	 * @param ref
	 * @param parttypt
	 * @return
	 * @throws Exception
	 */
	public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean ref, String parttypt) throws Exception {
		if (param != null) {
			param.getJsonInfo(null);
		}
		// ref is true for page-0 loads and pull refresh, and false for loadmore.
		return DataSource.list_Fromnet(Url, oldtype, page, count, ref, parttypt);
	}

	/**
	 * 从数据库中取得次页数据
	 * @param oldtype
	 * @param page
	 * @param count
	 * @return
	 * @throws Exception
	 */
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		// Both loaders ask the database first. A null result, or one shorter than count, sends
		// them on to the network.
		return DataSource.list_fromDB(oldtype, page, count);
	}

	/**
	 * 自定义二级列表动画
	 * @param cb
	 */
	public void setSecondChangeAnimation(Animation cb) {

	}

	/**
	 * 设置接口参数
	 * @param param
	 */
	public void setInterfaceParam(IntefaceParam param) {
		this.param = param;
	}

	public IntefaceParam param;

	/**
	 * 是否有二级列表
	 * @param has
	 */
	public void setSecond(boolean has) {
		// Read in findView, so it must be set before onCreateView. findView decides there whether
		// to build tabs or to load parttype directly.
		this.hasSecond = has;
	}

	/**
	 * Read only when update builds a new adapter.
	 */
	public void setHasADshow(boolean has) {
		this.hasADshow = has;
	}

	/**
	 * 设置广告打点
	 * @param type
	 * @param pos
	 * @param keyword
	 */
	public void setAdTP(int type, int pos, String keyword) {
		this.adType = type;
		this.adPos = pos;
		this.adkeyword = keyword;

	}

	/**
	 * Needs findView to have set second_left, second_right and seccond_allitem before it is
	 * called.
	 */
	public void setsecond_Canscroll(boolean canornot) {
		this.second_canscroll = canornot;
		if (!second_canscroll) {
			this.second_right.setVisibility(View.INVISIBLE);
			this.second_left.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams hl = new FrameLayout.LayoutParams
					(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			// When the strip cannot scroll, the tab row is centred inside its frame.
			hl.gravity = Gravity.CENTER;
			this.seccond_allitem.setLayoutParams(hl);
		}
	}

	public void setSecond_HasAnimation(boolean animation) {
		this.second_hasAnimation = animation;
	}

	/**
	 * 初始化数据
	 * @param parttype
	 */
	public void init(String parttype) {
		// parttype must be set before onCreateView, because findView uses it to pick the tabs or
		// as the first type.
		this.parttype = parttype;
		// Dropping the adapter makes the next update build a new one instead of appending.
		this.list_adapter = null;
	}

	@Override
	public void onResume() {
		// Favorites lists reload page 0 on every resume; other lists only redraw the rows they
		// already hold.
		if (list_adapter != null)
			if (parttype.startsWith("AbsFavoritesActivity"))
				initData(oldtype);
			else
				list_adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// main_view outlives the fragment's view, so the second branch skips inflation and keeps
		// the same list, adapter and tabs inside a new wrapper.
		if (main_view == null) {
			this.container = new LinearLayout(getActivity());
			this.main_view = inflater.inflate(main_layout, null);
			// initListFragment sets context before findView, which needs it to inflate the footer.
			initListFragment(getActivity(), main_view);
			context = getActivity();
			this.container.addView(main_view);
		} else {
			// A view can have only one parent, so main_view is detached from the old wrapper
			// before it is added to the new one.
			this.container.removeAllViews();
			this.container = new LinearLayout(getActivity());
			context = getActivity();
			this.container.addView(main_view);
		}
		return this.container;
	}

	LinearLayout container;

	/**
	 * 产生view并绑定
	 * @param ac
	 * @param main_view
	 */
	public void initListFragment(Activity ac, View main_view) {
		this.context = ac;
		this.main_view = main_view;
		this.list_adapter = null;
		// findView depends on context and main_view being set just above.
		findView();
		Resources resource = ac.getBaseContext().getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);

	}

	@Override
	public void findView() {
		// The layout's list must be a PullToRefreshListView, because addListener casts it.
		listview = (ListView) main_view.findViewById(R.id.infomationlist);
		// The footer is inflated but not attached here. update attaches it through the addfoot
		// message.
		list_footer = LayoutInflater.from(context).inflate(R.layout.footer, null);

		footer_pb = (ProgressBar) list_footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) list_footer.findViewById(R.id.footer_text);
		footer_info = list_footer.findViewById(R.id.info);
		loading = main_view.findViewById(R.id.loading);
		move_items = (LinearLayout) main_view.findViewById(R.id.move_items);
		second_left = main_view.findViewById(R.id.second_left);
		second_right = main_view.findViewById(R.id.second_rigth);
		second_layout = main_view.findViewById(R.id.second_layout);
		seccond_allitem = (FrameLayout) main_view.findViewById(R.id.seccond_allitem);
		second_content = (HorizontalScrollView) main_view.findViewById(R.id.second_content);
		second_items = (LinearLayout) main_view.findViewById(R.id.second_items);
		// Setting a listener makes the loading view clickable, so it takes taps that would
		// otherwise reach the list under it.
		loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Listeners are set before onfindView and before any load, so the first results find them
		// in place.
		initloadprocess();
		addListener();
		onfindView(main_view);
		// With tabs, the first load comes from the automatic click on the first tab. Without tabs,
		// parttype itself becomes the type key.
		if (hasSecond) {
			initSecond();
		} else {
			oldtype = parttype;
			second_layout.setVisibility(View.GONE);
			initData(oldtype);
		}
	}

	public LinearLayout move_items, second_items;
	public View second_left, second_right, second_layout;
	public FrameLayout seccond_allitem;
	public HorizontalScrollView second_content;
	/**
	 * Tab views by index, matching the moves array, so the indicators can be sized to their tabs.
	 */
	View[] second_tv;

	public void initSecond() {
		if (!second_canscroll) {
			second_content.setEnabled(false);
		}
		List<part> part = null;
		if (part == null) {
			DBHelper db = DBHelper.getDBHelper();
			try {
				// Reads at most 100 rows, starting at row 0, whose part_type equals parttype. Each
				// row becomes one tab.
				part = db.select_col("part_list", part.class, "part_type=\'" + parttype + "\'", 0, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Both arrays are sized to the number of parts, so a tab's index selects its indicator.
		moves = new ImageView[part.size()];
		second_tv = new View[part.size()];
		int count = part.size();
		boolean isfirst = true;
		for (int i = 0; i < count; i++) {
			part e1 = part.get(i);
			View tv_second = addSecondViewItem(e1, i);
			second_tv[i] = tv_second;
			// The first tab becomes oldview and is clicked automatically once setup finishes.
			if (isfirst) {
				oldview = tv_second;
				isfirst = false;
			}
			tv_second.setClickable(true);
			// The tag is "<part_sa>_<index>", for example "news_2". The click handler splits it on
			// "_", so "news" becomes oldtype and 2 selects moves[2].
			tv_second.setTag(e1.part_sa + "_" + i);
			tv_second.setOnClickListener(dealSecondClieck);
			second_items.addView(tv_second);
		}

		if (second_canscroll) {
			GestureDetector mGestureDetector = new GestureDetector(
					new GestureDetector.SimpleOnGestureListener() {
						/**
						 * onScroll为拖动时调用
						 */
						@Override
						public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
							// The right arrow hides when the visible edge reaches the strip's end.
							// For example, a strip 800 wide in a 480 view, scrolled to 320, gives
							// 320 + 480 = 800. The left arrow hides when scrollX is 0.
							if (second_items.getWidth() == (second_content.getScrollX() + second_content.getWidth())) {
								second_right.setVisibility(View.INVISIBLE);
							} else if ((second_content.getScrollX() == 0)) {
								second_left.setVisibility(View.INVISIBLE);
							} else {
								second_left.setVisibility(View.VISIBLE);
								second_right.setVisibility(View.VISIBLE);
							}
							return super.onScroll(e1, e2, distanceX, distanceY);
						}
					});
			second_content.setOnTouchListener(new View.OnTouchListener() {
				// scrollView的touch事件要交给mGestureDetector处理
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					// Returning false lets the HorizontalScrollView still scroll; the detector
					// only watches the events.
					return false;
				}
			});
		}

		if (!second_hasAnimation) {
			// Without animation, the first tab is selected at once, which starts the first load.
			dealSecondClieck.onClick(oldview);
		} else {
			// The indicators take each tab's getWidth, which is non-zero only after layout, so
			// building them is posted with a delay rather than done at once.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean isfirst = true;
					int w = 0;
					for (int i = 0; i < count; i++) {
						w = second_tv[i].getWidth();
						moves[i] = (ImageView) addSecondViewMoveItem(i);
						if (isfirst) {
							oldmove = moves[i];
							isfirst = false;
						}

						// Each indicator is as wide as its tab, so the row in move_items lines up
						// under the tabs.
						moves[i].setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
						// Hidden until updataCurView shows the one for the selected tab.
						moves[i].setVisibility(View.INVISIBLE);
						move_items.addView(moves[i]);
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// oldtype is still "" at this point, so this click always passes the
							// change check and triggers the first load.
							dealSecondClieck.onClick(oldview);
						}
					}, 10);
				}
			}, 10);
		}

	}

	/**
	 * Runs only on the main thread, through the handler's update case.
	 */
	public void update() {
		initfooter();
		loading.setVisibility(View.GONE);
		if (data != null) {
			listview.setTag(oldtype);
			isloading = true;
			// A new adapter is built on the first page, after init, and for arg1 1. Otherwise the
			// page is appended.
			if (list_adapter == null) {
				onUpdate();
				// The head item from data.obj goes to position 0, marked ishead "true", so that
				// getView shows it through getListHeadview.
				if (data.obj != null) {
					((Listitem) data.obj).ishead = "true";
					data.list.add(0, (Listitem) data.obj);
				}

				list_adapter = new ListAdapter(data.list, parttype);
				if (hasADshow) {
					if (cad == null)
						cad = new ClientShowAd();
					// Passes the adapter as an AdAdapter; inserting the ad row happens through its
					// setAdview.
					cad.showAdFIXED(context, adType, adPos, list_adapter, adkeyword);
				}
				System.out.println("数据更新:" + data.list.size());
				listview.setAdapter(list_adapter);
				PerfHelper.getStringData("pull_update_time" + oldtype);
				// A short page is taken as the last one. With count 20, a page of 12 rows removes
				// the footer, while a page of exactly 20 keeps it and leaves the next empty page
				// to loadmore.
				if (data.list.size() < count) {
					handler.sendEmptyMessage(FinalVariable.remove_footer);
				} else {
					handler.sendEmptyMessage(FinalVariable.addfoot);
				}
			} else {
				//最顶部增添一个图片跳转
				if (page == 0&&data.obj!=null) {
					((Listitem) data.obj).ishead = "true";
					data.list.add(0, (Listitem) data.obj);
				}
				list_adapter.addDatas(data.list);
				if (data.list.size() < count) {
					handler.sendEmptyMessage(FinalVariable.remove_footer);
				} else {
					handler.sendEmptyMessage(FinalVariable.addfoot);
				}
			}
		}
	}


	public void initloadprocess() {
		reload = (TextView) main_view.findViewById(R.id.loading_text);
		processbar = (ProgressBar) main_view.findViewById(R.id.processbar);
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabled until this load's result arrives, so repeated taps do not start several
				// loads.
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(context.getResources().getString(R.string.loading));
				initData(oldtype);
			}
		});
	}

	/** 加载更多*/
	public void loadmore() throws Exception {
		// Page 0 belongs to initData, so the first loadmore asks for page 1.
		if (page == 0)
			page++;
		new Thread() {
			String old;
			/** This load's page: the handler makes it the fragment's data. */
			Data data;

			public void run() {
				// Copies the current type so the result can be dropped if the user switches tabs
				// during the load.
				old = oldtype;
				try {
					// If the database has fewer than count rows, the same page is fetched from the
					// network and the database rows are appended after it. For example, 5 cached
					// rows plus 20 from the network deliver 25 rows.
					data = getDataFromDB(oldtype, page, count);
					List<Listitem> db = null;
					if (data == null || data.list.size() < count) {
						if (data != null) {
							db = data.list;
						}
						data = getDataFromNet(Urls.list_url, oldtype, page, count, false, parttype);
					}
					if (data != null && data.list != null && data.list.size() > 0) {
						if (db != null)
							data.list.addAll(db);
						if (oldtype.equals(old)) {
							handler.obtainMessage(FinalVariable.update, data).sendToTarget();
							// page advances only after a page has actually been sent for display.
							page++;
						} else {
							return;
						}
					} else if (oldtype.equals(old)) {
						// An empty page means there are no more: the footer is removed.
						handler.sendEmptyMessage(FinalVariable.remove_footer);
					}
					onDataLoadComplete(data);
				} catch (Exception e) {
					onDataError(e);
					e.printStackTrace();
					// A JSON parse failure is treated as the end of the list. Any other exception
					// shows the network error. Both paths reset the footer through initfooter.
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(FinalVariable.remove_footer);
					} else {
						handler.sendEmptyMessage(FinalVariable.error);
					}
				}
			}
		}.start();
	}

	/** 初始化底部调用加载*/
	public void initfooter() {
		// Posted to the handler so the footer is reset on the main thread even when this is called
		// from a loader thread; a tap on it may then load again.
		handler.post(new Runnable() {

			@Override
			public void run() {
				footer_text.setText(context.getResources().getString(R.string.loading_n));
				footer_pb.setVisibility(View.GONE);
				isloading = true;
			}
		});

	}

	/** 监听初始化*/
	@Override
	public void addListener() {
		list_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		footer_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isloading) {
					try {
						footer_text.setText(context.getResources().getString(R.string.loading));
						footer_pb.setVisibility(View.VISIBLE);
						// This is cleared so that repeated footer taps start only one load; update,
						// or initfooter when the load ends without rows, sets it back to true.
						isloading = false;
						loadmore();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the list position, which counts any header views. The item is looked up
				// through the list, not directly from the adapter.
				T li = (T) arg0.getItemAtPosition(arg2);
				itemClick(li, arg2);
			}
		});

		PullToRefreshListView lv = (PullToRefreshListView) listview;
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh reloads page 0 from the network only, skipping the database.
				new GetDataTask().execute();
			}
		});

	}

	public void clearAdapter() {
		if (list_adapter != null) {
			// The list is replaced, not cleared, because datas may be the same list object stored
			// in listCache for another tab.
			list_adapter.datas = new ArrayList<T>();
		}
	}

	/**
	 * 刷新控件，会更新至网络读取数据，也会从本机读到缓存。
	 * @param oldtype
	 */
	@Override
	public void initData(String oldtype) {
		// Resets to page 0 and shows the loading view. The database page, if any, is shown first
		// and then replaced by the network page.
		loading.setVisibility(View.VISIBLE);
		this.oldtype = oldtype;
		page = 0;
		new Thread() {
			String old;
			/** This load's page: the handler makes it the fragment's data. */
			Data data;

			public void run() {
				old = ListFragment.this.oldtype;
				try {
					data = getDataFromDB(ListFragment.this.oldtype, 0, count);
					// For favorites, an empty database page also empties the rows already shown.
					if (data == null || data.list == null || data.list.size() <= 0) {
						if (parttype.startsWith("AbsFavoritesActivity")) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (list_adapter != null) {
										clearAdapter();
										list_adapter.notifyDataSetChanged();
									}
								}
							});
						}
					} else {
						// The old list is emptied (arg1 2) so that update, which appends to an
						// existing adapter, shows the cached rows in its place instead of after it.
						handler.obtainMessage(FinalVariable.update, 2, 0, data).sendToTarget();
					}
					// The network is always asked, with ref true, even when the database returned
					// rows.
					data = getDataFromNet(Urls.list_url, ListFragment.this.oldtype, 0, count, true, parttype);
					if (data != null) {
						if (data.list != null && data.list.size() > 0) {
							if (ListFragment.this.oldtype.equals(old)) {
								// Dropping the adapter (arg1 1) makes update build a new one (and
								// attach the ad again), so the network page replaces the cached
								// page rather than being appended to it.
								handler.obtainMessage(FinalVariable.update, 1, 0, data).sendToTarget();
							} else {
								return;
							}
						} else {
							handler.sendEmptyMessage(0);
						}
					}
					onDataLoadComplete(data);
				} catch (Exception e) {
					onDataError(e);
					e.printStackTrace();
					if (e instanceof JSONException) {
						// For page 0, a JSON failure shows the empty-list text instead of a
						// network error.
						handler.sendEmptyMessage(FinalVariable.nomore);
					} else {
						handler.sendEmptyMessage(FinalVariable.error);
					}
				}
			}
		}.start();

	}

	public void reflash() {
		if (list_adapter != null)
			list_adapter.notifyDataSetChanged();
	}

	/** 列表适配器*/
	public class ListAdapter extends BaseAdapter implements AdAdapter {
		/**
		 * May be the same list object as Data.list or a listCache entry, so changing it in place
		 * also changes those.
		 */
		public List datas;
		boolean hasAdview;
		View adview;
		String type;

		public ListAdapter(List list, String parttype) {
			this.datas = list;
			this.type = parttype;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Chooses one of three kinds of row: the head row at position 0 (not for favorites), the
		 * ad view for an isad marker once adview is set, and otherwise the subclass row.
		 */
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View v = arg1;
			T li = (T) datas.get(arg0);
			Listitem listitem=null;
			if(li instanceof Listitem){
				listitem=(Listitem) li;
			}
			if (listitem!=null&&"true".equals(listitem.ishead)&&arg0 == 0&&!parttype.startsWith("AbsFavoritesActivity")) {
				v = getListHeadview(li);
			}else {
				if(listitem!=null&&adview != null&&"true".equals(listitem.isad)) {
					v = adview;
				}else{
					// A recycled FrameLayout or WebView is not passed on for reuse, so
					// getListItemview gets null and builds a new row.
					if (arg1 instanceof FrameLayout) {
						v = null;
					}
					if (arg1 instanceof WebView) {
						v = null;
					}
					v = getListItemview(v, li, arg0);
				}
			}
			return v;
		}


		@Override
		public void setHasAd(boolean hasad) {
			this.hasAdview = hasad;
		}

		@Override
		public void setAdview(View ad) {
			// Inserts an isad marker row after the head row if there is one, otherwise at the top.
			// For example, [head, a, b] becomes [head, ad, a, b].
			if (datas == null||datas.size()==0) {
				return;
			}
			if (!(datas.get(0) instanceof Listitem))
				return;
			if ("true".equals(((Listitem) datas.get(0)).ishead)) {
				if (datas != null && datas.get(1) != null) {
					Listitem entity = new Listitem();
					entity.isad = "true";
					datas.add(1, entity);
				}
			} else {
				if (datas == null||datas.get(0)==null) {
					return;
				}
				Listitem entity = new Listitem();
				entity.isad = "true";
				datas.add(0, entity);
			}
			adview = ad;
			this.notifyDataSetChanged();
		}

		@Override
		public void remove() {
			// A fresh marker is handed to List.remove, which finds the row through Listitem's
			// equals.
			Listitem entity = new Listitem();
			entity.isad = "true";
			datas.remove(entity);
			adview = null;
			this.notifyDataSetChanged();
		}

		public void addDatas(List list) {
			if (datas != null)
				datas.addAll(list);
			this.notifyDataSetChanged();
		}

		public void deletedatas() {
			// Clears in place, which also empties any listCache entry that holds this same list.
			if (datas != null)
				datas.clear();
			this.notifyDataSetChanged();
		}

	}

	/** 二级选项点击事件*/
	public View.OnClickListener dealSecondClieck = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the tab that is already selected does nothing.
			if (!oldtype.equals(v.getTag().toString().split("_")[0])) {
				if (list_adapter != null && list_adapter.datas != null && list_adapter.datas.size() > 0) {
					// Saves the tab's rows, page, isloading flag and footer count. The adapter
					// then gets a new empty list, so the saved list is left untouched.
					listCache.put(oldtype, new datatrans(list_adapter.datas, page, isloading, listview
							.getFooterViewsCount()));
					list_adapter.datas = new ArrayList<T>();
					list_adapter.notifyDataSetChanged();
					reload.setClickable(false);
					processbar.setVisibility(View.VISIBLE);
					reload.setText(context.getResources().getString(R.string.loading));
					loading.setVisibility(View.VISIBLE);
					initfooter();
					((PullToRefreshListView) listview).onRefreshComplete(null);
				}
				// The footer is removed before the switch; restoring the tab or the next update
				// puts it back if needed.
				listview.removeFooterView(list_footer);
				if (second_hasAnimation) {
					// The index after "_" in the tag picks the indicator that matches the tapped
					// tab.
					startSlipAnimation(v, moves[Integer.parseInt(v.getTag().toString().split("_")[1])]);
				} else {
					startSlip(v, moves[Integer.parseInt(v.getTag().toString().split("_")[1])]);
				}

			}
		}
	};
	float f = 0;
	boolean isone = true;

	/**
	 * The non-animated tab switch: it restores the tab from listCache if it is there, and
	 * otherwise loads it with initData.
	 */
	public void startSlip(View v, View move) {
		onSecondChange(v, oldview, move);
		oldview = v;
		oldtype = v.getTag().toString().split("_")[0];
		listview.setTag(oldtype);
		datatrans dr = listCache.get(oldtype);
		if (dr != null) {

			if (list_adapter == null) {
				list_adapter = new ListAdapter(dr.listdata, parttype);
				listview.setAdapter(list_adapter);
			} else {
				list_adapter.datas = dr.listdata;
			}
			// isloading is set to true here, not taken from the stored flag, so footer taps work
			// on the restored tab.
			isloading = true;
			page = dr.page;
			if (cad != null) {
				if (cad.fixed_isclick)
					list_adapter.remove();
			}
			// A stored footer count of 0 means the tab had reached its last page when it was left.
			if (dr.footer == 0) {
				listview.removeFooterView(list_footer);
			} else {
				if (listview.getFooterViewsCount() == 0) {
					listview.addFooterView(list_footer);
				}
			}
			list_adapter.notifyDataSetChanged();
			loading.setVisibility(View.GONE);
			// Scrolls to the top so the restored list starts at its first row.
			listview.setSelection(0);
		} else {
			initData(oldtype);
		}

	}

	View oldmove;
	View oldview;

	public void startSlipAnimation(final View v, final View move) {
		// Slides by the distance between the centres of the two indicators. For example, move with
		// left 200 and width 100 has centre 250; oldmove with left 0 and width 100 has centre 50;
		// the shift is 200 px.
		Animation fa = new TranslateAnimation(0, (move.getLeft() + move.getWidth() / 2)
				- (oldmove.getLeft() + oldmove.getWidth() / 2), 0, 0);
		fa.setDuration(200);
		// With no fill, oldmove snaps back at the end, and updataCurView then hides it and shows
		// move.
		fa.setFillAfter(false);
		fa.setFillBefore(false);
		fa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The tab switch and its data restore wait until the slide has finished.
				onSecondChange(v, oldview, move);
				updataCurView(move);
				oldview = v;
				oldtype = v.getTag().toString().split("_")[0];
				listview.setTag(oldtype);
				datatrans dr = listCache.get(oldtype);
				if (dr != null) {
					if (list_adapter == null) {
						list_adapter = new ListAdapter(dr.listdata, parttype);
						listview.setAdapter(list_adapter);
					} else {
						list_adapter.datas = dr.listdata;
					}
					page = dr.page;
					if (cad != null) {
						if (cad.fixed_isclick)
							list_adapter.remove();
					}
					if (dr.footer == 0) {
						listview.removeFooterView(list_footer);
					} else {
						if (listview.getFooterViewsCount() == 0) {
							listview.addFooterView(list_footer);
						}
					}
					list_adapter.notifyDataSetChanged();
					loading.setVisibility(View.GONE);
					listview.setSelection(0);
				} else {
					initData(oldtype);
				}
			}
		});
		// oldmove is the indicator under the previously selected tab.
		oldmove.startAnimation(fa);
		second_items.invalidate();
	}

	public Map<String, datatrans> listCache = new HashMap<String, datatrans>();

	ImageView[] moves;

	/**
	 * Swaps which indicator is visible and makes move the new oldmove.
	 */
	private void updataCurView(View move) {
		if (second_hasAnimation) {
			oldmove.setVisibility(View.INVISIBLE);
			move.setVisibility(View.VISIBLE);
			// The first call skips making oldview visible.
			if (isone) {
				isone = false;
			} else {
				oldview.setVisibility(View.VISIBLE);
			}
			oldmove = (ImageView) move;
		}
	}

	/** 传值类*/
	static class datatrans {
		/**
		 * The list's footer view count when the tab was cached; 0 means no footer.
		 */
		int footer;
		List listdata;
		public boolean isloading;
		int page;

		public datatrans(List listdata, int page, boolean isloading, int footerview) {
			this.listdata = listdata;
			this.page = page;
			this.footer = footerview;
			this.isloading = isloading;
		}
	}

	/**
	 * Pull-to-refresh loader. It always asks the network with ref true for page 0 and rebuilds the
	 * adapter.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/** This load's page: the handler makes it the fragment's data. */
		Data data;

		@Override
		protected String[] doInBackground(Void... params) {
			String old = oldtype;
			onreflush();
			try {
				// page and isloading are reset on the background thread, before the request.
				page = 0;
				isloading = true;
				data = getDataFromNet(Urls.list_url, oldtype, 0, count, true, parttype);
				if (data != null) {
					if (data.list != null && data.list.size() > 0) {
						if (oldtype.equals(old)) {
							// arg1 1 drops the adapter, so update builds a new one and the
							// refreshed page replaces the old rows.
							handler.obtainMessage(FinalVariable.update, 1, 0, data).sendToTarget();
						} else {
							// The tab changed during the refresh, so the result is dropped;
							// onPostExecute still ends the pull.
							return new String[] {};
						}
					}
				}
				onDataLoadComplete(data);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof JSONException) {
					handler.sendEmptyMessage(FinalVariable.remove_footer);
				} else {
					handler.sendEmptyMessage(FinalVariable.error);
				}
			}
			return new String[] {};
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			((PullToRefreshListView) listview).onRefreshComplete(oldtype);
			// Runs after the pull header is reset, whether or not the load worked.
			onreflushComplete();
			super.onPostExecute(result);
		}
	}
}
