/*
 * Each gesture changes scale and the centre (x, y) and then calls applyMatrix, which turns them
 * into the ImageView matrix and tells the listener. Drags and flings go through moveInside, which
 * clamps the centre at once. A pinch is left unclamped while it lasts and slides back when it
 * ends. Timed changes are Animation objects driven by one posted runnable that passes each the
 * time since its previous frame, and starting an animation replaces the current one.
 */
package com.zallevan.offcieautomation.polites;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its image in the view and lets the user zoom it (pinch, or double tap
 * to switch between fitted and DOUBLE_TAP_SCALE) and move it (drag, fling). Position is the image
 * centre in view pixels, scale is the zoom over the fitted size (1 to MAX_SCALE). Animations run
 * one at a time, frame by frame; a touch stops the running one.
 */
public class GestureImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;
	private static final long ANIMATION_MS = 200;
	private static final long FRAME_MS = 16;

	private float scale = 1f;
	private float x, y;
	private GestureImageViewListener gestureImageViewListener;
	private Animation animation;
	private long lastUpdate;
	private FlingAnimation flingAnimation;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	/**
	 * Each frame measures the real elapsed time, so an animation keeps its length when frames come
	 * late.
	 */
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (animation == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			Animation running = animation;
			boolean more = running.update(GestureImageView.this, now - lastUpdate);
			lastUpdate = now;
			// If the animation changed during update, the new one now owns the runnable, so this
			// frame neither reposts nor clears it.
			if (animation == running) {
				if (more) {
					postDelayed(this, FRAME_MS);
				} else {
					animation = null;
				}
			}
		}
	};

	private final ZoomAnimationListener zoomListener = new ZoomAnimationListener() {
		@Override
		public void onZoom(float deltaZoom, float deltaX, float deltaY) {
			scale += deltaZoom;
			x += deltaX;
			y += deltaY;
			applyMatrix();
		}

		@Override
		public void onComplete() {
		}
	};

	/** Moves that may leave the image outside its bounds (the way back into them). */
	private final MoveAnimationListener moveListener = new MoveAnimationListener() {
		@Override
		public void onMove(float deltaX, float deltaY) {
			x += deltaX;
			y += deltaY;
			applyMatrix();
		}
	};

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		flingAnimation = new FlingAnimation();
		// Every fling step goes through moveInside, so the fling is clamped to the image bounds at
		// each step.
		flingAnimation.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float deltaX, float deltaY) {
				moveInside(deltaX, deltaY);
			}

			@Override
			public void onComplete() {
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (gestureImageViewListener != null) {
					gestureImageViewListener.onTouch(e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// During a pinch the scale listener moves the image, so applying the scroll too
				// would move it twice.
				if (!scaleDetector.isInProgress()) {
					animation = null;
					// distanceX is the previous position minus the current one, so it is negated
					// for the image to follow the finger.
					moveInside(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The detector gives these velocities in pixels per second.
				flingAnimation.setVelocityX(velocityX);
				flingAnimation.setVelocityY(velocityY);
				animationStart(flingAnimation);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = scale > 1f ? 1f : DOUBLE_TAP_SCALE;
				// Zooming in keeps the tapped point in place; both ends are kept inside the bounds.
				float f = target / scale;
				// Example: at scale 1, a tap at 100 with the centre at 200 gives target 2 and f 2,
				// so the centre goes to 100 + 100 × 2 = 300 before bounding.
				float tx = bound(e.getX() + (x - e.getX()) * f, imageWidth(target), getWidth());
				float ty = bound(e.getY() + (y - e.getY()) * f, imageHeight(target), getHeight());
				animationStart(new StepAnimation(target - scale, tx - x, ty - y));
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: scale 3.5 and a factor of 1.5 give 5.25, which is clamped to 4. f is
				// then 4 / 3.5, and the focus point stays put.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float f = target / scale;
				x = detector.getFocusX() + (x - detector.getFocusX()) * f;
				y = detector.getFocusY() + (y - detector.getFocusY()) * f;
				scale = target;
				applyMatrix();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// The pinch may have left an edge showing. The gap to the bounded position is
				// animated with zoom 0, which takes the unbounded move path.
				float dx = bound(x, imageWidth(scale), getWidth()) - x;
				float dy = bound(y, imageHeight(scale), getHeight()) - y;
				if (dx != 0 || dy != 0) {
					animationStart(new StepAnimation(0, dx, dy));
				}
			}
		});
	}

	public void setGestureImageViewListener(GestureImageViewListener listener) {
		gestureImageViewListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image starts fitted and centred, dropping the previous zoom.
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stopped here, not in onDown, which comes after onDoubleTap has started its zoom.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			animation = null;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// All events are consumed, so both detectors see the whole gesture.
		return true;
	}

	private void animationStart(Animation next) {
		animation = next;
		// The first frame's elapsed time is counted from now.
		lastUpdate = SystemClock.uptimeMillis();
		// Drops any pending frame, so only one runnable is ever queued.
		removeCallbacks(animator);
		postDelayed(animator, FRAME_MS);
	}

	/** Fitted and centred. Also runs from the ImageView constructor, before the fields are set. */
	private void reset() {
		scale = 1f;
		x = getWidth() / 2f;
		y = getHeight() / 2f;
		applyMatrix();
	}

	private void moveInside(float deltaX, float deltaY) {
		x = bound(x + deltaX, imageWidth(scale), getWidth());
		y = bound(y + deltaY, imageHeight(scale), getHeight());
		applyMatrix();
	}

	/**
	 * Keeps an image side of the given size covering the view where it can, centred where it
	 * cannot.
	 */
	private static float bound(float position, float size, float view) {
		// Example: an image side of 1000 in a view of 400 keeps the centre between -100 and 500,
		// the two points where one image edge meets the matching view edge. A side of 300 is
		// simply centred at 200.
		if (size <= view) {
			return view / 2;
		}
		return Math.max(view - size / 2, Math.min(size / 2, position));
	}

	private float fitScale() {
		Drawable d = getDrawable();
		// Returns 0 when there is no image or it has no intrinsic size. applyMatrix then does
		// nothing, and both image sizes come out 0.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return 0;
		}
		// The smaller ratio fits the whole image: a 1000 × 500 image in a 400 × 800 view gets 0.4.
		return Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
	}

	private float imageWidth(float zoom) {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicWidth() * fitScale() * zoom;
	}

	private float imageHeight(float zoom) {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicHeight() * fitScale() * zoom;
	}

	private void applyMatrix() {
		float s = fitScale() * scale;
		if (s <= 0) {
			return;
		}
		Drawable d = getDrawable();
		Matrix matrix = new Matrix();
		matrix.setScale(s, s);
		// Scales first, then moves the scaled top-left corner so the image centre lands on (x, y).
		// For example, width 1000 at 0.4 is 400 wide, so x = 200 gives a shift of 0.
		matrix.postTranslate(x - d.getIntrinsicWidth() * s / 2, y - d.getIntrinsicHeight() * s / 2);
		setImageMatrix(matrix);
		if (gestureImageViewListener != null) {
			gestureImageViewListener.onScale(scale);
			gestureImageViewListener.onPosition(x, y);
		}
	}

	/**
	 * Spreads a zoom and a move over ANIMATION_MS. A zoom goes to the ZoomAnimationListener, a
	 * plain move (zoom 0) to the MoveAnimationListener.
	 */
	private class StepAnimation implements Animation {
		private final boolean zooming;
		private float zoom, dx, dy;
		private long left = ANIMATION_MS;

		StepAnimation(float zoom, float dx, float dy) {
			// Decided once from the starting zoom, so every frame of a zoom, the last ones
			// included, goes to the zoom listener.
			this.zooming = zoom != 0;
			this.zoom = zoom;
			this.dx = dx;
			this.dy = dy;
		}

		@Override
		public boolean update(GestureImageView view, long lastUpdate) {
			// lastUpdate here is the time since the previous frame. Each frame takes that time's
			// share of the time still left and applies it to what is still left, which keeps the
			// motion linear. With 200 ms and 16 ms frames, the first frame takes 16/200 of the
			// whole, and the next takes 16/184 of the rest, again 16/200 of the whole. A frame at
			// or past the end takes everything that is left.
			float part = Math.min(1f, (float) lastUpdate / left);
			float z = zoom * part, mx = dx * part, my = dy * part;
			zoom -= z;
			dx -= mx;
			dy -= my;
			left -= lastUpdate;
			if (zooming) {
				zoomListener.onZoom(z, mx, my);
			} else {
				moveListener.onMove(mx, my);
			}
			if (left > 0) {
				return true;
			}
			// Only zooms get onComplete; plain moves have no completion call.
			if (zooming) {
				zoomListener.onComplete();
			}
			return false;
		}
	}
}
