/*
 * Binds group tree nodes to rows with a checkbox for picking several groups, using the inherited
 * tree adapter. getConvertView reuses rows through a view holder and turns nodes whose title flag
 * is -1 into type headers. Other nodes become tree rows with arrow, photo, name, manager and the
 * node's own selection. Ticking or clearing a box stores the choice on the node and reports it
 * through the OnSelectChange callback given to the constructor, so the caller can keep its own
 * list of selected groups. The arrow area expands or collapses by row position.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.groups.GroupNode;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.officeautomation.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组多选
 * 
 */
public class GroupTreeSelectTabAdapter<T> extends GroupTreeAdapter<T> {
	/**
	 * 选中回调
	 */
	public interface OnSelectChange {
		/**
		 * Called after the node's selection flag has been set to true.
		 */
		public void select(GroupNode groupNode);
		
		/**
		 * Called after the node's selection flag has been set to false.
		 */
		public void remove(GroupNode groupNode);
	}

	/**
	 * Caches this adapter's row views, including the checkbox and header views, so lookups run
	 * once per inflated row.
	 */
	private class ViewHolder {
		private RelativeLayout rowbg;
		private RelativeLayout arrowsly;
		private ImageView arrowsiv;
		private ImageView photoiv;
		private TextView nametv;
		private TextView managertv;
		private CheckBox groupcb;
		private RelativeLayout titlely;
		private TextView titletv;
	}

	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();//是否check map

	/**
	 * May be null; the checkbox still updates the node, but no callback is made.
	 */
	private OnSelectChange mOnSelectChange;

	public GroupTreeSelectTabAdapter(ListView tree, Context context,
			List<T> datas, int defaultExpandLevel, Handler handler,OnSelectChange onSelectChange)
			throws IllegalArgumentException, IllegalAccessException {
		// Stores the callback after the superclass has set up the node lists.
		super(tree, context, datas, defaultExpandLevel, handler);
		this.mOnSelectChange = onSelectChange;
	}

	@Override
	public View getConvertView(final GroupNode node, final int position,
			View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflter.inflate(
					R.layout.activity_group_tree_select_row, parent, false);
			holder = new ViewHolder();
			holder.rowbg = (RelativeLayout) convertView
					.findViewById(R.id.group_tree_row);
			holder.arrowsly = (RelativeLayout) convertView
					.findViewById(R.id.group_tree_arrows_ly);
			holder.arrowsiv = (ImageView) convertView
					.findViewById(R.id.group_tree_arrows_iv);
			holder.photoiv = (ImageView) convertView
					.findViewById(R.id.group_tree_photo_iv);
			holder.nametv = (TextView) convertView
					.findViewById(R.id.group_tree_name);
			holder.managertv = (TextView) convertView
					.findViewById(R.id.group_tree_manager);
			holder.groupcb = (CheckBox) convertView
					.findViewById(R.id.group_tree_cb);
			holder.titlely = (RelativeLayout) convertView
					.findViewById(R.id.group_tree_title_ly);
			holder.titletv = (TextView) convertView
					.findViewById(R.id.group_tree_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Title nodes show only the header named by getGroupType; the hidden tree row is still
		// bound below.
		if(node.getIsTitle() == -1){
			holder.titlely.setVisibility(View.VISIBLE);
			holder.rowbg.setVisibility(View.GONE);
			holder.titletv.setText(getGroupType(node.getGroupType()));
		}else{
			holder.titlely.setVisibility(View.GONE);
			holder.rowbg.setVisibility(View.VISIBLE);
		}
		// An icon of -1 hides the arrow but keeps its space.
		if (node.getIcon() == -1) {
			holder.arrowsiv.setVisibility(View.INVISIBLE);
		} else {
			holder.arrowsiv.setVisibility(View.VISIBLE);
			holder.arrowsiv.setImageResource(node.getIcon());
		}
		// Both colours are set so a recycled row is reset.
		if (node.getLevel() == 3) {
			holder.rowbg.setBackgroundColor(mContext.getResources().getColor(
					R.color.taskreport_workboard_filter));
		} else {
			holder.rowbg.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		}
		holder.arrowsly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandOrCollapse(position);
			}
		});
		// Only roots show a photo, starting from the placeholder. The logo URL is the server URL
		// up to its last slash plus the logo path.
		if (!node.isRoot()) {
			holder.photoiv.setVisibility(View.GONE);
		} else {
			holder.photoiv.setVisibility(View.VISIBLE);
			holder.photoiv.setImageResource(R.drawable.nophoto);
			if (StringUtil.isNotBlank(node.getLogo())) {
				String utl = PrefName.getServerUrl().substring(0,
						PrefName.getServerUrl().lastIndexOf("/"))
						+ node.getLogo();
				ImageLoader.getInstance().displayImage(utl, holder.photoiv,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								try {
									((ImageView) view)
											.setImageResource(R.drawable.nophoto);
								} catch (Exception e) {
								}
							}
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								// Scaled to 160 by 160, then rounded, for uniform avatars.
								final Bitmap bm = ImageTool.zoomBitmap(bitmap,160,160);
								((ImageView)view).setImageBitmap(ImageTool.getRoundedBlodBitmap(bm));
							}
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}
		}
		holder.nametv.setText(node.getName());
		holder.managertv.setText(node.getAuthorName());
		
		// The box shows the node's stored flag, so a recycled row reflects the node it holds now.
		// An OnClickListener is used instead of a checked-change listener, so this setChecked call
		// does not fire the callbacks.
		holder.groupcb.setChecked(node.isSelect());
		holder.groupcb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled when onClick runs, so isChecked gives the new
				// state.
				boolean selection = ((CheckBox)v).isChecked();
				node.setIsSelect(selection);
				if(mOnSelectChange!=null){
					if (selection) {
						mOnSelectChange.select(node);
					}else{
						mOnSelectChange.remove(node);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * 显示分类
	 * @param type 分类编号
	 * @return 分类名称，未知分类返回空串
	 */
	private String getGroupType(String type){
		// Only codes 1 to 3 have names here; any other code, null included, gives an empty header.
		String typeStr = "";
		if("1".equals(type)){
			typeStr = mContext.getString(R.string.group_m);
		}
		if("2".equals(type)){
			typeStr = mContext.getString(R.string.group_p);
		}
		if("3".equals(type)){
			typeStr = mContext.getString(R.string.group_c);
		}
		return typeStr;
	}
}
