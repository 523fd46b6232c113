/*
 * A base activity that hosts fragment "parts" behind a row of indicator images. onCreate lays out
 * the screen and calls the beginCreate hook. Unless hasHome was set, it then does app-wide
 * startup: a shared image fetcher, database marks, a usage-timing service and an update check.
 * Next it sizes the indicator array from m_PartSize, picks the starting indicator from the
 * INIT_PART extra, and posts a pop-up ad. startSlip animates the current indicator toward a
 * target, then swaps visibility and hands off to the subclass's changePart.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ellavel.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.ClientInfo;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageCache.ImageCacheParams;
import com.utils.cache.ImageFetcher;
import com.utils.cache.PerfHelper;

import java.util.Date;

public abstract class AbsMainActivity extends FragmentActivity {
	public static final String IMAGE_CACHE_DIR = "images";
	public ImageFetcher mImageWorker;
	public int mImageThumbSize;
	public static final String INIT_PART = "init_part";
	/**
	 * Read by onCreate when it builds m_MoveView, so any change must come before that, for example
	 * from beginCreate.
	 */
	public int m_PartSize = 5;
	/**
	 * Indexed by part position; the INIT_PART extra picks the entry that starts as the current
	 * indicator.
	 */
	public ImageView[] m_MoveView;
	public ImageView m_OldMoveView;
	private Date start_time;
	private SetApptime time;
	public DBHelper db;
	public FragmentManager fragmentManager = null;
	public Fragment frag;
	public boolean hasAnimation = false;
	public void setHasAnimation(boolean hasAnimation){
		this.hasAnimation = hasAnimation;
	}
	/**
	 * When true, onCreate skips app-wide startup, back exits without asking, and pause/destroy
	 * record no times.
	 */
	public boolean hasHome = false;
	public void sethasHome(boolean hasHome){
		this.hasHome = hasHome;
	}
	
	/**
	 * Hook that runs after the layout is set but before hasHome and m_PartSize are read, so
	 * subclasses can set both here.
	 */
	public void beginCreate(){
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		db=DBHelper.getDBHelper();
		PerfHelper.getPerferences(this);
		setContentView(R.layout.main);
		beginCreate();
		if(!hasHome){
			// Built once per process and kept in ShareApplication; when one already exists this
			// instance's mImageWorker stays null.
			if(ShareApplication.mImageWorker==null){
				ImageCacheParams cacheParams = new ImageCacheParams(IMAGE_CACHE_DIR);
				mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
				mImageWorker = new ImageFetcher(this,mImageThumbSize);
				mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
				ShareApplication.mImageWorker=mImageWorker;
			}
			// Seeds the row only when none exists, so relaunches do not insert duplicates.
			if(db.select_weibomar()==null){
				db.insertWeibo();
			}
			// A failure here is only logged; startup carries on.
			try {
				db.up_app_mark();
			} catch (Exception e) {
				e.printStackTrace();
			}
			start_time=new Date();
			
			// start_time is kept so the onPause and onDestroy reports share the same session
			// start.
			time=new SetApptime(start_time, "app","0", "0");
			startService(new Intent(AbsMainActivity.this, AppTimeStatisticsService.class));
			ClientInfo.check_update(this);
		}
		// Defaults to 0 when the extra is absent; the value must be below m_PartSize to index the
		// array.
		int initIndex = getIntent().getIntExtra(INIT_PART, 0);
		fragmentManager = getSupportFragmentManager();
		m_MoveView = initMoveView(m_PartSize);
		m_OldMoveView = m_MoveView[initIndex];
		// The handler was created on the UI thread, so the ad shows on that thread after 2 * 1000
		// = 2000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run(){
				new ClientShowAd().showAdPOP_UP(AbsMainActivity.this, 2,2, "");
			}
		}, 2 * 1000);
	}

	Handler handler = new Handler();
	/**
	 * Left edge, in pixels, of the most recent slide target, set by startSlip.
	 */
	int number = 0;

	public void setPartSize(int sum) {
		m_PartSize = sum;
	}

	public ImageView[] initMoveView(int sum) {
		return new ImageView[sum];
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Back is always consumed (returns true): it shows a confirm dialog when not home, otherwise
	 * it finishes at once. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!hasHome){
				new AlertDialog.Builder(AbsMainActivity.this).setTitle(R.string.exit).setMessage(R.string.exit_message).setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AbsMainActivity.this.finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
			}else{
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Hides the old indicator and shows the new one, which then becomes the start point for the
	 * next slide.
	 */
	private void updataCurView(View current_move) {
		m_OldMoveView.setVisibility(View.INVISIBLE);
		current_move.setVisibility(View.VISIBLE);
		m_OldMoveView = (ImageView) current_move;
	}

	/**
	 * Example: old indicator at left 0, target at left 120, so the old view moves 120 px right
	 * over 400 ms. Both fill flags are false, so the view snaps back when the animation ends. The
	 * listener then hides it, shows the target and calls changePart.
	 */
	public void startSlip(final View current_View, final View current_MoveView) {
		Animation anim = new TranslateAnimation(0, current_MoveView.getLeft() - m_OldMoveView.getLeft(), 0, 0);
		number = current_MoveView.getLeft();
		anim.setDuration(400);
		anim.setFillAfter(false);
		anim.setFillBefore(false);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updataCurView(current_MoveView);
				changePart(current_View, getSupportFragmentManager());
			}
		});
		m_OldMoveView.startAnimation(anim);
	}

	public abstract void dothings(View v);
	public abstract void changePart(View current_View,FragmentManager fragmentManager);
	/**
	 * killProcess ends the app process, so in that branch super.onDestroy is never reached. The
	 * end time and service stop must come first.
	 */
	protected void onDestroy() {
		if(!hasHome){
			Date end_time=new Date();
			time.up_end_time(start_time, end_time, "0");
			stopService(new Intent(AbsMainActivity.this, AppTimeStatisticsService.class));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(!hasHome){
			Date end_time=new Date();
			time.up_end_time(start_time, end_time, "1");
		}
	}
	
}
