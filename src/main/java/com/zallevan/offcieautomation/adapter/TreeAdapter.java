/*
 * Shows an organisation tree of departments and people in a flat ListView. setNodes walks the tree
 * in pre-order into allsCache, and alls holds the subset currently shown. The root sits at index 0
 * of alls and is never a row, so every list position p maps to alls index p + 1. A department row
 * click goes through ExpandOrCollapse and its callback, which toggles the node (loading its
 * children into allsCache right after it when it has none), and then filterNode rebuilds alls and
 * the list is redrawn. Rows are built per node type: people get a photo, departments an indicator,
 * a child count and indentation by level.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.contact.Node;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织机构适配器
 *
 */
public class TreeAdapter extends BaseAdapter {
    /**
     * Depth used by setNodes: nodes above this level start expanded, nodes at it are shown
     * collapsed, and deeper ones are hidden.
     */
    public static final int EXPAND_LEVEL = 1;

    /**
     * 组织机构跟节点
     */
    private Node mRootNode;

    /**
     * 所有组织机构节点的缓存，本适配器是基于Listview实现组织机构的树形展示，
     * 为了即使更新组织机构，需要在此保留一份缓存数据
     */
    protected List<Node> allsCache = new ArrayList<Node>();

    /**
     * Listview中真正使用的数据，该list为allsCache的子集
     */
    protected List<Node> alls = new ArrayList<Node>();

    /**
     * 需要LayoutInflater加载子view
     */
    protected LayoutInflater lif;

    /**
     * 本适配器自身的引用
     */
    private TreeAdapter oThis = this;
    private boolean hasCheckBox = true;
    /**
     * -1 means no custom icon, so getDeptView falls back to the default indicator drawables.
     */
    private int expandedIcon = -1;
    private int collapsedIcon = -1;
    private boolean isCheckNode = false;

    /**
     * 获取用户的账号
     */
    String userLongid = "";

    /**
     * 账户信息
     */
    SharedPreferences mSharedPreferences;

    /**
     * Keeps the context for inflating rows, resolving dimensions and creating ContactDataUpdate
     * instances.
     */
    public TreeAdapter(Context context) {
        con = context;
        lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSharedPreferences = MyApplication.getPref();
    }

    /**
     * 设置组织机构根节点
     */
    public void setNodes(Node rootNode) {
        // A null root leaves both lists untouched, so the old rows remain, but setExpandLevel
        // still runs over them.
        mRootNode = rootNode;
        if (rootNode != null) {
            alls.clear();
            allsCache.clear();
            // Clearing first matters: addNode only appends, so a second call would otherwise
            // duplicate every node.
            addNode(rootNode);
        }
        // Nodes up to EXPAND_LEVEL get their expansion state reset each time a tree is set; deeper
        // nodes keep their flags.
        setExpandLevel(EXPAND_LEVEL);
    }

    public Node getRootNode() {
        return mRootNode;
    }

    /**
     * 为组织机构设置节点
     */
    private void addNode(Node node) {
        // Pre-order: a node is appended before its subtree, so each department is followed by its
        // descendants in both lists, which the indentation by level turns into a visual tree.
        alls.add(node);
        allsCache.add(node);
        // Leaves are not asked for children; for other nodes getChildren must be non-null.
        if (!node.isLeaf()) {
            for (int i = 0; i < node.getChildren().size(); i++) {
                addNode(node.getChildren().get(i));
            }
        }
    }

    /**
     * 递归设置节点及其所有子节点的选中状态
     */
    private void checkNode(Node node, boolean isChecked) {
        node.setChecked(isChecked);
        for (int i = 0; i < node.getChildren().size(); i++) {
            checkNode(node.getChildren().get(i), isChecked);
        }
    }

