/*
 * Binds group tree nodes to rows for a single-choice group list, using the inherited tree adapter
 * and the same row layout as the discussion-group adapter. getConvertView reuses rows through a
 * view holder. Nodes whose title flag is -1 become section headers named by getGroupType, and
 * other nodes become tree rows with arrow, photo, name, optional state and manager. The star is
 * hidden and no row sends handler messages, so the arrow area is the only click target, calling
 * expandOrCollapse with the row position. stateShow decides at bind time whether the state text
 * appears.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

/**
 * 群组列表
 * 
 */
public class GroupTreeSelectOneAdapter<T> extends GroupTreeAdapter<T> {
	/**
	 * Holds the row's views, including the header views used by title nodes, so lookups run once
	 * per inflated row.
	 */
	private class ViewHolder {
		private RelativeLayout rowbg;
		private RelativeLayout arrowsly;
		private ImageView arrowsiv;
		private ImageView photoiv;
		private TextView nametv;
		private TextView statetv;
		private RelativeLayout starly;
		private ImageView stariv;
		private TextView managertv;
		private RelativeLayout titlely;
		private TextView titletv;
	}

	/**
	 * Read on each bind. Changing it does not refresh the list, so rows already shown keep their
	 * old state column until they are rebound or notifyDataSetChanged is called.
	 */
	private boolean stateShow = false;//是否显示状态

	public boolean isStateShow() {
		return stateShow;
	}

	public void setStateShow(boolean stateShow) {
		this.stateShow = stateShow;
	}

	public GroupTreeSelectOneAdapter(ListView tree, Context context,
			List<T> datas, int defaultExpandLevel, Handler handler)
			throws IllegalArgumentException, IllegalAccessException {
		super(tree, context, datas, defaultExpandLevel, handler);
	}

	@Override
	public View getConvertView(final GroupNode node, final int position,
			View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflter.inflate(R.layout.activity_group_tree_row,
					parent, false);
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
			holder.statetv = (TextView) convertView
					.findViewById(R.id.group_tree_state);
			holder.starly = (RelativeLayout) convertView
					.findViewById(R.id.group_tree_star_ly);
			holder.stariv = (ImageView) convertView
					.findViewById(R.id.group_tree_star_iv);
			holder.managertv = (TextView) convertView
					.findViewById(R.id.group_tree_manager);
			holder.titlely = (RelativeLayout) convertView
					.findViewById(R.id.group_tree_title_ly);
			holder.titletv = (TextView) convertView
					.findViewById(R.id.group_tree_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A title flag of -1 shows only the header bar with the type name and hides the tree row;
		// the rest of the binding still fills the hidden row.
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
		// The background is set in both branches so a recycled row loses an earlier level-3
		// colour.
		if (node.getLevel() == 3) {
			holder.rowbg.setBackgroundColor(mContext.getResources().getColor(
					R.color.taskreport_workboard_filter));
		} else {
			holder.rowbg.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		}
		// Reset on each bind so the listener acts on this row's current position.
		holder.arrowsly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandOrCollapse(position);
			}
		});
		// Non-root nodes hide the photo. Roots start from the placeholder so a recycled row does
		// not keep another group's logo.
		if (!node.isRoot()) {
			holder.photoiv.setVisibility(View.GONE);
		} else {
			holder.photoiv.setVisibility(View.VISIBLE);
			holder.photoiv.setImageResource(R.drawable.nophoto);
			if (StringUtil.isNotBlank(node.getLogo())) {
				// The server URL is cut at its last slash and the logo path appended, e.g. a/b/c
				// plus /x.png gives a/b/x.png.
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
								// Shows the placeholder and ignores any exception raised while
								// doing so.
								try {
									((ImageView) view)
											.setImageResource(R.drawable.nophoto);
								} catch (Exception e) {
								}
							}
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								// Scaling to a fixed 160 by 160 before rounding keeps all avatars
								// the same size.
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
		// When off, INVISIBLE keeps the state column's width, so manager names line up either way.
		if (stateShow) {
			holder.statetv.setVisibility(View.VISIBLE);
			String[] states = mContext.getResources().getStringArray(
					R.array.group_state);
			// State is 1-based: state 1 shows states[0]. Values below 1 show no state.
			if (node.getState() >= 1) {
				holder.statetv.setText(states[node.getState() - 1]);
			} else {
				holder.statetv.setText("");
			}
		} else {
			holder.statetv.setVisibility(View.INVISIBLE);
		}
		holder.managertv.setText(node.getAuthorName());
		// The star from the shared layout is hidden on every bind, so this list offers no follow
		// action from a row.
		holder.stariv.setVisibility(View.INVISIBLE);
		return convertView;
	}
	
	/**
	 * 讨论组分类
	 * @param type 分类编号
	 * @return 分类名称，未知分类返回空串
	 */
	private String getGroupType(String type){
		// Each code is compared on its own, and equals called on the literal is null-safe, so a
		// null type gives the empty string. Codes 1 to 5 map to five titles, e.g. 4 gives
		// current_group, and any other code gives an empty header.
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
		if("4".equals(type)){
			typeStr = mContext.getString(R.string.current_group);
		}
		if("5".equals(type)){
			typeStr = mContext.getString(R.string.history_group);
		}
		return typeStr;
	}
}
