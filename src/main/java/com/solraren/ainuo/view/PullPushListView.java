/*
 * Turns vertical swipes on a list into refresh and load-more requests for one listener.
 * onInterceptTouchEvent records where each touch went down, and onTouchEvent compares the lift
 * point with it. More than 100 pixels down while the first row shows asks for a refresh. More than
 * 100 pixels up while the last row shows asks for more. The footer is built in the constructor but
 * is attached only while loading more is enabled, and its text marks a load in progress until
 * stopLoadMore resets it.
 */
package com.solraren.ainuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks its listener to refresh when pulled down at its top, and for more when
 * pulled up at its end or when its footer is tapped.
 */
public class PullPushListView extends ListView {
	private static final int PULL_DISTANCE = 100;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private PullPushListViewListener listener;
	private TextView footer;
	private float downY;

	public PullPushListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 30, 0, 30);
		footer.setText("查看更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// The footer is added or removed only when the state changes, so repeated calls never add
		// it twice.
		if (enable && !pullLoadEnable) {
			addFooterView(footer);
		} else if (!enable && pullLoadEnable) {
			removeFooterView(footer);
		}
		pullLoadEnable = enable;
	}

	public void setPullPushListViewListener(PullPushListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
	}

	public void stopLoadMore() {
		footer.setText("查看更多");
	}

	private void loadMore() {
		if (pullLoadEnable && listener != null) {
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	/** Every touch's ACTION_DOWN passes here, also when a row's own listener takes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Positive when the finger moved down the screen, since y grows downward.
			float distance = ev.getY() - downY;
			if (distance > PULL_DISTANCE && getFirstVisiblePosition() == 0
					&& pullRefreshEnable && listener != null) {
				listener.onRefresh();
			} else if (distance < -PULL_DISTANCE
					&& getLastVisiblePosition() == getCount() - 1) {
				loadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface PullPushListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
