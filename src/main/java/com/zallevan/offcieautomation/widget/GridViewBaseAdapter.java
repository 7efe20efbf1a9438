/*
 * Adapter for an image grid whose items are maps holding a Bitmap under GridviewBase.IMAGE, with
 * the last blankItemCount entries as padding cells. getView reuses rows through a ViewHolder,
 * sizes the image when both dimensions are set, and shows a real cell's delete icon only while
 * isRemoved is on. setData must be called before the grid asks for getCount.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officeautomation.R;

import java.util.HashMap;
import java.util.List;

public class GridViewBaseAdapter extends BaseAdapter {
	private static final String TAG = "ImageAdapter";// 调试信息用的标签
	private Context context;// 视图的上下文，用于获取布局资源
	/**
	 * Held by reference: GridviewBase hands over its own list, so changes to it show after
	 * notifyDataSetChanged.
	 */
	protected List<HashMap<String, Object>> data;// 数据项的集合
	protected float imageWidth;// 显示图片的宽度，动态设置item的宽
	protected float imageHeight;// 显示图片的高度
	public float getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}
	public float getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(float imageHeight) {
		this.imageHeight = imageHeight;
	}
	/**
	 * The number of padding entries at the end of data; they never show a delete icon.
	 */
	protected int blankItemCount;// 空白图标个数
	protected boolean isRemoved = false;// 是否可以删除图片

	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	private boolean isWithText = false;// item是否显示文字

	public GridViewBaseAdapter(Context context, boolean isWithText) {
		this.isWithText = isWithText;
		this.context = context;
	}

	public void setBlankItemCount(int blankItemCount) {
		this.blankItemCount = blankItemCount;
	}

	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	public GridViewBaseAdapter(Context context) {
		this(context, false);
	}

	@Override
	public int getCount() {
		return data.size();// 返回数据项的数量
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 通过baseAdater绑定数据同时复用convertview
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Image size is applied only when a row is first inflated; reused rows keep the size they
		// were built with.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_work_moment_message_image_row, null);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.work_moment_message_image_row_image);
			// A zero in either dimension keeps the layout's own size.
			if (imageWidth != 0 && imageHeight != 0) {// 动态设置item宽度
				RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) viewHolder.iv_image
						.getLayoutParams();
				vl.width =(int) imageWidth;
				vl.height = (int) imageHeight;
				viewHolder.iv_image.setLayoutParams(vl);
			}
			viewHolder.deleteiv = (ImageView) convertView.findViewById(R.id.work_moment_message_image_row_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.iv_image.setImageBitmap((Bitmap) data.get(position).get(GridviewBase.IMAGE));
		// Example: 7 entries with 3 blanks means positions 0 to 3 follow isRemoved, while 4 to 6
		// fall through to the next check and hide the icon.
		if (isRemoved && position < data.size() - blankItemCount) {
			viewHolder.deleteiv.setVisibility(View.VISIBLE);
		} else if (!isRemoved && position < data.size() - blankItemCount) {
			viewHolder.deleteiv.setVisibility(View.GONE);
		}
		if (position < data.size() && position >= data.size() - blankItemCount) {
			viewHolder.deleteiv.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_image;
		TextView tv_text;
		ImageView deleteiv;
	}
}
