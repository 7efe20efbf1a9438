/*
 * Small UI helpers: short toasts, debug logging, and hiding the soft keyboard. print wraps its
 * message in String.valueOf, so a null message logs as "null" instead of failing.
 */
package com.zallevan.offcieautomation.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Util {

	/**
	 * The one-argument print uses this tag; the two-argument form takes its tag from the caller.
	 */
	private static final String TAG = "OfficeAutomation";

	public static void sendToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void sendToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void print(CharSequence msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void print(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * 隐藏软键盘: from the view's window, or, with a null view, from the activity's focused view.
	 */
	public static void hideKeyboard(View view, Activity activity) {
		// If nothing has focus either, the method returns without touching the keyboard.
		if (view == null) {
			view = activity.getCurrentFocus();
		}
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// With flags 0 the keyboard is hidden however it was opened.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
