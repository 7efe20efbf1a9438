/*
 * A centred TextView showing the no-data string, with equal padding on every side.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zallevan.officeautomation.R;

/**
 * The "no data" line that lists add as a header when they have nothing to show.
 */
public class NoDataView extends TextView {

	public NoDataView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// 24 dp converted to px with the screen density, for example 48 px at density 2.
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setText(R.string.no_data);
	}
}
