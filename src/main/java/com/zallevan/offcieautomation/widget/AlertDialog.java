/*
 * Wraps the platform AlertDialog.Builder so each button takes a View.OnClickListener instead of a
 * DialogInterface one. builder() must be called first, since every setter writes to the builder it
 * makes.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message dialog built in chained calls: builder(), then title, message and buttons, then
 * show(). A button runs its listener (given the button view) and closes the dialog.
 */
public class AlertDialog {
	private Context context;
	private android.app.AlertDialog.Builder builder;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		builder = new android.app.AlertDialog.Builder(context);
		return this;
	}

	public AlertDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		builder.setMessage(msg);
		return this;
	}

	public AlertDialog setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		builder.setPositiveButton(text, wrap(listener));
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		builder.setNegativeButton(text, wrap(listener));
		return this;
	}

	public void show() {
		builder.show();
	}

	/**
	 * Adapts the listener: the platform passes the dialog and the button's which constant, and
	 * getButton(which) turns that into the button's view.
	 */
	private DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cast holds because the builder here is the platform AlertDialog.Builder,
				// whose dialogs are android.app.AlertDialog. The listener is called without a
				// check, so each button needs a non-null one.
				listener.onClick(((android.app.AlertDialog) dialog).getButton(which));
			}
		};
	}
}
