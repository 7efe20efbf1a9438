/*
 * Abstract base for tree views backed by a ListView. The constructor turns the data into sorted
 * GroupNode records through TreeHelper, keeps both the full list and a filtered visible subset,
 * and registers itself as the ListView's item click listener. Every adapter query reads only the
 * visible list, so expanding or collapsing a node refilters it from the full list and refreshes
 * the view. Subclasses build each row through getConvertView. The base indents each row by its
 * level and passes item clicks to an optional OnTreeNodeClickListener.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zallevan.offcieautomation.groups.GroupNode;
import com.zallevan.offcieautomation.groups.TreeHelper;

import java.util.List;

public abstract class GroupTreeAdapter<T> extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Derived from mAllNodes. It must be refiltered whenever any node's expansion changes, or
	 * positions will point at the wrong nodes.
	 */
	protected List<GroupNode> mVisiableNodes;
	protected List<GroupNode> mAllNodes;
	protected Handler mHandler;
	protected Context mContext;
	protected ListView mTree;

	protected LayoutInflater mInflter;

	private OnTreeNodeClickListener mListener;

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
		this.mListener = listener;
	}

	public GroupTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLeve, Handler handler)
			throws IllegalArgumentException, IllegalAccessException {
		this.mContext = context;
		mInflter = LayoutInflater.from(mContext);
		// The full sorted list must exist before it can be filtered down to the visible nodes.
		mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLeve);
		mVisiableNodes = TreeHelper.filterVisiableNodes(mAllNodes);
		this.mTree = mTree;
		this.mHandler = handler;
		// The adapter installs itself as the tree's click listener. Setting another listener on
		// the ListView later would stop clicks from reaching mListener.
		mTree.setOnItemClickListener(this);
	}

	/**
	 * Replaces both node lists and refreshes the view. If TreeHelper throws
	 * IllegalAccessException, the previous nodes stay and no refresh happens.
	 */
	public void update(List<T> data , int defaultExpandLeve ){
		try {
			mAllNodes = TreeHelper.getSortedNodes(data, defaultExpandLeve);
			mVisiableNodes = TreeHelper.filterVisiableNodes(mAllNodes);
			notifyDataSetChanged();
		} catch (IllegalAccessException e) {
		}
	}
	
	@Override
	public int getCount() {

		return mVisiableNodes.size();
	}

	@Override
	public Object getItem(int position) {

		return mVisiableNodes.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupNode node = mVisiableNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// Indents by 30 pixels per level, so a node at level 2 gets 60 pixels of left padding. The
		// other sides always get 3.
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// With no listener set, clicks do nothing. The listener decides whether to call
		// expandOrCollapse.
		if (mListener != null) {
			mListener.onClick(mVisiableNodes.get(position), position);
		}

	}

	/**
	 * Toggles the expanded state of a non-leaf node and refreshes the visible nodes.
	 *
	 * @param position
	 */
	public void expandOrCollapse(int position) {
		GroupNode n = mVisiableNodes.get(position);
		if (n != null) {
			// Leaf nodes have nothing to show or hide, so they keep their state and no refresh
			// happens.
			if (n.isLeaf()) {
				return;
			}
			n.setExpand(!n.isExpand());
			// Refilters from the full list so the toggled node's descendants appear or disappear
			// at the right positions.
			mVisiableNodes = TreeHelper.filterVisiableNodes(mAllNodes);
			notifyDataSetChanged();
		}
	}

	public abstract View getConvertView(GroupNode node, int position,
			View convertView, ViewGroup parent);

	public interface OnTreeNodeClickListener {
		void onClick(GroupNode node, int position);
	}

}
