/*
 * initAdapterData appends the action cells and counts them as blank cells. onItemClick uses that
 * count to tell the image cells, which always come first, from the action cells after them.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * The editable image grid of the report screens. After the images come an add cell (while fewer
 * than imageSize images) and, when there are images, a delete cell. The add cell calls addImage;
 * the delete cell switches the delete marks on and off; an image calls delImage while the marks
 * show, queryImage otherwise.
 */
public class AllGridViewBase extends GridviewBase {

	public AllGridViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The action cells go at the end of the caller's own list; they count as blank cells, so the
	 * adapter shows no delete mark on them.
	 */
	@Override
	protected void initAdapterData() {
		dataList = data;
		int imageCount = data.size();
		// Example: with imageSize 9 and 3 images, the list holds 3 images, an add cell and (if
		// getDeleteItem gives one) a delete cell, so blankItemCount is 2. With 9 images there is
		// no add cell, and blankItemCount is 1.
		if (isAction && imageCount < imageSize) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(IMAGE, bmp_add);
			dataList.add(map);
		}
		HashMap<String, Object> delete = getDeleteItem();
		if (isAction && imageCount > 0 && delete != null) {
			dataList.add(delete);
		} else {
			// With no delete cell the delete marks could not be switched off, so they are turned
			// off here, for example after the last image has been deleted.
			isRemoved = false;
		}
		blankItemCount = dataList.size() - imageCount;
		adapter.setRemoved(isRemoved);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (handleGridView == null) {
			return;
		}
		// Positions below the image count are images; in the example above, these are positions 0
		// to 2.
		if (position < dataList.size() - blankItemCount) {
			if (isRemoved) {
				// The handler rebuilds the caller's list from its images; the action cells are
				// added again here.
				handleGridView.delImage(position);
				updateAdapter();
			} else {
				handleGridView.queryImage(position);
			}
		} else if (dataList.get(position).get(IMAGE) == bmp_add) {
			handleGridView.addImage();
		} else {
			isRemoved = !isRemoved;
			adapter.setRemoved(isRemoved);
			adapter.notifyDataSetChanged();
		}
	}
}
