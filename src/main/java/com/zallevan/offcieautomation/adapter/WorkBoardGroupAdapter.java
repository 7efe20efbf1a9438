/*
 * Binds a list of GroupList entries to an ExpandableListView, with each group row showing its
 * logo, name, state label, author and a selection checkbox, and each child row showing one
 * GroupTaskReview with a coloured state badge, a days note, the assignees and a comment count.
 * Which groups are open is kept in isExpandMap, keyed by group position. Every group bind
 * reapplies that map to the list view, and the first bind of group 0 opens it once. Ticking a
 * group's checkbox narrows its task list in place to the tasks marked as mine. Unticking it posts
 * message 1 with the whole list to the supplied Handler.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkBoardGroupAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private Handler mHandler;
	/**
	 * Starts empty so the adapter can be bound before data arrives. setList swaps in the caller's
	 * list reference, and later filtering changes that same object.
	 */
	private List<GroupList> list = new ArrayList<GroupList>();
	/**
	 * Stays true until group 0 has been bound once, so the automatic expansion of the first group
	 * happens once per adapter instance.
	 */
	private boolean showgroupone = true;
	/**
	 * Only the presence of a key is read when binding, so the Boolean stored with it does not
	 * affect whether a group is shown open.
	 */
	private Map<Integer, Boolean> isExpandMap = new HashMap<Integer, Boolean>();
	/**
	 * Held so the adapter can open and close groups itself from its click handlers and while
	 * binding.
	 */
	private ExpandableListView	mListView;
	
	public WorkBoardGroupAdapter(Context context,ExpandableListView listView,Handler mHandler) {
		this.mContext = context;
		this.mListView = listView;
		this.mHandler = mHandler;
	}
	
	public List<GroupList> getList() {
		return list;
	}

	public void setList(List<GroupList> list) {
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		// A null list yields zero groups. The other accessors index list directly and rely on this
		// count to keep positions in range.
		return list!=null ? list.size() : 0;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		int childSize = 0;
		// A group whose team task list is null reports no children rather than failing.
		if (list.get(groupPosition).getTeamTask()!=null) {
			childSize = list.get(groupPosition).getTeamTask().size();
		}
		return childSize;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getTeamTask().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves, so they stay the same only while the list is not
		// reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public class GroupViewHolder {
		public ImageView groupPhoto;
		public TextView groupName;
		public TextView groupState;
		public TextView groupManager;
		public TextView groupDate;
		public RelativeLayout groupShow;
		public ImageView groupArrows;
		public RelativeLayout groupCheckLy;
		public CheckBox groupCheck;
	}

	@Override
	public View getGroupView(final int groupPosition,final boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder gViewHolder = null;
		// A recycled row already carries its holder in its tag, so inflation and the findViewById
		// lookups happen only for new rows.
		if (convertView==null) {
			convertView = View.inflate(mContext, R.layout.activity_work_board_row, null);
			gViewHolder = new GroupViewHolder();
			gViewHolder.groupPhoto = (ImageView) convertView.findViewById(R.id.work_board_group_photo);
			gViewHolder.groupName = (TextView) convertView.findViewById(R.id.work_board_group_name);
			gViewHolder.groupState = (TextView) convertView.findViewById(R.id.work_board_group_state);
			gViewHolder.groupShow = (RelativeLayout) convertView.findViewById(R.id.work_board_group_show);
			gViewHolder.groupArrows = (ImageView) convertView.findViewById(R.id.work_board_group_arrows);
			gViewHolder.groupManager = (TextView) convertView.findViewById(R.id.work_board_group_manager);
			gViewHolder.groupDate = (TextView) convertView.findViewById(R.id.work_board_group_date);
			gViewHolder.groupCheckLy = (RelativeLayout) convertView.findViewById(R.id.work_board_group_check_ly);
			gViewHolder.groupCheck = (CheckBox) convertView.findViewById(R.id.work_board_group_check);
			convertView.setTag(gViewHolder);
		}
		
		gViewHolder = (GroupViewHolder) convertView.getTag();
		
		final GroupList groups = list.get(groupPosition);
		// The placeholder is set first so a recycled row never shows the previous group's logo
		// while the new image loads or after it fails.
		gViewHolder.groupPhoto.setImageResource(R.drawable.nophoto);
		if (StringUtil.isNotBlank(groups.getLogo())) {
			// The URL is the server URL cut just before its last "/" with the logo path appended.
			// For example, "s/app/svc" becomes "s/app" followed by the logo value.
			String utl = PrefName.getServerUrl().substring(0, PrefName.getServerUrl().lastIndexOf("/")) + groups.getLogo();
			ImageLoader.getInstance().displayImage(utl,gViewHolder.groupPhoto, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ((ImageView)view).setImageResource(R.drawable.nophoto);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The loaded bitmap is scaled to 160 by 160 before rounding, so every logo is
                    // drawn at the same size.
                    Bitmap bm = ImageTool.zoomBitmap(bitmap, 160, 160);
                    ((ImageView)view).setImageBitmap(ImageTool.getRoundedBlodBitmap(bm));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
		}
		
		
		gViewHolder.groupName.setText(groups.getName());
		String[] states = mContext.getResources().getStringArray(R.array.group_state);
		// State 1 maps to the first entry of group_state; states below 1 show no text.
		if (groups.getState()>=1) {
			gViewHolder.groupState.setText(states[groups.getState()-1]);
		} else {
			gViewHolder.groupState.setText("");
		}
		gViewHolder.groupManager.setText(groups.getAuthorName());
		
		// On the first bind of position 0, the group is recorded as open and expanded, and the
		// flag is cleared. The block below then sees its key and keeps it open.
		if (showgroupone) {//第一次显示在第一项展开
			if (groupPosition==0) {
				isExpandMap.put(groupPosition, true);
				mListView.expandGroup(groupPosition);
				gViewHolder.groupCheckLy.setVisibility(View.VISIBLE);
				gViewHolder.groupArrows.setImageResource(R.drawable.ico_pull_down);
				showgroupone = false;
			}
		} 
		// Because row views are recycled, the open or closed look is rebuilt from the map on every
		// bind. Any group without a key is collapsed here, whatever its previous state.
		if (isExpandMap!=null && isExpandMap.containsKey(groupPosition)) {
			mListView.expandGroup(groupPosition);
			gViewHolder.groupCheckLy.setVisibility(View.VISIBLE);
			gViewHolder.groupArrows.setImageResource(R.drawable.ico_pull_down);
		} else {
			mListView.collapseGroup(groupPosition);
			gViewHolder.groupCheckLy.setVisibility(View.GONE);
			gViewHolder.groupArrows.setImageResource(R.drawable.ico_pull_up);
		}
		
		// The listener needs a final reference to this particular holder, because gViewHolder is
		// reassigned on later binds.
		final GroupViewHolder holder = gViewHolder;
		gViewHolder.groupShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isExpanded is the value captured when this row was bound, so a click toggles
				// relative to that state. The map entry is removed or added to match, so later
				// binds agree with the click.
				if (isExpanded) {//展开到收缩
					isExpandMap.remove(groupPosition);
					mListView.collapseGroup(groupPosition);
					holder.groupCheckLy.setVisibility(View.GONE);
					holder.groupArrows.setImageResource(R.drawable.ico_pull_up);
				} else {//收缩到展开
					isExpandMap.put(groupPosition, isExpanded);
					mListView.expandGroup(groupPosition);
					holder.groupCheckLy.setVisibility(View.VISIBLE);
					holder.groupArrows.setImageResource(R.drawable.ico_pull_down);
				}
			}
		});
		
		// Keeping the checkbox unfocusable lets the rest of the row still receive clicks.
		gViewHolder.groupCheck.setFocusable(false);
		gViewHolder.groupCheck.setChecked(groups.isSelect());
		gViewHolder.groupCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled by the time onClick runs, so isChecked is the
				// new state.
				boolean selection = ((CheckBox)v).isChecked();
				groups.setIsSelect(selection);
				if (selection) {//取自己发布的任务  移除全部只添加我发布的
					GroupList group = list.get(groupPosition);
					List<GroupTaskReview> tasks = group.getTeamTask();
					// Tasks whose isMine is 1 are copied first. The original list is cleared only
					// afterwards, and then replaced, so every filtered task survives the clear.
					if (tasks!=null && tasks.size()>=0) {
						List<GroupTaskReview> newTasks = new ArrayList<GroupTaskReview>();
						for (GroupTaskReview task : tasks) {
							if (task.getIsMine()==1) {
								newTasks.add(task);
							}
						}
						group.getTeamTask().clear();
						group.setTeamTask(newTasks);
						notifyDataSetChanged();
					}
				} else {//取消所选 全部任务
					// Unticking does not restore the removed tasks here. It only sends what=1 with
					// the current list to mHandler.
					mHandler.obtainMessage(1, list).sendToTarget();
				}
			}
		});
		
		return convertView;
	}

	public class ChildViewHolder {
		public TextView childState;
		public TextView childName;
		public TextView childDays;
		public TextView childReceiver;
		public TextView childCount;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
		ChildViewHolder cViewHolder = null;
		if (convertView==null) {
			convertView = View.inflate(mContext, R.layout.activity_work_board_child_row, null);
			cViewHolder = new ChildViewHolder();
			cViewHolder.childState = (TextView) convertView.findViewById(R.id.work_board_child_state);
			cViewHolder.childName = (TextView) convertView.findViewById(R.id.work_board_child_name);
			cViewHolder.childDays = (TextView) convertView.findViewById(R.id.work_board_child_days);
			cViewHolder.childReceiver = (TextView) convertView.findViewById(R.id.work_board_child_receiver);
			cViewHolder.childCount = (TextView) convertView.findViewById(R.id.work_board_child_count);
			convertView.setTag(cViewHolder);
		}
		
		cViewHolder = (ChildViewHolder) convertView.getTag();
		
		GroupList groups = list.get(groupPosition);
		// The group's tasks are copied before indexing, and childPosition must be below
		// getChildrenCount for this group.
		List<GroupTaskReview> tasks = new ArrayList<GroupTaskReview>(groups.getTeamTask());
		GroupTaskReview groupTask = tasks.get(childPosition);
		String[] states = mContext.getResources().getStringArray(R.array.task_state);
		String surplus = mContext.getResources().getString(R.string.child_surplus_day);
		String delay = mContext.getResources().getString(R.string.child_delay_day);
		String days = mContext.getResources().getString(R.string.child_day);
		// The sign of days is dropped, so both 3 and -3 display as 3. Whether the number reads as
		// remaining or delayed comes from the state branch instead.
		int day = Math.abs(groupTask.getDays());
		// States 1, 2, 3, 5 and 6 each set their own badge colour and days text. State 1 shows the
		// remaining days, state 3 shows the delay only when it is above zero, and states 2 and 6
		// show fixed strings. Any other state, such as 4, gets the blue badge with empty days
		// text.
		if (groupTask.getState()==1) {
			cViewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_blue));
			cViewHolder.childDays.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
			cViewHolder.childDays.setText(surplus+day+days);
		} else if (groupTask.getState()==2) {
			cViewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_gary));
			cViewHolder.childDays.setTextColor(mContext.getResources().getColor(R.color.text_color_gary));
			cViewHolder.childDays.setText(mContext.getResources().getString(R.string.task_state_6));
		} else if (groupTask.getState()==3) {
			cViewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_red));
			cViewHolder.childDays.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
			if (day>0) {
				cViewHolder.childDays.setText(delay+day+days);
			} else {
				cViewHolder.childDays.setText("");
			}
		} else if (groupTask.getState()==5) {
			cViewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_orange));
			cViewHolder.childDays.setText("");
		} else if (groupTask.getState()==6) {
			cViewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_gary));
			cViewHolder.childDays.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
			cViewHolder.childDays.setText(mContext.getResources().getString(R.string.task_state_7));
		} else {
			cViewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_blue));
			cViewHolder.childDays.setText("");
		}
		// State n reads entry n-1 of task_state, so state 2 shows the second entry. States of 0 or
		// below show no label.
		if (groupTask.getState()>=1) {
		    cViewHolder.childState.setText(states[groupTask.getState()-1]);
		} else {
		    cViewHolder.childState.setText("");
		}
		cViewHolder.childName.setText(groupTask.getName());
		cViewHolder.childReceiver.setText(groupTask.getUsers());
		// Zero and negative counts both display as "0".
		if (groupTask.getCommentCount()>0) {
			cViewHolder.childCount.setText(groupTask.getCommentCount() + "");
		} else {
			cViewHolder.childCount.setText("0");
		}
		return convertView;
	}
	
}
