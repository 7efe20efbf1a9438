/*
 * Shows the daily_state strings one per row in activity_daily_type_row, with the array read once
 * when the adapter is built.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zallevan.officeautomation.R;

/**
 * Lists the report types of R.array.daily_state in order, so position p is type id p + 1.
 */
public class DailyTypeAdapter extends ArrayAdapter<String> {

	public DailyTypeAdapter(Context context) {
		// Given a layout but no text view id, ArrayAdapter needs the row's root to be a TextView.
		super(context, R.layout.activity_daily_type_row, context.getResources()
				.getStringArray(R.array.daily_state));
	}
}
