/*
 * Every child of the scroll view's single LinearLayout row is a fresh adapter view: fill() empties
 * the row and asks the adapter for each view with nothing to reuse, so the row always matches the
 * adapter's count. The observer calls fill() on both kinds of data-set notice, and setAdapter
 * moves it from the old adapter to the new one. Each view's click listener carries its own
 * position, fixed when fill() ran.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's views, rebuilt whenever the adapter's data
 * changes. Item clicks reach the listener with a null parent.
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout row;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Scrolls until the item at position (or the last one) shows at the right edge.
	 */
	public void setSelection(final int position) {
		// Posted so it runs after the pending layout, when the children have their right edges.
		post(new Runnable() {
			@Override
			public void run() {
				// Math.min clamps to the last child. With no children the index is -1 and
				// getChildAt returns null, so nothing scrolls.
				View child = row.getChildAt(Math.min(position, row.getChildCount() - 1));
				if (child != null) {
					// Example: a child whose right edge is at 800 px in a 480 px wide view scrolls
					// to 320. A child that already fits gives a negative value, which is clamped
					// to 0.
					smoothScrollTo(Math.max(0, child.getRight() - getWidth()), 0);
				}
			}
		});
	}

	private void fill() {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View item = adapter.getView(i, null, row);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The id is asked of the adapter at click time, not when the view was
						// made.
						onItemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
					}
				}
			});
			row.addView(item);
		}
	}
}
