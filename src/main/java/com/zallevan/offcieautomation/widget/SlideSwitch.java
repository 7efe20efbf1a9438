/*
 * on is the only state. setStatus changes it and redraws; setChecked also tells the listener; a
 * click goes through performClick to setChecked with the opposite value. onDraw reads on to choose
 * the track colour and which side the knob sits on.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob; a click turns it over. The
 * listener gets status 1 for on and 0 for off.
 */
public class SlideSwitch extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SlideSwitch obj, int status);
	}

	private boolean on;
	private OnSwitchChangedListener onSwitchChangedListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		onSwitchChangedListener = listener;
	}

	/** Shows the state without telling the listener. */
	public void setStatus(boolean on) {
		this.on = on;
		invalidate();
	}

	/** Shows the state and tells the listener. */
	public void setChecked(boolean on) {
		setStatus(on);
		if (onSwitchChangedListener != null) {
			onSwitchChangedListener.onSwitchChanged(this, on ? 1 : 0);
		}
	}

	@Override
	public boolean performClick() {
		setChecked(!on);
		// super.performClick still runs the OnClickListener, if any, after the switch has turned
		// over and the listener has heard it.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// 52 by 28 dp unless the parent's spec says otherwise, for example 104 by 56 px at density
		// 2.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		track.set(0, 0, getWidth(), h);
		paint.setColor(on ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
		// A corner radius of half the height makes both ends of the track half circles.
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float radius = h / 2 - 2;
		// The knob's radius is half the height less 2 px. Its centre sits half a height in from
		// the left end when off, or from the right end when on; at 56 px high, the radius is 26
		// and the centre is 28 px in from that end.
		canvas.drawCircle(on ? getWidth() - h / 2 : h / 2, h / 2, radius, paint);
	}
}
