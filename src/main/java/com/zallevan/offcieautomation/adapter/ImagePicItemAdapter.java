/*
 * Shows one album's images as thumbnails with a tick overlay and keeps the ticked paths in map. A
 * tap toggles the item's isSelected flag and the map together, then reports the new tick count
 * through TextCallback. The limit check reads BimpTools.paths, so images picked earlier count
 * toward the nine. The owning screen reads map to add the picked paths.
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
import com.zallevan.offcieautomation.activity.daily.BimpTools;
import com.zallevan.offcieautomation.model.WorkMomentPicItem;
import com.zallevan.officeautomation.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The images of one gallery album. A tap ticks or unticks an image; at most
 * 9 - BimpTools.paths.size() can be ticked, a tap past that sends what 0 to the handler.
 */
public class ImagePicItemAdapter extends BaseAdapter {

	/**
	 * Ticked images, imagePath to imagePath, in the order they were ticked.
	 */
	public Map<String, String> map = new LinkedHashMap<String, String>();
	private Context mContext;
	private List<WorkMomentPicItem> list;
	private Handler mHandler;
	private TextCallback textCallback;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.nophoto).showImageForEmptyUri(R.drawable.nophoto)
			.cacheInMemory(true).build();

	public interface TextCallback {
		void onListen(int count);
	}

	public ImagePicItemAdapter(Context context, List<WorkMomentPicItem> list, Handler mHandler) {
		this.mContext = context;
		this.list = list;
		this.mHandler = mHandler;
	}

	public void setTextCallback(TextCallback textCallback) {
		this.textCallback = textCallback;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_image_pic_item_row, parent, false);
		}
		final WorkMomentPicItem item = list.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.image_pic_item_iv);
		final View selected = convertView.findViewById(R.id.image_pic_item_selected);
		// A non-empty thumbnail path is preferred over the full image, and either is loaded as a
		// local file URI.
		String path = item.thumbnailPath != null && item.thumbnailPath.length() > 0
				? item.thumbnailPath : item.imagePath;
		ImageLoader.getInstance().displayImage("file://" + path, iv, options);
		// Set on every bind, because a recycled row still shows the previous item's tick.
		selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only ticking is limited, so unticking always works. With 6 paths already picked,
				// 3 may be ticked, and a tap on a fourth unticked image sends what 0 and changes
				// nothing.
				if (!item.isSelected && map.size() >= 9 - BimpTools.paths.size()) {
					mHandler.sendEmptyMessage(0);
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					// Keyed by path, so two items with the same path share one entry and count
					// once.
					map.put(item.imagePath, item.imagePath);
				} else {
					map.remove(item.imagePath);
				}
				selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
				if (textCallback != null) {
					// Reports the count after the change, such as 2 after a second tick.
					textCallback.onListen(map.size());
				}
			}
		});
		return convertView;
	}
}
