/*
 * Only two touch events matter. ACTION_DOWN records where the finger started and whether the list
 * was at its very top; ACTION_UP compares the distance travelled with pullDistance. The refreshing
 * flag, set before onRefresh and cleared by onRefreshComplete, stops one refresh from starting
 * another.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that asks its OnRefreshListener to refresh when it is pulled down from its top. It
 * adds no header row, so item positions stay those of the caller's headers and data.
 */
public class PullRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Pull distance that starts a refresh, in px. */
	private final float pullDistance;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY;
	private boolean downAtTop;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in px; at density 2 that is 120.
		pullDistance = 60 * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Marks a refresh as running; pulls are ignored until onRefreshComplete. */
	public void setRefreshing() {
		refreshing = true;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downAtTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			break;
		case MotionEvent.ACTION_UP:
			if (downAtTop && !refreshing && onRefreshListener != null
					&& ev.getY() - downY > pullDistance) {
				refreshing = true;
				onRefreshListener.onRefresh();
			}
			break;
		default:
			break;
		}
		// Every event still goes to the ListView, so pulls also scroll and taps work as usual.
		return super.dispatchTouchEvent(ev);
	}
}
