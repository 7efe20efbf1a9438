/*
 * Feeds a list of message rows, each showing an avatar loaded asynchronously through the
 * ImageLoader singleton, an unread marker, a title, a formatted time and the body text. A caller
 * must hand the data in through setList before rows are drawn. getView recycles row views by
 * keeping a ViewHolder in each view's tag, so the child lookups run only once per inflated row.
 * removeData changes the same list the rows read from and then asks the list to redraw.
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
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.protocol.result.MessageList;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.officeautomation.R;

import java.util.List;

public class MessageListAdapter extends BaseAdapter{

	/**
	 * Stays null until setList is called; getCount alone guards against that, while getItem,
	 * getView and removeData expect a list to be present.
	 */
	private List<MessageList>  list;	
	private Context mContext;
	
	public MessageListAdapter(Context context){
		mContext=context;
		
	}
	

	public List<MessageList> getList() {
		return list;
	}


	public void setList(List<MessageList> list) {
		this.list = list;
	}
	
	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void removeData(int position) {
		// Removing by index shifts every later item down by one, so positions held from before
		// this call no longer match the same messages.
		list.remove(position);
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its children
		// are looked up and cached once.
		if(convertView==null){
			convertView=View.inflate(mContext, R.layout.activity_message_list_row, null);
			viewHolder=new ViewHolder();
			viewHolder.photoiv=(ImageView) convertView.findViewById(R.id.message_list_row_photo);
			viewHolder.unreadiv=(ImageView) convertView.findViewById(R.id.message_list_row_unread);
			viewHolder.nametv=(TextView) convertView.findViewById(R.id.message_list_row_name);
			viewHolder.timetv=(TextView) convertView.findViewById(R.id.message_list_row_time);
			viewHolder.contenttv=(TextView) convertView.findViewById(R.id.message_list_row_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		MessageList message=list.get(position);
		
		//头像处理
		String photoUrl=message.getMsg_img();
		if(photoUrl.indexOf("http")<0){
			photoUrl=PrefName.getServerUrl().substring(0, PrefName.getServerUrl().lastIndexOf("/"))+message.getMsg_img();
		}
		ImageLoader.getInstance().displayImage(
				photoUrl,
				viewHolder.photoiv  ,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						 // On a failed load the avatar falls back to the nophoto drawable.
						 try{
				             ((ImageView)view).setImageResource(R.drawable.nophoto);
				         }catch(Exception e){
				             ((ImageView)view).setImageResource(R.drawable.nophoto);
				         }
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The loaded image is passed to zoomBitmap with 160 by 160 and then to
						// getRoundedBlodBitmap before it is shown.
						Bitmap bm=ImageTool.zoomBitmap(loadedImage, 160, 160);
						((ImageView)view).setImageBitmap(ImageTool.getRoundedBlodBitmap(bm));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		
		//未读
		if(message.getIs_read()==0){
			// An is_read value of 0 shows the marker; any other value hides it with GONE, so it
			// takes no layout space.
			viewHolder.unreadiv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.unreadiv.setVisibility(View.GONE);
		}
		
		//标题
		viewHolder.nametv.setText(message.getMsg_title());
		
		//时间
		if(message.getInsert_time()!=0){
			String data=TimeUtil.getSimpleDateStr(message.getInsert_time());
			viewHolder.timetv.setText(data);
		
		}else{
			// An insert time of 0 counts as missing; clearing the text matters because a recycled
			// row would otherwise keep the previous message's time.
			viewHolder.timetv.setText("");
		}
		
		
		//内容
		viewHolder.contenttv.setText(message.getContent());
		
		
		return convertView;
	}
	
	
	
	
	public class ViewHolder{
		public ImageView photoiv;
		public ImageView unreadiv;
		public TextView nametv;
		public TextView timetv;
		public TextView contenttv;
	}

}
