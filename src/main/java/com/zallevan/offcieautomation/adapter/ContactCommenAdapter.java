/*
 * Binds a list of contacts to rows that show a photo, the name and a department name, and caches
 * each row's child views in a holder so reused rows skip the view lookups. getView inflates or
 * reuses a row, then starts an asynchronous photo load through the shared ImageLoader. On success
 * the bitmap is rounded before it is shown, and on failure a placeholder is shown. The department
 * text comes from a ContactDataUpdate that the constructor builds once and subclasses reuse. The
 * isLine flag hides the online indicator and should be set before the list is drawn.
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
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.officeautomation.R;

import java.util.List;

public class ContactCommenAdapter extends BaseAdapter {

    protected Context mContext;
    /**
     * Held by reference, so the caller's later changes show after notifyDataSetChanged; a null
     * list gives zero rows.
     */
    protected List<Contacts> mContactsList;
    protected ContactDataUpdate contactDataUpdate;

    public ContactCommenAdapter(Context context, List<Contacts> contactsList) {
        this.mContext = context;
        this.mContactsList = contactsList;
        contactDataUpdate = new ContactDataUpdate(context);
    }

    @Override
    public int getCount() {
        return mContactsList == null ? 0 : mContactsList.size();
    }

    /**
     * When true, getView hides the online indicator on each row it binds.
     */
    protected boolean isLine;

    public boolean isLine() {
        return isLine;
    }

    public void setLine(boolean isLine) {
        this.isLine = isLine;
    }

    @Override
    public Object getItem(int arg0) {
        // Always returns null, so callers must read contacts from the list they passed in rather
        // than through getItem.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.contact_list_personal_row, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) v
                    .findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) v
                    .findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) v
                    .findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) v
                    .findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.onlineiv = (ImageView) v
                    .findViewById(R.id.contact_list_personal_iv);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Contacts cc = mContactsList.get(position);

        ImageView ivIcon = holder.ivIcon;
        // The contact's photo path is combined with the configured photo base URL by plain string
        // concatenation.
        String thumbUrl = PrefName.getPhotoUrl() + cc.getPhotoUrl();
        ImageLoader.getInstance().displayImage(thumbUrl, ivIcon, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                ((ImageView) view).setImageResource(R.drawable.nophoto);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // The loaded bitmap is swapped for a rounded version before it reaches the view.
                ImageView iv = (ImageView) view;
                iv.setImageBitmap(ImageTool.getRoundedBlodBitmap(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        if (isLine()) {
            holder.onlineiv.setVisibility(View.GONE);
        }
        // The phone line is hidden even though its text is still set below.
        holder.tvPhone.setVisibility(View.GONE);
        holder.tvJobe.setVisibility(View.VISIBLE);
        holder.tvName.setText(cc.getName());
        // cc.getDept() is an id, and ContactDataUpdate turns it into the department name shown in
        // the job line.
        holder.tvJobe.setText(contactDataUpdate.getNameById(cc.getDept()));
        holder.tvPhone.setText(cc.getIpPhone());

        return v;
    }

    /**
     * Stored in the row's tag so that a reused row finds its child views without calling
     * findViewById again.
     */
    private class ViewHolder {

        ImageView ivIcon;
        ImageView onlineiv;
        TextView tvName;
        TextView tvJobe;
        TextView tvPhone;

    }

}
