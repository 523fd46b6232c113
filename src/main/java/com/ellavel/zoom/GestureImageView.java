/*
 * Shows an image through a matrix built from two parts: a base matrix that fits the drawable
 * centred in the view, and a supplementary matrix holding the user's zoom and pan. Every gesture
 * edits only the supplementary matrix. checkBounds then corrects it, and applyMatrix composes base
 * then supplementary into the view. resetMatrix rebuilds both whenever the drawable or the size
 * changes, so any zoom is lost then. The pager hook only forwards onPageSelected to the callback.
 */
package com.ellavel.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ellavel.view.ImageDetailViewPager;

/**
 * 可缩放的图片：双击放大/还原，两指捏合缩放，放大后拖动查看。
 * 图片放大后还能横向拖动时，ViewPager 不翻页（canScrollHorizontally）。
 * 翻页通过 OnPageChangeCallback.changeIndex 报告。
 */
public class GestureImageView extends ImageView {
	/**
	 * Upper limit on the supplementary scale; pinching stops at 3 times the fitted size, and 1 is
	 * the lower limit.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** 适应屏幕居中 */
	private Matrix mBaseMatrix = new Matrix();
	/** 用户的缩放和拖动 */
	private Matrix mSuppMatrix = new Matrix();
	private Matrix mDrawMatrix = new Matrix();
	private RectF mRect = new RectF();
	/**
	 * Scratch array for Matrix.getValues, reused so gesture events allocate nothing.
	 */
	private float[] mValues = new float[9];

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private OnPageChangeCallback mCallback;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With MATRIX the ImageView draws using setImageMatrix; any other scale type would ignore
		// the matrix.
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Single taps become ordinary clicks only once a double tap is ruled out, so an
				// OnClickListener on this view still works.
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Compared with a small margin above 1 so float error after zooming back does not
				// count as zoomed; e.g. at 2.0 it zooms out to 1 around the centre, at 1.0 it
				// zooms in to 2 at the tap point.
				if (getScale() > 1.01f) {
					zoomTo(1f, getWidth() / 2f, getHeight() / 2f);
				} else {
					zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > 1.01f) {
					// Scroll distances are last minus current position, hence negated so the image
					// follows the finger.
					mSuppMatrix.postTranslate(-dx, -dy);
					checkBounds();
					applyMatrix();
					return true;
				}
				return false;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// 捏合时不让 ViewPager 抢走触摸
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps the product, then applies only the ratio: at scale 2.5 a factor of 1.5
				// asks for 3.75, which is clamped to 3, so f is 1.2.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float f = target / scale;
				// Scaling around the focus point keeps the spot between the fingers still.
				mSuppMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
				checkBounds();
				applyMatrix();
				return true;
			}
		});
	}

	public void setViewPager(ImageDetailViewPager pager) {
		if (pager != null) {
			// 所有图片都报告给同一个回调，后设置的监听替换先前的即可
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					if (mCallback != null) {
						mCallback.changeIndex(position);
					}
				}
			});
		}
	}

	public void setOnPageChangeCallback(OnPageChangeCallback callback) {
		mCallback = callback;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会走到这里，那时字段还没初始化
		if (mSuppMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event; the gesture detector is skipped during a pinch so
		// finger movement is not also taken as a scroll.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Always consumes the event, so the whole gesture stream keeps reaching this view.
		return true;
	}

	/** 放大后图片在这个方向还有没显示的部分，就自己拖动而不翻页 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = getDisplayRect();
		if (r == null) {
			return false;
		}
		if (direction < 0) {
			// Half a pixel of slack so rounding does not keep the pager blocked; e.g. a left edge
			// at -0.3 counts as flush.
			return r.left < -0.5f;
		}
		return r.right > getWidth() + 0.5f;
	}

	private void resetMatrix() {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// Without a drawable, a measured size or intrinsic dimensions the base stays identity;
		// e.g. a 1000x500 image in a 500x500 view is scaled by 0.5 to 500x250 and moved down
		// (500-250)/2 = 125.
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}
		// Applied even when the base stays identity, so a previous zoom does not linger on screen.
		applyMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Reads the X scale only; every scale here is uniform (postScale(f, f)) with no rotation,
		// so it equals the Y scale.
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float x, float y) {
		// Scales by the ratio so the result lands exactly on scale; e.g. going from 2 to 1 gives f
		// = 0.5.
		float f = scale / getScale();
		mSuppMatrix.postScale(f, f, x, y);
		checkBounds();
		applyMatrix();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		// Base then supplementary, the same order applyMatrix uses, so the rect is where the image
		// is drawn in view coordinates. mRect is reused, so the next call overwrites the returned
		// object.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
		return mRect;
	}

	/** 比控件小的一边居中，比控件大的一边不留空白 */
	private void checkBounds() {
		RectF r = getDisplayRect();
		if (r == null) {
			return;
		}
		mSuppMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
	}

	/** 一个方向上的移动量：图片占 start..end，控件长 size */
	private static float offset(float start, float end, int size) {
		// Smaller than the view: centre it, e.g. an image from 10 to 210 in a 400 view moves by
		// (400-200)/2 - 10 = 90. Larger: pull back an edge that left a gap, e.g. a start at 20
		// moves by -20, and an end at 380 in a 400 view moves by +20.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	public interface OnPageChangeCallback {
		/**
		 * Receives the pager's selected position after each page change.
		 */
		public void changeIndex(int index);
	}
}
