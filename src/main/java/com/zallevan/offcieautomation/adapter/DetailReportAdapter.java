/*
 * Lists daily report entries; each row shows the author's photo, the creation time, the author
 * name and the content text. The list is replaced through setList and read through getList.
 * getView reuses rows through a view holder and starts an asynchronous photo load from the author
 * image URL, rounding the bitmap on success and showing a placeholder on failure.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.protocol.result.DailyDetail;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class DetailReportAdapter extends BaseAdapter{

	/**
	 * Starts empty. setList stores the given reference as it is, including null, which getCount
	 * reports as zero rows.
	 */
	private List<DailyDetail> list = new ArrayList<DailyDetail>();
	
	public List<DailyDetail> getList() {
		return list;
	}

	public void setList(List<DailyDetail> list) {
		this.list = list;
	}

	private Context mContext;
	
	public DetailReportAdapter(Context context) {
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.activity_report_fragment_row, null);
			viewHolder = new ViewHolder();

			viewHolder.photoiv = (ImageView)convertView.findViewById(R.id.report_fragment_photo);
			viewHolder.timetv = (TextView)convertView.findViewById(R.id.report_fragment_time);
			viewHolder.nametv = (TextView)convertView.findViewById(R.id.report_fragment_name);
			viewHolder.contenttv = (TextView)convertView.findViewById(R.id.report_fragment_content);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The row is read straight from the list by index.
		final DailyDetail report = list.get(index);
		
		String thumbUrl = report.getAuthor_head_img();
		ImageLoader.getInstance().displayImage(thumbUrl, viewHolder.photoiv, new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
            	// Any exception thrown while setting the placeholder is swallowed, so a failed
            	// load leaves the row unchanged rather than throwing out of the loader callback.
            	try {
                ((ImageView)view).setImageResource(R.drawable.nophoto);
            	} catch (Exception e) {
				}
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

		// The raw creation time is formatted by TimeUtil.getSimpleFullDateStr before it is shown.
		viewHolder.timetv.setText(TimeUtil.getSimpleFullDateStr(report.getCreatetime()));
		viewHolder.nametv.setText(report.getAuthorname());
		viewHolder.contenttv.setText(report.getContent());
		
		return convertView;
	}

	
	/**
	 * Holds the four child views in the row's tag so reused rows skip the lookups.
	 */
	public class ViewHolder{
		
		public ImageView photoiv;
		
		public TextView timetv;
		
		public TextView nametv;
		
		public TextView contenttv;
		
	}
	
	
}
