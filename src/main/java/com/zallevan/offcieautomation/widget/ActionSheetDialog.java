/*
 * Each addSheetItem call appends to two parallel lists, a coloured label and its listener, so an
 * item's index in one list is its index in the other. Nothing reaches the platform
 * AlertDialog.Builder until show(), which hands it the labels and one click handler that looks up
 * the listener by position. builder() must run before any other setter, because they all use the
 * builder it creates.
 */
package com.zallevan.offcieautomation.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of coloured choices with a cancel button, built in chained calls: builder(), then title
 * and items, then show(). Choosing an item closes the sheet and runs the item's listener.
 */
public class ActionSheetDialog {

	public interface OnSheetItemClickListener {
		/** @param which the item's position, from 0 */
		void onClick(int which);
	}

	public enum SheetItemColor {
		/**
		 * Each constant holds an ARGB hex string that addSheetItem passes to Color.parseColor.
		 */
		Blue("#FF037BFF"), Red("#FFFD4A2E");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	private Context context;
	private AlertDialog.Builder builder;
	/**
	 * Kept here rather than on the builder because it applies to the created Dialog; show() copies
	 * it over after create().
	 */
	private boolean canceledOnTouchOutside = true;
	private List<CharSequence> items = new ArrayList<CharSequence>();
	private List<OnSheetItemClickListener> listeners = new ArrayList<OnSheetItemClickListener>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		// The cancel button gets a null listener, so pressing it only closes the dialog.
		builder = new AlertDialog.Builder(context).setNegativeButton(R.string.cancel, null);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color,
			OnSheetItemClickListener listener) {
		SpannableString item = new SpannableString(name);
		// The span runs from 0 to name.length(), so the whole label is drawn in one colour.
		item.setSpan(new ForegroundColorSpan(Color.parseColor(color.color)), 0, name.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		items.add(item);
		listeners.add(listener);
		return this;
	}

	public void show() {
		// Items must be added before show(): the list is copied into an array at this point, and
		// later additions are not seen.
		builder.setItems(items.toArray(new CharSequence[items.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the clicked row's index, and rows were added in the same order
						// as listeners; for example, the second addSheetItem call's listener hears
						// which = 1.
						listeners.get(which).onClick(which);
					}
				});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
	}
}
