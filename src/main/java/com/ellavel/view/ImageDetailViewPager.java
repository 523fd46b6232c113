/*
 * Feeds every touch event to a GestureDetector before normal dispatch, so single taps, long
 * presses and double taps reach the OnViewListener even when a child page consumes the touch.
 * Paging still works through the superclass.
 */
package com.ellavel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 图片详情的 ViewPager：单击确认、长按、双击交给 OnViewListener。
 * 手势在 dispatchTouchEvent 里就看，所以图片自己处理了触摸也照样能收到。
 */
public class ImageDetailViewPager extends ViewPager {
	private OnViewListener mListener;
	private GestureDetector mGestureDetector;

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Fires only after the double-tap timeout passes without a second tap, so a double
				// tap never also reports a single tap.
				if (mListener != null) {
					mListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null) {
					mListener.onLongPress();
				}
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null) {
					mListener.onDoubleTap();
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored; the return value always comes from normal dispatch.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void setOnViewListener(OnViewListener listener) {
		mListener = listener;
	}

	public interface OnViewListener {
		public void onSingleTapConfirmed();

		public void onLongPress();

		public void onDoubleTap();
	}
}
