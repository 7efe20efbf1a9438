/*
 * Shows the images of a list one at a time, full-screen, loading each by URL through the image
 * loader into a fresh zoomable view. Every touch goes first to a gesture detector whose fling
 * handler moves to the neighbouring index. The view's zoom listener writes the shared scale field,
 * and that field blocks paging while the image is zoomed. showImage is the only place that changes
 * the index, the counter text and the shown view.
 */
package com.zallevan.offcieautomation.activity.daily;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.polites.GestureImageView;
import com.zallevan.offcieautomation.polites.GestureImageViewListener;
import com.zallevan.officeautomation.R;

/**
 * Full-screen images of a report. Extras: "image_urls" (String[]) and "image_index" (int, the
 * image shown first). While the image is not zoomed, a horizontal fling over a third of the width
 * shows the next or previous image; each image sits in a new GestureImageView, so zoom starts
 * afresh.
 */
public class ImagePagerActivity extends BaseActivity {

	private String[] urls;
	private int index;
	private FrameLayout container;
	private TextView indextv;
	private GestureDetector detector;
	/**
	 * The zoom of the shown image, 1 when fitted; flings over a zoomed image move the image.
	 */
	private float scale = 1f;
	/**
	 * Images that fail to load or have no URL show the nophoto drawable. Loaded images are cached
	 * in memory and on disk, so paging back does not fetch them again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.nophoto).showImageForEmptyUri(R.drawable.nophoto)
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		urls = getIntent().getStringArrayExtra("image_urls");
		container = (FrameLayout) findViewById(R.id.image_pager_container);
		indextv = (TextView) findViewById(R.id.image_pager_index_tv);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector missed the down event. A scale above 1 means
				// the image is zoomed, so the fling is left to the view for panning.
				if (e1 == null || scale > 1f) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// A fling counts only if its horizontal travel reaches a third of the container
				// width and is larger than its vertical travel. On a 1080-pixel container it must
				// move at least 360 pixels.
				if (Math.abs(dx) < container.getWidth() / 3
						|| Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// A leftward swipe (negative dx) goes to the next image. At either end showImage
				// ignores the out-of-range index, but the fling is still reported as consumed.
				showImage(dx < 0 ? index + 1 : index - 1);
				return true;
			}
		});
		showImage(getIntent().getIntExtra("image_index", 0));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event before the children do, and its return value is ignored, so
		// the gesture view still gets every touch.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Does nothing for a position outside the images.
	 */
	private void showImage(int position) {
		if (urls == null || position < 0 || position >= urls.length) {
			return;
		}
		index = position;
		// Dropping the old view discards its zoom and pan.
		container.removeAllViews();
		GestureImageView view = (GestureImageView) getLayoutInflater().inflate(
				R.layout.activity_image_pager_item, container, false);
		// Reset before the new view reports any scale, so a zoom left on the previous image does
		// not block flings on this one.
		scale = 1f;
		view.setGestureImageViewListener(new GestureImageViewListener() {
			@Override
			public void onScale(float s) {
				scale = s;
			}

			@Override
			public void onPosition(float x, float y) {
			}

			@Override
			public void onTouch(float x, float y) {
			}
		});
		container.addView(view);
		ImageLoader.getInstance().displayImage(urls[position], view, options);
		indextv.setText((position + 1) + "/" + urls.length);
	}
}
