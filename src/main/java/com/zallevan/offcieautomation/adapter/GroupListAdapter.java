/*
 * Binds a list of GroupList records to rows of the activity_group_list_row layout and reuses
 * inflated rows through a ViewHolder kept in each row's tag. Each row shows the name, the author,
 * a state label from the group_state string array and a start-to-end date range. The photo starts
 * as a placeholder and, when the group has a logo path, is loaded asynchronously, scaled and
 * rounded. Callers swap data in with setGroups and turn the attend star on with setShow. A tap on
 * the star area posts message code 1, carrying the group, to the Handler given at construction.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Starts as an empty list. setGroups may replace it with null, and getCount reports that as
	 * zero rows.
	 */
	private List<GroupList> groups = new ArrayList<GroupList>();
	/**
	 * While false, getView does not touch the star icon at all.
	 */
	private boolean isShow=false;
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public List<GroupList> getGroups() {
		return groups;
	}

	/**
	 * Keeps the caller's list reference rather than copying it and does not refresh the view, so
	 * the caller must call notifyDataSetChanged afterwards.
	 */
	public void setGroups(List<GroupList> groups) {
		this.groups = groups;
	}

	public GroupListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The handler passed here receives the star-area click messages posted from getView.
	 */
	public GroupListAdapter(Context context, Handler handler) {
		mContext = context;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated. Recycled rows get their
		// holder back from the tag, so setTag and getTag must stay paired.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.activity_group_list_row, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.group_list_row_name);

			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.group_list_row_photo);

			viewHolder.state = (TextView) convertView
					.findViewById(R.id.group_list_row_type);

			viewHolder.mtv = (TextView) convertView
					.findViewById(R.id.group_list_row_m);

			viewHolder.time = (TextView) convertView
					.findViewById(R.id.group_list_row_ttime);

			viewHolder.starly = (RelativeLayout) convertView
					.findViewById(R.id.group_list_row_star_ly);

			viewHolder.stariv = (ImageView) convertView
					.findViewById(R.id.group_list_row_star);



			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GroupList group = groups.get(position);
		// Resets to the placeholder first, so a recycled row never shows the previous group's
		// photo while loading or when this group has no logo.
		viewHolder.photo.setImageResource(R.drawable.nophoto);

		if (StringUtil.isNotBlank(group.getLogo())) {
			String utl = PrefName.getServerUrl().substring(0,
					PrefName.getServerUrl().lastIndexOf("/"))
					+ group.getLogo();
			ImageLoader.getInstance().displayImage(utl, viewHolder.photo, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				// A failed load puts the placeholder back on the same view the loader was given.
				@Override
				public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
					((ImageView)view).setImageResource(R.drawable.nophoto);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// The loaded bitmap is scaled to 160x160 before ImageTool rounds it, so every
					// row's photo ends up the same size.
					Bitmap bm = ImageTool.zoomBitmap(bitmap, 160, 160);
					((ImageView)view).setImageBitmap(ImageTool.getRoundedBlodBitmap(bm));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}

		String[] states = mContext.getResources().getStringArray(
				R.array.group_state);
		// States are 1-based: state 1 maps to states[0]. A state below 1 shows no state.
		if (group.getState() >= 1) {
			viewHolder.state.setText(states[group.getState() - 1]);
		} else {
			viewHolder.state.setText("");
		}
		viewHolder.name.setText(group.getName());
		viewHolder.mtv.setText(group.getAuthorName());

		// Both ends are formatted the same way and joined by the localized "to" string.
		String data = TimeUtil.getSimpleDateStr(group.getStartTime())
				+ mContext.getString(R.string.to)
				+ TimeUtil.getSimpleDateStr(group.getEndTime());

		viewHolder.time.setText(data);

		// When stars are enabled, an attend value of 1 selects the "care on" icon and any other
		// value selects "care off".
		if(isShow) {
			if(!"".equals(group.getIsAttend())){
				viewHolder.stariv.setVisibility(View.VISIBLE);
				if(group.getIsAttend()==1){
					viewHolder.stariv.setImageResource(R.drawable.ico_careon);
				}else{
					viewHolder.stariv.setImageResource(R.drawable.ico_careoff);
				}
			}
		}

		// The listener is set again on every bind, so a recycled row posts its current group
		// rather than the one it first showed.
		viewHolder.starly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(1, group).sendToTarget();
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so they are found once per inflation rather than on every bind.
	 */
	public class ViewHolder {
		public TextView name;
		public ImageView photo;
		public TextView state;
		public TextView mtv;
		public TextView time;
		public RelativeLayout starly;
		public ImageView stariv;
	}

}
