/*
 * Shows the contacts picked so far as grid cells with a photo and a name, followed by one extra
 * cell that shows a select icon. getCount adds that cell, and getView treats the position equal to
 * the list size as that cell. For example, with three contacts positions 0 to 2 are people and
 * position 3 is the icon. Photos load asynchronously through ImageLoader; they are rounded on
 * success and replaced by a placeholder on failure.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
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
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.officeautomation.R;

import java.util.List;

public class ContactSelectGridAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; a null list is allowed and yields only the select cell.
     */
    private List<Contacts> mContactsList;

    public ContactSelectGridAdapter(Context mContext,
                                    List<Contacts> mContactsList) {
        super();
        this.mContext = mContext;
        this.mContactsList = mContactsList;
    }

    @Override
    public int getCount() {
        // One extra cell at the end for the "select" button
        return (mContactsList == null ? 0 : mContactsList.size()) + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, including the trailing select cell.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.contact_select_grid_item, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.contact_select_grid_item_name_tv);
            viewHolder.photo = (ImageView) convertView
                    .findViewById(R.id.contact_select_grid_item_photo_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null list gives a count of 1, so position 0 lands here as well. The name is cleared
        // because a reused cell may still hold a contact's name.
        if (mContactsList == null || position == mContactsList.size()) {
            viewHolder.name.setText("");
            viewHolder.photo.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.ico_selectcircle));
        } else {
            Contacts contacts = mContactsList.get(position);
            viewHolder.name.setText(contacts.getName());
            
            // The stored photo URL is used as it is, with no base URL prepended, unlike the
            // contact list adapters.
            String thumbUrl = contacts.getPhotoUrl();
            ImageLoader.getInstance().displayImage(thumbUrl, viewHolder.photo, new ImageLoadingListener() {
                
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
        }

        return convertView;
    }

    /**
     * Caches the two child views in the cell's tag so reused cells skip the lookups.
     */
    public class ViewHolder {
        public ImageView photo;
        public TextView name;
    }
}
