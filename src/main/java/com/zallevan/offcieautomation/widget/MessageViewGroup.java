/*
 * onMeasure measures each child and runs arrange without placing anything, to get the group's
 * size. onLayout runs the same arrange with the final width and places the children, so both
 * passes break rows at the same chips when the width is unchanged.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (name chips) out left to right and starts a new row when one no longer fits.
 */
public class MessageViewGroup extends ViewGroup {
	/** Space between chips, in px. */
	private final int spacing;

	public MessageViewGroup(Context context) {
		super(context);
		spacing = (int) (6 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit, all chips go on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			// Children get the parent's width spec, so no chip is wider than the parent allows,
			// and they get no height limit.
			measureChild(getChildAt(i), widthMeasureSpec, unspecified);
		}
		int[] size = arrange(maxWidth, false);
		setMeasuredDimension(
				resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * Places the visible children in rows no wider than maxWidth (laying them out if layout is
	 * set) and returns the width and height used.
	 */
	private int[] arrange(int maxWidth, boolean layout) {
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A chip starts a new row only if it is not first in its row, so a chip wider than
			// maxWidth still gets a row of its own. Example with spacing 12 and maxWidth 300:
			// chips of 120, 120 and 100 put the first two at x 0 and 132. The third, at x 264,
			// would end at 364, so it moves to x 0 on the next row.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x;
				int top = getPaddingTop() + y;
				child.layout(left, top, left + w, top + h);
			}
			// The width leaves out the trailing spacing; in the example it is 252.
			width = Math.max(width, x + w);
			rowHeight = Math.max(rowHeight, h);
			x += w + spacing;
		}
		// Height is the rows above plus the last row's tallest chip. With no visible children,
		// both values are 0.
		return new int[] { width, y + rowHeight };
	}
}
