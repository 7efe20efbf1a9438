/*
 * Turns the tree into a single-pick list. Person rows have no checkbox, and tapping one reports
 * that person's id through OnChildClick. Department rows, expansion and indentation come unchanged
 * from TreeAdapter.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.contact.Node;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectOneAdapter extends TreeAdapter {
    /**
     * 默认展开的层级
     */
    public static final int EXPAND_LEVEL = 1;

    protected List<Node> allsCache = new ArrayList<Node>();

    protected List<Node> alls = new ArrayList<Node>();

    public TreeSelectOneAdapter(Context context) {
        super(context);
    }

    /**
     * Receives the id of the tapped person node.
     */
    public interface OnChildClick {
        void onChildClick(String id);
    }

    /**
     * Optional; when unset, taps on person rows do nothing.
     */
    private OnChildClick mOnChildClick;

    /**
     * Can be set or replaced at any time, since the row listener reads the field when a tap
     * happens rather than when the row is built.
     */
    public void setOnChildClick(OnChildClick onChildClick) {
        mOnChildClick = onChildClick;
    }

    @Override
    protected View getPersonView(final Node n, final int position, View cView) {
        View view = cView;
        ViewHolder holder = null;
        // Same recycling rule as TreeAdapter: a recycled view without the photo view, such as a
        // department row, is replaced by a freshly inflated person row.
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
        // A failed load falls back to the nophoto drawable; a loaded photo is shown rounded.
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

        // Replaces the base class's empty listener so a tap reports the person instead of being
        // swallowed. It captures n, so a recycled row reports whichever person it was last bound
        // to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChildClick != null) {
                    mOnChildClick.onChildClick(n.getId());
                }
            }
        });
        return view;
    }
}
