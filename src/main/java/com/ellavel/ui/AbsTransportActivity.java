/*
 * A base fragment activity like AbsMainActivity, except that the home check is an overridable
 * method. App-wide startup happens only when a subclass makes hasHome() return false: the shared
 * image fetcher, database marks, the timing service, the update check and an immediate pop-up ad.
 * onSlide animates the current indicator oView toward a clicked view. When the animation ends,
 * onAnimMoveEnd swaps the visible indicator and onClickMove lets the subclass change content.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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

import java.util.Date;

public abstract class AbsTransportActivity extends FragmentActivity  {
	public static final String IMAGE_CACHE_DIR = "images";
	public int mImageThumbSize;
	public ImageFetcher mImageWorker;
	protected View cView;
	/**
	 * Current indicator; onSlide does nothing while it is null, so a subclass must set it before
	 * sliding.
	 */
	protected ImageView oView;
	
	private Date mStartDate;
	private SetApptime mSetApptime;
	public DBHelper db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		db=DBHelper.getDBHelper();
		// hasHome() returns true by default, so this block runs only for subclasses that override
		// it to return false.
		if(!hasHome()){
			if(ShareApplication.mImageWorker==null){
				ImageCacheParams cacheParams = new ImageCacheParams(IMAGE_CACHE_DIR);
				mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
				mImageWorker = new ImageFetcher(this,mImageThumbSize);
				mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
				ShareApplication.mImageWorker=mImageWorker;
			}
			if(db.select_weibomar()==null){
				db.insertWeibo();
			}
			try {
				db.up_app_mark();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mStartDate=new Date();
			// mStartDate is kept so the pause and destroy reports share one session start.
			mSetApptime=new SetApptime(mStartDate, "app","0", "0");
			startService(new Intent(AbsTransportActivity.this, AppTimeStatisticsService.class));
			ClientInfo.check_update(this);
			ClientShowAd showad = new ClientShowAd();
			showad.showAdPOP_UP(this,2, 2, "");
		}
	}

	public abstract void onClickMove(View v, FragmentManager fragmentManager);
	public boolean hasSlide() {
		return false;
	}
	public boolean hasHome(){
		return true;
	}
	/**
	 * Hides the old indicator, shows the given view and makes it the new oView; the given view
	 * must be an ImageView for the cast.
	 */
	public void onAnimMoveEnd(View cView) {
		oView.setVisibility(View.INVISIBLE);
		cView.setVisibility(View.VISIBLE);
		oView = (ImageView) cView;
	}
	
	protected void onPause() {
		super.onPause();
		if(!hasHome()){
			mSetApptime.up_end_time(mStartDate, new Date(), "1");
		}
	}
	protected void onDestroy() {
		if(!hasHome()){
			// Destroy reports with flag "0" and pause with "1". killProcess then ends the process,
			// so super.onDestroy is not reached in this branch.
			mSetApptime.up_end_time(mStartDate, new Date(), "0");
			stopService(new Intent(AbsTransportActivity.this, AppTimeStatisticsService.class));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}
	/**
	 * The distance comes from cView but the view revealed is mView. Example: oView at left 40 and
	 * cView at left 200 move oView 160 px over 400 ms. It snaps back because fill is off, then
	 * mView is shown and onClickMove receives cView.
	 */
	public void onSlide(final View cView, final View mView) {
		if (oView != null) {
			Animation anim = new TranslateAnimation(0, cView.getLeft() - oView.getLeft(), 0, 0);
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
					onAnimMoveEnd(mView);
					onClickMove(cView, getSupportFragmentManager());
				}
			});
			oView.startAnimation(anim);
		}
	}
}
