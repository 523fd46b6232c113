/*
 * Base activity for a screen of up to five pages marked by indicator dots. onCreate loads the
 * layout, reads the starting page from the INIT_PART extra, collects the dot views, remembers the
 * starting dot and then calls the beginCreate hook. A subclass supplies click handling and
 * changePart; startSlip slides the current dot toward a target and, when the animation ends, has
 * the subclass switch the page before moving the visible dot.
 */
package com.ellavel.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.cache.DBHelper;

/**
 * 收藏消息抽象类
 */
public abstract class AbsFavoritesActivity extends FragmentActivity {

	public static final String INIT_PART = "init_part";
	public FragmentManager fragmentManager = null;
	public ImageView m_OldMoveView;
	public ImageView[] m_MoveView;
	public int m_PartSize = 5;
	public static final String FLAG = "AbsFavoritesActivity";
	// 标记 是用来判断 是显示动画 还是显示第几项的
	public boolean hasAnimation = false;
	public boolean hasHome = false;
	public void setHasAnimation(boolean hasAnimation) {
		this.hasAnimation = hasAnimation;
	}

	public void beginCreate() {

	}

	public TextView m_Oldclick = null;
	public Fragment frag;
    public DBHelper db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_shoucang);
		// The index must be 0 to 4, since only five dot slots exist; anything else makes the array
		// lookup below throw.
		final int curIndex = getIntent().getIntExtra(INIT_PART, 0);
		fragmentManager = getSupportFragmentManager();
		// 这里动态初始化移动的控件
		m_MoveView = initMoveView(m_PartSize);
	
		m_OldMoveView = m_MoveView[curIndex];
		beginCreate();
	}

	/**
	 * Comment:设置部分的个数
	 * 
	 */
	public void setPartSize(int sum) {
		m_PartSize = sum;
	}

	/**
	 * Comment: 初始化移动控件
	 * 
	 */
	public ImageView[] initMoveView(int sum) {
		// Sized by sum but fills exactly five slots, so sum below 5 throws and any slot past index
		// 4 stays null.
		ImageView[] m_MoveView = new ImageView[sum];
		m_MoveView[0] = (ImageView) findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) findViewById(R.id.main_part2_move);
		m_MoveView[2] = (ImageView) findViewById(R.id.main_part3_move);
		m_MoveView[3] = (ImageView) findViewById(R.id.main_part4_move);
		m_MoveView[4] = (ImageView) findViewById(R.id.main_part5_move);
		return m_MoveView;
	}

	/**
	 * 抽象View的点击监听
	 * 
	 */
	public abstract void btn_click(View v);

	/**
	 * 
	 * Comment: 手势操作 更换界面
	 * 
	 */
	public abstract void changePart(View v, FragmentManager fm);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl_return;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bl_return = true;
		} else {
			bl_return = super.onKeyDown(keyCode, event);
		}
		return bl_return;
	}

	/**
	 * 
	 * Comment: 更新当前 移动的 小点状态
	 * 
	 */
	private void updataCurView(final View current_move) {
		m_OldMoveView.setVisibility(View.INVISIBLE);
		System.out.println(m_OldMoveView);
		current_move.setVisibility(View.VISIBLE);
		// The cast needs the target to be an ImageView; it becomes the start point of the next
		// slide.
		m_OldMoveView = (ImageView) current_move;
	}

	/**
	 * 
	 * Comment: 关闭当前activity
	 * 
	 */
	public void close(View v) {
		finish();
	}

	/**
	 * 
	 * Comment: 手势动画
	 * 
	 */
	public void startSlip(final View current_View,
			final View current_MoveView) {

		// Slides by the gap between the two dots' left edges: dots at left 40 and 100 give 60
		// pixels rightward, and the move back gives -60.
		Animation ani = new TranslateAnimation(0, current_MoveView.getLeft()
				- m_OldMoveView.getLeft(), 0, 0);
		System.out.println(current_MoveView.getLeft()
				- m_OldMoveView.getLeft());
		number = current_MoveView.getLeft();
		ani.setDuration(400);
		// Without fill-after the moved dot snaps back, so the end listener hides it and reveals
		// the target dot instead.
		ani.setFillAfter(false);
		ani.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The page is switched first, while m_OldMoveView still names the previous dot;
				// only then does the marker move.
				changePart(current_View, getSupportFragmentManager());
				updataCurView(current_MoveView);

			}
		});
		m_OldMoveView.startAnimation(ani);
	}

	int number = 0;
}
