/*
 * Binds discussion-group tree nodes to list rows on top of the inherited tree adapter, which
 * supplies the inflater, context, handler and the full and visible node lists. getConvertView
 * reuses each row through a view holder and sets every widget again from the node, so a recycled
 * row keeps nothing from the row it showed before. The arrow area expands or collapses by
 * position. The star area sends a snapshot of the group to the handler as message 1 and then flips
 * the node's attend flag. addExtraNode inserts a child into the flat node list and rebuilds the
 * visible list.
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
import com.zallevan.offcieautomation.groups.TreeHelper;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.officeautomation.R;

import java.util.List;

/**
 * 讨论组下拉显示
 * 
 */
public class GroupTreeSelectAdapter<T> extends GroupTreeAdapter<T> {

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated, not on
	 * every rebind.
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
	}

	/**
	 * Passes everything on to the superclass; the declared exceptions come from that constructor.
	 */
	public GroupTreeSelectAdapter(ListView tree, Context context,
			List<T> datas, int defaultExpandLevel, Handler handler)
			throws IllegalArgumentException, IllegalAccessException {
		super(tree, context, datas, defaultExpandLevel, handler);
	}

	@Override
	public View getConvertView(final GroupNode node, final int position,
			View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// The parent is passed for layout params, and false stops the inflater from attaching
			// the row itself, which the ListView does.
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An icon of -1 means no arrow; INVISIBLE rather than GONE keeps the arrow's space, so
		// names stay aligned across rows.
		if (node.getIcon() == -1) {
			holder.arrowsiv.setVisibility(View.INVISIBLE);
		} else {
			holder.arrowsiv.setVisibility(View.VISIBLE);
			holder.arrowsiv.setImageResource(node.getIcon());
		}
		// Level 3 rows get the filter colour and every other level is reset to white, which a
		// recycled row needs.
		if (node.getLevel() == 3) {
			holder.rowbg.setBackgroundColor(mContext.getResources().getColor(
					R.color.taskreport_workboard_filter));
		} else {
			holder.rowbg.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		}
		// A new listener is set on each bind, so a recycled row acts on the position it shows now.
		holder.arrowsly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandOrCollapse(position);
			}
		});
		// Only root nodes show a photo. The placeholder is set first, so a recycled row never
		// keeps another group's logo while loading or when the logo is blank.
		if (!node.isRoot()) {
			holder.photoiv.setVisibility(View.GONE);
		} else {
			holder.photoiv.setVisibility(View.VISIBLE);
			holder.photoiv.setImageResource(R.drawable.nophoto);
			if (StringUtil.isNotBlank(node.getLogo())) {
				// The logo path is appended to the server URL cut at its last slash, e.g. a/b/c
				// with logo /x.png gives a/b/x.png.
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
								// Falls back to the placeholder; any exception while doing so is
								// swallowed.
								try {
									((ImageView) view)
											.setImageResource(R.drawable.nophoto);
								} catch (Exception e) {
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								// Scales the loaded image to 160 by 160 before rounding it, so
								// every avatar has the same size.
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
		String[] states = mContext.getResources().getStringArray(
				R.array.group_state);
		// State is 1-based into group_state: state 1 shows states[0]. A state below 1 shows no
		// state, and a state past the array length throws.
		if (node.getState() >= 1) {
			holder.statetv.setText(states[node.getState() - 1]);
		} else {
			holder.statetv.setText("");
		}
		holder.managertv.setText(node.getAuthorName());
		// Held as a final local so the click listener below can change this row's icon.
		final ImageView star = holder.stariv;
		if (node.getIsAttend() == 1) {
			star.setImageResource(R.drawable.ico_careon);
		} else {
			star.setImageResource(R.drawable.ico_careoff);
		}
		holder.starly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Snapshots the node before the toggle, so the handler receives the attend value
				// as it was at the click: 1 means the group was followed when it was tapped.
				GroupList group = new GroupList();
				group.setId(node.getId());
				group.setIsAttend(node.getIsAttend());
				group.setParentId(node.getpId());
				group.setName(node.getName());
				group.setAuthorName(node.getAuthorName());
				group.setState(node.getState());
				group.setLogo(node.getLogo());
				mHandler.obtainMessage(1, group).sendToTarget();
				// The node and icon are flipped right after sending, without waiting for the
				// handler; later binds read the new value from the node.
				if (node.getIsAttend() == 1) {
					node.setIsAttend(0);
					star.setImageResource(R.drawable.ico_careoff);
				} else {
					node.setIsAttend(1);
					star.setImageResource(R.drawable.ico_careon);
				}
			}
		});
		return convertView;
	}

	/**
	 * 在指定可见节点下插入一个附加子节点
	 * @param position 可见节点的位置
	 * @param string 附加节点的名称
	 */
	public void addExtraNode(int position, String string) {
		// position indexes the visible list, but the insert goes into the full list just after the
		// parent node.
		GroupNode node = mVisiableNodes.get(position);
		int indexOf = mAllNodes.indexOf(node);
		// The extra node gets id -1 and takes the parent's id as its parent id.
		GroupNode extraNode = new GroupNode(-1, node.getId(), string);
		extraNode.setParent(node);
		// Appended as the parent's last child, while in the flat list it sits directly after the
		// parent.
		node.getChildren().add(extraNode);
		mAllNodes.add(indexOf + 1, extraNode);
		// Rebuilds the visible list from the full list and refreshes the view so the new node
		// appears.
		mVisiableNodes = TreeHelper.filterVisiableNodes(mAllNodes);
		notifyDataSetChanged();
	}
}
