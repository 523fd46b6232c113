/*
 * Shows a swipeable full-screen gallery for one picture entry. initData reads the favorite state,
 * then a background thread fetches the entry's picture list into the static pics list and posts a
 * message to h. On success, h calls update, which builds the pager. The pager size and image URLs
 * are read from pics through imageWorkerUrlsAdapter and the shared static mImageWorker, so pics
 * must be filled before update runs. changeIndex keeps currents and current_image in step with the
 * visible page, and the toolbar buttons act on those: save the cached bitmap, share, toggle the
 * favorite, or step through ShareApplication.draw_items and reload.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.PicListItem;
import com.ellavel.fragment.ImageDetailFragment;
import com.ellavel.view.ImageDetailViewPager;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.ellavel.zoom.GestureImageView;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.ImageResizer;
import com.utils.cache.ImageWorker;
import com.utils.cache.PerfHelper;
import com.utils.FinalVariable;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 图片详情页
 */

public abstract class AbsImageDetailActivity extends FragmentActivity implements View.OnClickListener, GestureImageView.OnPageChangeCallback {
	// 存储图片实体类
	public static List<PicListItem> pics = null;
	/**
	 * Set in onCreate and handed to each ImageDetailFragment so a page can reach this activity.
	 */
	public AbsImageDetailActivity mActivity;
	/**
	 * Intent extra holding the page to open first; when it is absent, update leaves the pager on
	 * page 0.
	 */
	public static final String EXTRA_IMAGE = "extra_image";
	/**
	 * Cache directory name passed to ImageCacheParams when the shared image worker is first built.
	 */
	private static final String IMAGE_CACHE_DIR = "bigimages";
	
	
	/**
	 * Static, so the first instance creates it and later instances and getImageWorker reuse the
	 * same worker and cache.
	 */
	public static ImageResizer mImageWorker;
    public ImagePagerAdapter mAdapter;
    /**
     * Set by initData; onPause and onDestroy close the timing record that starts here.
     */
    private Date start_time;
    private SetApptime time;
    public TextView des_title,des_content,itemindex;
    /**
     * Entry whose pictures are shown, first taken from the "content" extra and replaced by
     * next/previous; its nid keys the fetch, the favorite row and the time records.
     */
    public PicItem current_item;
    /**
     * Picture on the visible page, set by changeIndex and read by the download button.
     */
    public PicListItem current_image;
    public ImageView next_draw,previous_draw,showdes_image,favorite_image;
    public SlidingDrawer drawdes;
    public View toolbar;
    public ImageDetailViewPager mPager;
    public Vibrator vibrator; //系统震动器

	/**
	 * DBHelper
	 */
	public DBHelper db = DBHelper.getDBHelper();
	
	/**
	 * load is the loading overlay that covers the screen while a fetch is running.
	 */
	public View load = null,top=null,bottom_bar = null;
	
	/**
	 * Position of current_item in ShareApplication.draw_items; next and previous move it by one.
	 */
	public int current_index = 0;
	
