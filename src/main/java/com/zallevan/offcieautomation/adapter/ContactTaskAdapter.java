/*
 * Lists contacts with a photo, name, phone text and checkbox, and keeps each contact's select flag
 * in step with its checkbox. The caller reads the picks back through getContactsList. The
 * adapter's list is never null: the constructor starts with an empty ArrayList, and
 * setContactsList swaps in an empty one when given null. Rows come from an inflater taken once
 * from the context and reuse a view holder. Photos load asynchronously, rounded on success and
 * replaced by a placeholder on failure.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class ContactTaskAdapter extends BaseAdapter {

    private List<Contacts> contactsList;
    private LayoutInflater inflater;

    public ContactTaskAdapter(Context context) {
        super();

        contactsList = new ArrayList<Contacts>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, so select flags changed by row clicks are visible to the caller.
     */
    public List<Contacts> getContactsList() {
        return contactsList;
    }

    /**
     * A null argument becomes an empty list, which is why getCount and getItem need no null
     * checks. The caller still has to call notifyDataSetChanged to redraw.
     */
    public void setContactsList(List<Contacts> contactsList) {
        if (contactsList != null) {
            this.contactsList = contactsList;
        } else {
            this.contactsList = new ArrayList<Contacts>();
        }
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public Contacts getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row position, not the contact, when
        // the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

           convertView = inflater.inflate(R.layout.contact_list_personal_select_row, null);

            holder = new ViewHolder();

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_list_personal_cb);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final Contacts cc = getItem(position);
        
        // The icon field is passed to the loader as the full image URL; nothing is prepended.
        String thumbUrl = cc.getIcon();
        ImageLoader.getInstance().displayImage(thumbUrl, holder.ivIcon, new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
                ((ImageView)view).setImageResource(R.drawable.nophoto);
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                ImageView iv = (ImageView)view;
                iv.setImageBitmap(ImageTool.getRoundedBlodBitmap(loadedImage));
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                
            }
        });

        holder.tvName.setText(cc.getName());
        holder.tvPhone.setText(cc.getIpPhone());

        final CheckBox cb = holder.checkBox;
        // Read on every bind because a reused row keeps the previous contact's check state.
        boolean selected = contactsList.get(position).getSelect();
        cb.setChecked(selected);
        // onClick runs after the toggle, so isChecked is the new state and is written into the
        // contact at this position. The setChecked call above does not trigger this listener.
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb.isChecked()) {
                    contactsList.get(position).setSelect(true);
                } else {
                    contactsList.get(position).setSelect(false);
                }
            }
        });

        return convertView;
    }

    /**
     * Cached in the row's tag so reused rows skip the view lookups.
     */
    private class ViewHolder {

        ImageView ivIcon;
        TextView tvName;
        TextView tvJobe;
        TextView tvPhone;
        CheckBox checkBox;
    }
}
