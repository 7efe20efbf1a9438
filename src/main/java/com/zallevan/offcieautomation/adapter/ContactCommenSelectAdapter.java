/*
 * Extends the plain contact list with a checkbox per row so the user can pick contacts. It reuses
 * the parent's list, context, isLine flag and department lookup. getView repeats the parent's
 * binding with a different row layout, then sets the checkbox from the contact's select flag. A
 * click writes the new state back into the contact and, if a listener was given, reports that
 * contact through OnSelectChange.select or remove. This lets the caller keep its own collection of
 * picks in step with the rows.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.officeautomation.R;

import java.util.List;

public class ContactCommenSelectAdapter extends ContactCommenAdapter {

    /**
     * May be null; clicks then only update the contact's select flag.
     */
    private OnSelectChange mOnSelectChange;

    public ContactCommenSelectAdapter(Context context, List<Contacts> contactsList,
                                      OnSelectChange onSelectChange) {
        super(context, contactsList);
        this.mOnSelectChange = onSelectChange;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses its own layout and holder because the parent's ViewHolder is private and has no
            // checkbox field.
            v = inflater.inflate(R.layout.contact_list_personal_select_row,
                    null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) v
                    .findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) v
                    .findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) v
                    .findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) v
                    .findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.cbSelect = (CheckBox) v
                    .findViewById(R.id.contact_list_personal_cb);
            holder.onlineiv = (ImageView) v.findViewById(R.id.contact_list_personal_iv);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Contacts cc = mContactsList.get(position);
        
        ImageView ivIcon = holder.ivIcon;
        String thumbUrl = PrefName.getPhotoUrl() + cc.getPhotoUrl();
        ImageLoader.getInstance().displayImage(thumbUrl, ivIcon, new ImageLoadingListener() {
            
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

        holder.tvPhone.setVisibility(View.GONE);
        holder.tvJobe.setVisibility(View.VISIBLE);
        if (isLine()) {
            holder.onlineiv.setVisibility(View.GONE);
        }
        holder.tvName.setText(cc.getName());
        holder.tvJobe.setText(contactDataUpdate.getNameById(cc.getDept()));
        holder.tvPhone.setText(cc.getIpPhone());
        // Reset from the model on every bind, since a reused row would otherwise still show the
        // previous contact's check state.
        holder.cbSelect.setChecked(cc.isSelect());
        // This is a click listener, not a change listener, so the setChecked call above fires no
        // callback. The listener is replaced on each bind so it always refers to this row's
        // position and contact.
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state.
                boolean status = ((CheckBox) v).isChecked();
                mContactsList.get(position).setSelect(status);
                if (mOnSelectChange != null) {
                    if (status) {
                        mOnSelectChange.select(cc);
                    } else {
                        mOnSelectChange.remove(cc);
                    }
                }
            }
        });
        return v;
    }

    private class ViewHolder {

        ImageView ivIcon, onlineiv;
        TextView tvName;
        TextView tvJobe;
        TextView tvPhone;
        CheckBox cbSelect;

    }

    /**
     * Callback for the host: select is called on check and remove on uncheck, each with the row's
     * contact.
     */
    public interface OnSelectChange {
        public void select(Contacts contacts);

        public void remove(Contacts contacts);
    }
}
