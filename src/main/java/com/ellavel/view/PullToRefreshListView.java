/*
 * Adds pull-to-refresh to a ListView through a header hidden by negative top padding. Touch
 * handling turns the drag distance into header padding and a state, and changeState sets the text
 * and padding for each state. Releasing past the header height triggers onRefresh. While the state
 * is REFRESHING, touches only scroll the list until the owner calls onRefreshComplete, which
 * returns to DONE.
 */
package com.ellavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表。头部只有一行（提示文字和最后更新时间），平时藏在列表上方；
 * 列表在顶部时向下拉过头部高度再松手，就回调 OnRefreshListener.onRefresh()，
 * 刷新结束后调用 onRefreshComplete 把头部收起。
 */
public class PullToRefreshListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离和头部露出距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header is 50 dp converted to pixels, for example 150 px at density 3.
		headHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setGravity(Gravity.CENTER);
		tipsTextview = new TextView(context);
		tipsTextview.setText("下拉刷新");
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setTextSize(12);
		lastUpdatedTextView.setVisibility(GONE);
		row.addView(tipsTextview);
		row.addView(lastUpdatedTextView);
		headView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				headHeight));
		// 负的上边距把头部藏起来
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as non-selectable, so tapping the header does not act as an item click.
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During a refresh the pull logic is bypassed, so a second pull cannot start another
		// refresh.
		if (state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				// A drag that began mid-list starts tracking once the top row comes into view, and
				// that point becomes the origin.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored) {
					// Halving the finger travel opens the header at half speed: a 300 px drag
					// opens 150 px, which with a 150 px header reaches RELEASE_TO_REFRESH.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						changeState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						// Padding of pull minus headHeight slides the header down. At pull equal
						// to headHeight it is fully shown, and pulling further adds space above
						// it.
						headView.setPadding(0, pull - headHeight, 0, 0);
					} else if (state != DONE) {
						// Dragging back above the start resets to DONE, which hides the header
						// again.
						changeState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting in the release state starts the refresh; lifting after a short pull just
				// snaps the header back.
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL_TO_REFRESH) {
					changeState(DONE);
				}
				isRecored = false;
				break;
			}
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void changeState(int s) {
		state = s;
		switch (s) {
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			tipsTextview.setText("下拉刷新");
			break;
		case PULL_TO_REFRESH:
			tipsTextview.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			tipsTextview.setText("松开刷新");
			break;
		case REFRESHING:
			// Zero padding keeps the whole header visible while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			tipsTextview.setText("正在刷新...");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束，收起头部。type 为刷新过的列表类型，不为 null 时记下最后更新时间。
	 */
	public void onRefreshComplete(String type) {
		if (type != null) {
			lastUpdatedTextView.setText("最后更新: " + sdf.format(new Date()));
			lastUpdatedTextView.setVisibility(VISIBLE);
		}
		isRecored = false;
		changeState(DONE);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
