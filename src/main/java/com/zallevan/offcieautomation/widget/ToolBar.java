/*
 * Build a ToolBar after the activity's content view is set, since the constructor finds every view
 * by id. Each new ToolBar overwrites the static button fields, so the static hide methods, and any
 * code reading those fields, act on the bar of the activity that built one last, which may not be
 * the one showing.
 */
package com.zallevan.offcieautomation.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officeautomation.R;

/**
 * Binds the title bar (layout include_toolbar) of the activity's content. The buttons are static
 * and point at the bar of the activity that built the latest ToolBar.
 */
public class ToolBar {
	public static View left_btn;
	/** The same back button as left_btn, under the name the contact screens use. */
	public static View left_btn2;
	public static TextView right_text_btn;
	public static ImageView right_btn;
	private TextView centreText;

	public ToolBar(Activity activity) {
		left_btn = activity.findViewById(R.id.toolbar_left_back_btn);
		left_btn2 = left_btn;
		right_text_btn = (TextView) activity.findViewById(R.id.toolbar_right_button);
		right_btn = (ImageView) activity.findViewById(R.id.toolbar_right_btn);
		centreText = (TextView) activity.findViewById(R.id.toolbar_centre_text);
		// Only MainTabActivity, which builds no ToolBar, shows its tab label.
		activity.findViewById(R.id.toolbar_my_text).setVisibility(View.GONE);
	}

	public void setToolbarCentreText(String text) {
		centreText.setText(text);
	}

	public void setToolbarRightText(String text) {
		right_text_btn.setText(text);
	}

	public void showRightTextButton() {
		right_text_btn.setVisibility(View.VISIBLE);
	}

	public void showRightButton() {
		right_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the image button view with the image resId.
	 */
	public void setimage(View view, int resId) {
		((ImageView) view).setImageResource(resId);
		// Made visible only after the cast has passed, so a view that is not an ImageView throws
		// and keeps its old visibility.
		view.setVisibility(View.VISIBLE);
	}

	public static void hideRightButton() {
		// Acts on the static field, so a ToolBar must have been built first; until then the field
		// is null.
		right_btn.setVisibility(View.GONE);
	}

	public static void hideRightTextButton() {
		// Like hideRightButton, this hides the button of the most recently built ToolBar.
		right_text_btn.setVisibility(View.GONE);
	}
}
