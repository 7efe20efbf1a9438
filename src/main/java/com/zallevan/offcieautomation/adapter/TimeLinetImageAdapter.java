/*
 * Shows report image thumbnails in a grid, loading each through the shared Universal Image Loader
 * from the server root plus the image's path. Call setFlag before the grid first asks for rows:
 * the taller height is applied only when a row is inflated, so rows made earlier keep the short
 * height.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.protocol.result.LineImage;
import com.zallevan.officeautomation.R;

import java.util.List;

/**
 * Thumbnails of a report's images. imgUrl is a server-root path, joined to PrefName.getPort().
 * Taps are handled by the caller's grid listener.
 */
public class TimeLinetImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<LineImage> list;
	/**
	 * Detail mode (the report screen) shows taller thumbnails than the time line.
	 */
	private boolean flag = false;
	/**
	 * One set of options serves every row. A failed or empty url shows the nophoto drawable, and
	 * images are cached in memory and on disk, so scrolling back does not fetch them again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.nophoto).showImageForEmptyUri(R.drawable.nophoto)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public TimeLinetImageAdapter(Context context, List<LineImage> list) {
		this.mContext = context;
		this.list = list;
	}

	public TimeLinetImageAdapter(Context context, List<LineImage> list, Handler handler) {
		this(context, list);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent but not attached, so the row gets layout params whose
			// height can be changed below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_time_line_image_row, parent, false);
			if (flag) {
				convertView.getLayoutParams().height = mContext.getResources()
						.getDimensionPixelSize(R.dimen.time_line_image_detail_height);
			}
		}
		// The row itself is cast to ImageView, so the row layout's root must be an ImageView or
		// the cast fails.
		ImageLoader.getInstance().displayImage(PrefName.getPort() + list.get(position).getImgUrl(),
				(ImageView) convertView, options);
		return convertView;
	}
}