	/**
	 * 获取图片网络数据
	 * @param nid
	 */
	public List getDataFromNet(String nid) throws Exception{
		// Subclasses may override this to load pictures from another source; the returned list
		// becomes pics.
		return DataSource.getXmlPicDataByNet(Urls.draw_content_url, nid,0,100);
	}
	/**
	 * Created on the UI thread, so messages from the loader thread are handled there. update = data
	 * loaded, build the pager; error = network failure, re-enable the reload text; nomore = no data
	 * or unparsable JSON.
	 */
	Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FinalVariable.update:
				load.setVisibility(View.GONE);
				update();
				break;
			// Message 2 only hides the overlay and leaves the pager untouched.
			case 2:
				load.setVisibility(View.GONE);
				break;
			// On error the overlay stays up so the reload text can be tapped again.
			case FinalVariable.error:
				reload.setClickable(true);
				processbar.setVisibility(View.GONE);
				reload.setText(getResources().getString(R.string.loadAgain));
				Toast.makeText(AbsImageDetailActivity.this, R.string.network_connection_exception, 1000).show();
				break;
			case FinalVariable.nomore:
				load.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;
			}	
		}
	};
	/**
	 * Hook run at the end of onCreate, after the views and the image worker exist; it is empty
	 * here.
	 */
	public void onBeginCreate() {
		
	}
	/**
	 * 适配器
	 */
    public static ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {
        @Override
        public Object getItem(int num) {
            // The key is Urls.main plus the icon path, the same key the download button uses for
            // its cache lookups.
            return Urls.main+pics.get(num).icon;
        }

        @Override
        public int getSize() {
            // Reads the static pics, so it reflects the latest fetch; pics must be non-null before
            // the worker asks.
            return pics.size();
        }
    };
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_detail_pager);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
		// findview already starts the fetch through initData. This works because h runs update on
		// the UI thread only after onCreate returns, and by then mImageWorker exists.
		findview();
		mActivity = this;
		DisplayMetrics dis = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		int height = dis.heightPixels;
		int width = dis.widthPixels;
        // Longer screen side, e.g. 1280 on a 720x1280 screen, used as the fetch size so a picture
        // fits either orientation.
        int longest = (height > width ? height : width) ;
        // Only the first instance builds the worker; later ones keep its size and cache.
        if(mImageWorker == null){
	        mImageWorker = new ImageFetcher(this, longest);
	        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
	        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
	        mImageWorker.setImageFadeIn(false);
        }
        onBeginCreate();
	}
	public void findview(){
        // current_item is dereferenced just below, so the "content" extra must be present.
        current_item = (PicItem) getIntent().getSerializableExtra("content");
		current_index = getIntent().getIntExtra("current_index", 0);
		
		des_title = (TextView) findViewById(R.id.draw_title);
        next_draw = (ImageView) findViewById(R.id.draw_next);
        previous_draw = (ImageView) findViewById(R.id.draw_previous);
		des_content = (TextView) findViewById(R.id.draw_content);
		drawdes = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		load = findViewById(R.id.loading);
		top = findViewById(R.id.top_bar);
		bottom_bar = findViewById(R.id.bottom_bar);
		showdes_image = (ImageView) findViewById(R.id.show_des);
		itemindex = (TextView) findViewById(R.id.item_index);
		toolbar = findViewById(R.id.draw_toolbar);
		favorite_image = (ImageView) findViewById(R.id.draw_fav);
		findViewById(R.id.draw_next).setOnClickListener(click);
		findViewById(R.id.draw_previous).setOnClickListener(click);
        // An entry without a cid cannot step to neighbours, so both arrows are disabled and
        // greyed.
        if(current_item.cid == null || current_item.cid.equals("")){
            next_draw.setClickable(false);
            next_draw.setImageResource(R.drawable.article_next_btn_n);
            previous_draw.setClickable(false);
            previous_draw.setImageResource(R.drawable.article_prev_btn_n);
        }
        // The expand icon follows the drawer state.
        drawdes.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				showdes_image.setImageResource(R.drawable.draw_exnd_btn_h);
				
			}
		});
        drawdes.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				showdes_image.setImageResource(R.drawable.draw_expend_btn);
			}
		});
        setDrawdesLayoutParam();
		initloadprocess();
		findViewById(R.id.back_btn).setOnClickListener(click);
		findViewById(R.id.draw_download).setOnClickListener(click);
		findViewById(R.id.draw_forward).setOnClickListener(click);
		findViewById(R.id.draw_fav).setOnClickListener(click);
        // initData runs last, because it uses favorite_image and the loading views found above.
        initData();
	}
	
	public void setDrawdesLayoutParam(){
		// Drawer height is one fifth of the stored phone height, e.g. 1280 gives 256 pixels.
		drawdes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (PerfHelper.getIntData(PerfHelper.phone_h)/5)));
	}

	/***************************************************************************************************************************************************
	 *   刷新加载模块
	 **************************************************************************************************************************************************/
	TextView reload;// 点击刷新
	ProgressBar processbar;// 滚轮
	public void initloadprocess() {
		reload = (TextView) findViewById(R.id.loading_text);
		processbar = (ProgressBar) findViewById(R.id.processbar);
		// Re-runs the load and stays unclickable until message error re-enables it after another
		// failure.
		reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				initData();
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(getResources().getString(R.string.loading));
			}
		});
		// Consumes every touch so views under the overlay do not react while loading.
		load.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;// 拦截触屏事件
			}
		});
	}

	@Override
	public void onPause() {
		// Pause passes "1" and destroy passes "0"; both close the record opened at start_time.
		time.up_end_time(start_time, new Date(), current_item.nid, "1");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		time.up_end_time(start_time, new Date(), current_item.nid, "0");
		super.onDestroy();
	}
	/**
	 * 初始化
	 */
    public void update() {
    	// The adapter must be set before its size is read on the next line.
    	mImageWorker.setAdapter(imageWorkerUrlsAdapter);
        // The page count is fixed at construction; each reload after next/previous builds a new
        // adapter.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageWorker.getAdapter().getSize());
        mPager = (ImageDetailViewPager) findViewById(R.id.pager);
       
        
        mPager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {
			
			@Override
			public void onSingleTapConfirmed() {
				
			}
			
			@Override
			public void onLongPress() {
				
			}
			
			@Override
			public void onDoubleTap() {
				hidetitle();
			}
		});
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // -1 marks the extra as absent.
        final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        if (extraCurrentItem != -1) {
            mPager.setCurrentItem(extraCurrentItem);
        }
        // Fills the index label and captions for the starting page.
        changeIndex(mPager.getCurrentItem());

    }
    public void initData(){
		//收藏状态
		Object temp = null;
		try {
			// Single quotes in nid are doubled so they stay inside the SQL literal, e.g. a'b
			// becomes 'a''b'. If the lookup throws, temp stays null and the entry shows as not
			// favorited.
			temp = db.select_Obj_1("listitempicfa", PicItem.class, "nid='" + String.valueOf(current_item.nid).replace("'", "''") + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (temp == null) {
			favorite_image.setImageResource(R.drawable.pic_favorites_btn);
		} else {
			favorite_image.setImageResource(R.drawable.pic_faved_btn);
		}
		// Fetches off the UI thread and reaches views only through h. A null list or a
		// JSONException sends nomore; any other exception sends error.
		new Thread() {
			public void run() {
				try {
					pics = getDataFromNet(current_item.nid);
					if (pics != null) {
						h.sendEmptyMessage(FinalVariable.update);
					} else {
						h.sendEmptyMessage(FinalVariable.nomore);
					}
				} catch (Exception e) {
					if(e instanceof JSONException){
						h.sendEmptyMessage(FinalVariable.nomore);
					}else{
						h.sendEmptyMessage(FinalVariable.error);
					}
					e.printStackTrace();
				}
			}
		}.start();
    	
		/**
		 * 统计
		 */
		start_time = new Date();
		if (Utils.isNetworkAvailable(this)) {
			time = new SetApptime(start_time, "article", current_item.nid, "net");
		} else {
			time = new SetApptime(start_time, "article", current_item.nid, "cache");
		}
    }

	public ImageWorker getImageWorker() {
        return mImageWorker;
    }

    /**
     * The main adapter that backs the ViewPager. A subclass of FragmentStatePagerAdapter as there could be a large number of items in the ViewPager and we don't want to retain them all in
     * memory at once but create/destroy them on the fly.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count captured from the image worker's adapter when the pager is built.
         */
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for the position; the state adapter saves and destroys pages
            // off screen.
            return ImageDetailFragment.newInstance(position,mPager,mActivity);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageDetailFragment fragment = (ImageDetailFragment) object;
            // Cancels the page's pending image load before the adapter drops the fragment.
            fragment.cancelWork();
            super.destroyItem(container, position, object);
        }
    }
	
	//监听
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// All toolbar buttons are handled by but_click.
			but_click(v);
		}
	};
	
	/**
	 * The interface method is empty; the buttons use the click field instead.
	 */
	@Override
	public void onClick(View v) {
		
	}
	public void but_click(View v){
		
		if (v.getId() == R.id.back_btn) {
			finish();
		}else if (v.getId() == R.id.draw_download) {
			if(current_image != null){
				// Checks the memory cache first, then the disk cache; if neither holds the bitmap,
				// a toast is shown instead of saving.
				Bitmap bt = mImageWorker.mImageCache.getBitmapFromMemCache(Urls.main+current_image.icon);
				if(bt == null){
					bt = mImageWorker.getImageCache().getBitmapFromDiskCache(Urls.main+current_image.icon);
				}
				if(bt == null){
					Utils.showToast(R.string.draw_load_toast);
				}else{
					Utils.showProcessDialog(this, R.string.draw_load_down);
					// Writes the bitmap under a name taken from the icon path.
					FileUtils.writeToFile(bt, current_image.icon);
				}
			}
		}else if (v.getId() == R.id.draw_forward) {
			if(!Utils.isNetworkAvailable(this)){Utils.showToast(R.string.network_error);return;}
			// Shares the picture at currents, the page last reported to changeIndex.
			if(pics != null && pics.get(currents) != null){
				String values[] = getResources().getStringArray(R.array.wb_list_name);
				new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.share_ways))
				.setItems(values, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Connectivity is checked again because it can change while the dialog is
						// open.
						if(!Utils.isNetworkAvailable(AbsImageDetailActivity.this)){
							Utils.showToast(R.string.network_error);
							return;
						}
						// The tapped row of wb_list_name picks the entry at the same index in
						// wb_list_name_a.
						String sname = getResources().getStringArray(R.array.wb_list_name_a)[which];
						Intent i = new Intent();
						i.setClass(AbsImageDetailActivity.this, WeibofenxiangActivity.class);
						i.putExtra("sname",sname);
						// The text is title and description, each padded by two spaces, or just
						// two spaces when there is no title.
						if(pics!=null&&pics.get(currents).title!=null&&!"".equals(pics.get(currents).title)){
							i.putExtra("shortID", "  "+pics.get(currents).title+"  "+pics.get(currents).des);
						}else{
							i.putExtra("shortID", "  ");
						}
						i.putExtra("aid", current_item.nid);
						i.putExtra("title", pics.get(currents).title);
						i.putExtra("shareURL", pics.get(currents).icon);
						startActivity(i);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			}
		}else if (v.getId() == R.id.draw_next) {
			// At the last entry nothing changes; otherwise the code advances, shows the overlay
			// and reloads.
			if(current_index == ShareApplication.draw_items.size()-1){
				Utils.showToast(R.string.no_more_data);
			}else{
				current_index ++ ;
				try{
					load.setVisibility(View.VISIBLE);
					current_item = ShareApplication.draw_items.get(current_index);
				    initData();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else if (v.getId() == R.id.draw_previous) {
				try{
					// Mirrors next: at index 0 only a toast is shown.
					if(current_index == 0){
						Utils.showToast(R.string.no_more_data);
					}else{
					   current_index-- ;
					   if(current_index >= 0){
						   load.setVisibility(View.VISIBLE);
						   current_item = ShareApplication.draw_items.get(current_index);
					   }
					   initData();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			
		}else if (v.getId() == R.id.draw_fav){
			// Toggles the favorite. A missing row is inserted and the icon shows as faved; an
			// existing row is deleted by nid.
			Object temp = null;
			try {
				temp = db.select_Obj_1("listitempicfa", PicItem.class, "nid='" + String.valueOf(current_item.nid).replace("'", "''") + "'");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (temp == null) {
				favorite_image.setImageResource(R.drawable.pic_faved_btn);
				try {
					db.insertObject(current_item, "listitempicfa");
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (temp != null) {
				favorite_image.setImageResource(R.drawable.pic_favorites_btn);
				// The delete binds nid as a parameter, so no quote doubling is needed here.
				db.delete_fav("listitempicfa", "nid=?", new String[]{current_item.nid});
				Utils.showToast(R.string.cancel_collect);
			}
		}
		
	}

	/**
	 * When a flag is false, hidetitle leaves that bar where it is.
	 */
	public boolean hasBottonAnimation = true;
	public boolean hasTopAnimation = true;
	/**
	 * Runs on double tap with a 30 ms vibration, keyed on the top bar's visibility. Showing slides
	 * both bars in over 500 ms and reveals the drawer when the top animation ends. Hiding removes
	 * the drawer first, then slides the bars out.
	 */
	public void hidetitle(){
		vibrator.vibrate(30);
		if(top.getVisibility() == View.INVISIBLE){
			if(hasBottonAnimation){
				// Y runs from 1 to 0 of the bar's own height, so it rises from one bar height
				// below its place.
				Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				a.setDuration(500);
				bottom_bar.setAnimation(a);
				bottom_bar.setVisibility(View.VISIBLE);
			}
			if(hasTopAnimation){
				// Y runs from -1 to 0, so the top bar drops in from one bar height above.
				Animation a1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
				a1.setDuration(500);
				top.setAnimation(a1);
				a1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						drawdes.setVisibility(View.VISIBLE);
					}
				});
				top.setVisibility(View.VISIBLE);
			}
		}else{
			if(hasBottonAnimation){
				drawdes.setVisibility(View.GONE);
				Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
				a.setDuration(500);
				bottom_bar.setAnimation(a);
				bottom_bar.setVisibility(View.INVISIBLE);
			}
			if(hasTopAnimation){
				Animation a1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
				a1.setDuration(500);
				top.setAnimation(a1);
				top.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Index of the visible page, set by changeIndex and read by share.
	 */
	public int currents = 0;
	@Override	//当前章节改变的时候调用，刷新ui，改变currents
	public void changeIndex(int index) {
		try{
			if(pics!=null){
				// The label is 1-based, e.g. index 0 of 12 pictures shows "1/12".
				itemindex.setText((index+1)+"/"+pics.size());
				final PicListItem pic = pics.get(index);
				current_image = pic;
				// A null description or the literal text "null" shows a single space.
				if(pic.des == null || pic.des.equals("null")){
					des_content.setText(" ");
				}else{
					des_content.setText(pic.des);
				}
				if(pic.title == null || pic.title.equals("null")){
					des_title.setText(" ");}else{
				des_title.setText(pic.title);}
			}
			// If anything above throws, the error is only logged and currents keeps its previous
			// value.
			currents = index;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
