/*
 * Reports every switch that goes through setDisplayedChild.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

/**
 * Shows one of its child views at a time and tells a ViewSwitchListener (such as a FlowIndicator)
 * which one is shown.
 */
public class ViewFlow extends ViewAnimator {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private ViewSwitchListener viewSwitchListener;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		// ViewAnimator wraps an out-of-range index, so the listener gets the index actually shown:
		// with 3 children, setDisplayedChild(3) shows and reports 0. showNext and showPrevious
		// also go through this method.
		super.setDisplayedChild(whichChild);
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(getCurrentView(), getDisplayedChild());
		}
	}
}
