/*
 * Adds multi-selection of people to the tree adapter. Each node's checked flag holds the on-screen
 * state. Ticking a person reports that person's id to OnSelectChange, and ticking a department
 * reports every person beneath it. updateParent keeps ancestors consistent: a parent is checked
 * only when all its children are, and a deselection clears every ancestor.
 * ContactSelectTabActivity.isADUserSelected is consulted when a department expands and in
 * updateSelectStatus, so nodes reflect a selection held elsewhere; deSelect clears one id from
 * outside.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.contact.Node;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectAdapter extends TreeAdapter {

    private Context mContext;
    /**
     * May be null; every notification checks it first.
     */
    private OnSelectChange mOnSelectChange;

    public TreeSelectAdapter(Context context, OnSelectChange onSelectChange) {
        super(context);
        mContext = context;
        mOnSelectChange = onSelectChange;
    }

    /**
     * Both methods receive ids of person nodes only; department ids are never reported.
     */
    public interface OnSelectChange {
        public void select(List<String> ids);

        public void remove(List<String> ids);
    }

    /**
     * Resyncs the whole loaded tree, from the root down, against the activity's selection.
     */
    public void updateSelectStatus() {
        updateNodesCheckStatus(getRootNode());
    }

    /**
     * Only person nodes take their state from the activity; departments change solely through
     * updateParent. Children that have not been loaded are not visited.
     */
    private void updateNodesCheckStatus(Node node) {
        if (node != null) {
            if ("1".equals(node.getType())) {
                String id = node.getId();
                boolean checkStatus = ContactSelectTabActivity.isADUserSelected(id);
                node.setChecked(checkStatus);
                updateParent(node, checkStatus);
            }

            List<Node> children = node.getChildren();
            if (children != null) {
                for (Node child : children) {
                    updateNodesCheckStatus(child);
                }
            }
        }
    }

    @Override
    protected View getPersonView(final Node n, final int position, View cView) {
        View view = cView;
        SelectViewHolder holder = null;
        if (view == null) {
            view = lif.inflate(R.layout.contact_list_personal_select_row, null);
            holder = new SelectViewHolder();
            holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) view.findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) view.findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.checkBox = (CheckBox) view.findViewById(R.id.contact_list_personal_cb);
            view.setTag(holder);
        } else {
            // The tag is cast to SelectViewHolder; a recycled view without the photo view is
            // replaced by a fresh select row.
            holder = (SelectViewHolder) view.getTag();
            holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
            if (holder.ivIcon == null) {
                view = lif.inflate(R.layout.contact_list_personal_select_row, null);
                holder = new SelectViewHolder();
                holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
                holder.tvName = (TextView) view.findViewById(R.id.contact_list_personal_name_tv);
                holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_personal_job_tv);
                holder.tvPhone = (TextView) view.findViewById(R.id.contact_list_personal_ipphone_tv);
                holder.checkBox = (CheckBox) view.findViewById(R.id.contact_list_personal_cb);
                view.setTag(holder);
            }
        }

        // 图像显示
        final ImageView photoImageView = holder.ivIcon;
        String photoUrl = n.getImage();
        ImageLoader.getInstance().displayImage(photoUrl, photoImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ((ImageView) view).setImageResource(R.drawable.nophoto);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setImageBitmap(ImageTool.getRoundedBlodBitmap(loadedImage));//圆弧化图片显示
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        holder.tvName.setText(n.getName());
        holder.tvJobe.setText(n.getJob());
        holder.tvPhone.setText(n.getPhone());
        // Rebound from the node on every call, since a recycled row would otherwise show another
        // person's state.
        holder.checkBox.setChecked(n.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read inside the click handler, so isChecked already returns the new state.
                boolean selection = ((CheckBox) v).isChecked();
                n.setChecked(selection);
                List<String> ids = new ArrayList<String>();
                ids.add(n.getId());
                if (mOnSelectChange != null) {
                    if (selection) {
                        mOnSelectChange.select(ids);
                    } else {
                        mOnSelectChange.remove(ids);
                    }
                }
                // Parents are updated after the listener call, so the listener sees only this id;
                // notifyDataSetChanged then redraws any ancestor whose box changed.
                updateParent(n, selection);
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    protected View getDeptView(final Node n, final int position, View cView) {
        View convertView = cView;
        SelectViewHolder holder;
        if (convertView == null) {
            convertView = lif.inflate(R.layout.contact_list_dept_select_row, null);
            holder = new SelectViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_dept_indicator_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_dept_name_tv);
            holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_dept_count_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_list_dept_cb);
            convertView.setTag(holder);
        } else {
            holder = (SelectViewHolder) convertView.getTag();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_dept_indicator_iv);
            if (holder.ivIcon == null) {
                convertView = lif.inflate(R.layout.contact_list_dept_select_row, null);
                holder = new SelectViewHolder();
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_dept_indicator_iv);
                holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_dept_name_tv);
                holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_dept_count_tv);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_list_dept_cb);
                convertView.setTag(holder);
            }
        }

        // Uses the default indicator drawables, whatever setExpandedCollapsedIcon set.
        if (n.isExpanded()) {
            holder.ivIcon.setImageResource(R.drawable.contact_indicater_expanded);
        } else {
            holder.ivIcon.setImageResource(R.drawable.contact_indicater_collapsed);
        }

        holder.tvName.setText(n.getName());
        // Shows getEmployeeCount rather than the base class's getChildCount.
        holder.tvJobe.setText("(" + n.getEmployeeCount() + ")");
        // The department box is hidden, yet its state and listener are still bound, so making it
        // visible enables whole-department selection through setCheckDept.
        holder.checkBox.setVisibility(View.GONE);
        holder.checkBox.setChecked(n.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selection = ((CheckBox) v).isChecked();
                setCheckDept(n, selection);
                updateParent(n, selection);
                notifyDataSetChanged();
            }
        });

        // 点击事件 不影响listview的子控件点击事件
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same mapping as the base class: position is the alls index, and ExpandOrCollapse
                // adds the 1 back.
                ExpandOrCollapse(position - 1);
            }
        });

        int indent = mContext.getResources().getDimensionPixelSize(
                R.dimen.activity_horizontal_margin);
        convertView.setPadding(n.getLevel() * indent, 0, 0, 0);
        return convertView;
    }


    /**
     * Clears the first node with this id in alls and the first in allsCache. Because alls holds
     * nodes taken from allsCache, this is usually the same node twice, which is harmless. A later
     * node with the same id stays checked, and a null id does nothing.
     */
    public void deSelect(String id) {
        if (id != null) {
            for (Node node : alls) {
                if (id.equals(node.getId())) {
                    node.setChecked(false);
                    updateParent(node, false);
                    break;
                }
            }

            for (Node node : allsCache) {
                if (id.equals(node.getId())) {
                    node.setChecked(false);
                    updateParent(node, false);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Buffer for setCheckDept: it is cleared at each call and handed to the listener as is, so the
     * listener receives the same list instance every time.
     */
    private List<String> tempSelectIds = new ArrayList<String>();

    protected void setCheckDept(Node n, boolean selection) {
        tempSelectIds.clear();
        // Example: department A with people p1 and p2 and subdepartment B holding p3 gives [p1,
        // p2, p3]; departments are checked, but their ids are not collected.
        checkAllChild(n, selection);
        if (mOnSelectChange != null) {
            if (selection) {
                mOnSelectChange.select(tempSelectIds);
            } else {
                mOnSelectChange.remove(tempSelectIds);
            }
        }
    }

    protected void checkAllChild(Node n, boolean selection) {
        n.setChecked(selection);
        if ("1".equals(n.getType())) {//人员
            tempSelectIds.add(n.getId());
        } else {//部门
            // Children not yet loaded are fetched first so a department selection reaches everyone
            // under it, which can mean one lookup per unloaded subdepartment.
            loadChildren(n);
            List<Node> childs = n.getChildren();
            for (Node child : childs) {
                checkAllChild(child, selection);
            }
        }
    }

    /**
     * Runs before the base expand so newly loaded person children show the activity's selection;
     * collapsing skips the resync. The base call's loadChildren then finds the children already
     * present and does not fetch again.
     */
    @Override
    protected boolean expand(Node n, boolean expanded) {
        // 展开节点后需要根据选人状态来更新选中状态
        if (expanded) {
            // 获取该节点下一层的子节点 设置相关状态
            loadChildren(n);
            List<Node> children = n.getChildren();
            for (Node node : children) {
                if ("1".equals(node.getType())) {
                    String id = node.getId();
                    boolean checkStatus = ContactSelectTabActivity.isADUserSelected(id);
                    node.setChecked(checkStatus);
                    updateParent(node, checkStatus);
                }
            }
        }
        return super.expand(n, expanded);
    }

    protected void updateParent(Node n, boolean selection) {
        Node parent = n.getParent();
        // Precedence groups this as (parent != null && selection && allChildrenChecked) ||
        // !selection, so the inner null check is what ends a deselection at the root. Example: if
        // a parent has c1 checked and c2 unchecked, checking c2 checks the parent and the test
        // repeats one level up, while unchecking c1 clears the parent and every ancestor above it.
        if (parent != null && (selection && isAllChildSelect(parent)) || !selection) {
            if (parent != null) {
                parent.setChecked(selection);
                updateParent(parent, selection);
            }
        }
    }

    /**
     * An empty child list counts as all selected. A person node answers with its own flag; a
     * department needs a non-null child list.
     */
    private boolean isAllChildSelect(Node node) {
        if (!"1".equals(node.getType())) {
            List<Node> children = node.getChildren();
            for (Node n : children) {
                if (!n.isChecked())
                    return false;
            }
            return true;
        } else {
            return node.isChecked();
        }
    }

    /**
     * Adds the row checkbox; a recycled row's tag must be of this type.
     */
    public class SelectViewHolder extends ViewHolder {
        public CheckBox checkBox;
    }

}