    public List<Node> getSeletedNodes() {
        List<Node> nodes = new ArrayList<Node>();
        // Scans allsCache rather than alls, so checked nodes hidden under collapsed departments
        // are still returned, in cache order.
        for (int i = 0; i < allsCache.size(); i++) {
            Node n = allsCache.get(i);
            if (n.isChecked())
                nodes.add(n);
        }
        return nodes;
    }

    /**
     * Unlike setExpandLevel, this keeps every expansion flag and only rebuilds the visible subset.
     */
    private void filterNode() {
        alls.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            Node n = allsCache.get(i);
            // The root is kept even though it is never a row, because every position mapping adds
            // 1 to skip it at index 0.
            if (!n.isParentCollapsed() || n.isRoot())
                alls.add(n);
        }
        this.notifyDataSetChanged();
    }

    /**
     * 设置checkbox/radiobox是否显示
     */
    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    /**
     * 设置点开/折叠的图标
     */
    public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
    }

    /**
     * 设置展开层次
     */
    public void setExpandLevel(int level) {
        // alls is rebuilt from scratch; nodes deeper than level are left out.
        alls.clear();
        // Children loaded by expand are inserted into allsCache just after their parent, and the
        // size is re-read on each iteration, so this loop visits them in the same pass.
        for (int i = 0; i < allsCache.size(); i++) {
            Node n = allsCache.get(i);
            // Example with level 1: a level-0 node is expanded (which may load its children), a
            // level-1 node is shown collapsed, and a level-2 node is skipped.
            if (n.getLevel() <= level) {
                if (n.getLevel() < level)
                    expand(n, true);
                else
                    expand(n, false);
                alls.add(n);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * 展开节点
     */
    protected boolean expand(Node n, boolean expanded) {
        // Collapsing always succeeds. Expanding succeeds only if the node already has children or
        // some could be loaded; on failure the expanded flag stays unchanged, and callers use the
        // false result to skip refiltering.
        boolean ret = true;
        /**
         * 如果节点元素未下载成功，则阻止展开事件
         */
        if (expanded && !loadChildren(n)) {
            ret = false;
        } else {
            n.setExpanded(expanded);
        }
        return ret;
    }

    protected boolean loadChildren(Node n) {
        boolean ret = true;
        // Only fetches when nothing is loaded yet, so repeated expansions of the same department
        // do not query again.
        if (n.getChildren() == null || n.getChildren().size() == 0) {
            // This overload returns the children directly, unlike the callback form used by
            // ExpandOrCollapse.
            List<Node> childs = new ContactDataUpdate(con).getChildNodesById(n.getId());
            if (childs != null && childs.size() != 0) {
                n.setChild(childs);
                // Splicing right after n keeps a department followed by its children, e.g. cache
                // [root, A, B] with A gaining a1, a2 becomes [root, A, a1, a2, B].
                allsCache.addAll(allsCache.indexOf(n) + 1, childs);
            } else {
                // A null or empty result marks the department as not expandable.
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 展开/折叠节点 连接服务器获取数据
     */
    public void ExpandOrCollapse(final int position) {
        // position is a ListView position, so +1 skips the hidden root.
        Node n = alls.get(position + 1);
        if (n != null) {
            // The callback form hands the node back to childNodesByNet, which performs the toggle.
            new ContactDataUpdate(con).getChildNodesById(n, childNodesByNet);
        }
    }

    /**
     * Shared callback for every ExpandOrCollapse request; the toggled node comes back as inode.
     */
    ContactDataUpdate.ChildNodesByNet childNodesByNet = new ContactDataUpdate.ChildNodesByNet() {
        @Override
        public void getNodeLists(List<Node> nodes, Node inode) {
            // Toggles from the node's current state; only a successful change refilters, so a
            // department whose children could not be loaded stays as shown.
            if (expand(inode, !inode.isExpanded())) {// 展开/折叠动作立刻生效
                filterNode();// 重新过滤为显示节点
            }
        }
    };

    @Override
    public int getCount() {
        // One less than alls because the root at index 0 is never a row.
        return alls.size() - 1;
    }

    @Override
    public Object getItem(int arg0) {
        return alls.get(arg0 + 1);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the node's index in alls, not a stable node id, so it changes when rows expand
        // or collapse.
        return arg0 + 1;
    }

    private Context con;

    @Override
    public View getView(final int position, View cView, ViewGroup parent) {
        final int pos = position + 1;
        View ret = cView;
        final Node n = alls.get(pos);
        if (n != null) {
            // Type "1" is rendered as a person and "0" as a department; any other type, or a null
            // node, returns the recycled view unchanged.
            if ("1".equals(n.getType())) {// 人员
                ret = getPersonView(n, pos, ret);
            } else if ("0".equals(n.getType())) {// 部门
                ret = getDeptView(n, pos, ret);
            }
        }
        return ret;
    }

    protected View getPersonView(final Node n, final int position, View cView) {
        View view = cView;
        ViewHolder holder = null;
        // The adapter reports a single view type, so a recycled view may come from the department
        // layout; when the photo view is not found in it, a fresh person row is inflated instead.
        if (view == null) {
            view = lif.inflate(R.layout.contact_list_personal_row, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) view.findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) view.findViewById(R.id.contact_list_personal_ipphone_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
            if (holder.ivIcon == null) {
                view = lif.inflate(R.layout.contact_list_personal_row, null);
                holder = new ViewHolder();
                holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
                holder.tvName = (TextView) view.findViewById(R.id.contact_list_personal_name_tv);
                holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_personal_job_tv);
                holder.tvPhone = (TextView) view.findViewById(R.id.contact_list_personal_ipphone_tv);
                view.setTag(holder);
            }
        }

        // 图像显示
        final ImageView photoImageView = holder.ivIcon;
        String photoUrl = n.getImage();
        // A failed load shows the nophoto drawable; a successful one replaces the image with
        // ImageTool's rounded copy.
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

        // 点击事件 不影响listview的子控件点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    protected View getDeptView(final Node n, final int position, View cView) {
        View convertView = cView;
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = lif.inflate(R.layout.contact_list_dept_row, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.contact_list_dept_indicator_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_dept_name_tv);
            holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_dept_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.contact_list_dept_indicator_iv);
            if (holder.ivIcon == null) {
                convertView = lif.inflate(R.layout.contact_list_dept_row, null);
                holder = new ViewHolder();
                holder.ivIcon = (ImageView) convertView
                        .findViewById(R.id.contact_list_dept_indicator_iv);
                holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_dept_name_tv);
                holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_dept_count_tv);
                convertView.setTag(holder);
            }
        }

        // Icons set through setExpandedCollapsedIcon replace the default ones.
        if (n.isExpanded()) {
            holder.ivIcon.setImageResource(expandedIcon != -1 ? expandedIcon : R.drawable.contact_indicater_expanded);
        } else {
            holder.ivIcon.setImageResource(collapsedIcon != -1 ? collapsedIcon : R.drawable.contact_indicater_collapsed);
        }

        holder.tvName.setText(n.getName());
        // Shows the child count in brackets, e.g. "(3)".
        holder.tvJobe.setText("(" + n.getChildCount() + ")");

        // 点击事件 不影响listview的子控件点击事件
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is already the alls index (getView passed position + 1), so subtracting
                // 1 gives the list position ExpandOrCollapse expects, and it lands back on this
                // node.
                ExpandOrCollapse(position - 1);
            }
        });

        // Indent grows linearly with depth: at level 2 with a 16 px margin the row gets 32 px of
        // left padding.
        int indent = con.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        convertView.setPadding(n.getLevel() * indent, 0, 0, 0);
        return convertView;
    }

    /**
     * Caches a row's child views in its tag; tvJobe holds the job title on person rows and the
     * child count on department rows, and tvPhone is only set for people.
     */
    public class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvJobe;
        TextView tvPhone;
    }
}
