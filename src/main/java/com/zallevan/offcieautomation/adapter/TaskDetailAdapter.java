/*
 * Renders comment rows, each with an avatar, the author's name, a time and styled content text.
 * getView recycles rows through a ViewHolder kept in each view's tag. It resets the avatar to a
 * placeholder, starts an asynchronous load, then fills in the text. setTvContent builds a colored
 * SpannableString: for replies, the reply prefix, the replied-to name and the rest each get their
 * own color span. The list starts empty, so the adapter can be attached before any data arrives.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.protocol.result.Comment;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.officeautomation.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDetailAdapter extends BaseAdapter {

	
	private Context context;
	/**
	 * Starts as an empty list so getCount returns 0 before setList; setList swaps in the caller's
	 * list itself, so later changes to it show only after notifyDataSetChanged.
	 */
	private List<Comment> list=new ArrayList<Comment>();
	private ContactDataUpdate mContactDataUpdate;
	public List<Comment> getList() {
		return list;
	}

	public void setList(List<Comment> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public TaskDetailAdapter(Context context){
		this.context = context;
		mContactDataUpdate=new ContactDataUpdate(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_task_detail_row, null);
			
			viewHolder.photImage = (ImageView) convertView.findViewById(R.id.work_moment_detail_row_iv);
			viewHolder.userNameText = (TextView) convertView.findViewById(R.id.work_moment_detail_row_name);
			viewHolder.explainText = (TextView) convertView.findViewById(R.id.work_moment_detail_row_time);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.work_moment_detail_row_tv);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The placeholder is set before loading so that a recycled row does not show the previous
		// commenter's avatar while the new one downloads.
		viewHolder.photImage.setImageResource(R.drawable.nophoto);
		final String photoUrl = list.get(position).getIcon();
		// Unlike the message list, the icon URL is used exactly as given, with no server prefix
		// and no resizing; success shows it through getRoundedBlodBitmap and failure shows
		// nophoto.
		ImageLoader.getInstance().displayImage(
				photoUrl, 
				viewHolder.photImage , // 显示图像的ImageView  
				new ImageLoadingListener() {  
					/** 
					 * 图像开始下载 
					 */  
					@Override  
					public void onLoadingStarted(String imageUri, View view) {  
						
					}  
					/** 
					 *  图像下载失败 
					 */  
					@Override  
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						((ImageView)view).setImageResource(R.drawable.nophoto);
					}  
					  
					/** 
					 * 图像下载完毕 
					 */  
					@Override  
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
						((ImageView)view).setImageBitmap(ImageTool.getRoundedBlodBitmap(loadedImage));
					}  
					  
					/** 
					 * 图像下载取消 
					 */  
					@Override  
					public void onLoadingCancelled(String imageUri, View view) {  
						  
					}
		} );  
		viewHolder.userNameText.setText(list.get(position).getAuthorname());
		setTvContent(viewHolder.contentText,list.get(position));
		// An insert time of 0 is treated as having no timestamp, and the row shows the current
		// device time instead, to the minute.
		if(list.get(position).getInserttime()==0)
		{
			// A new formatter is built on each call, using the device's default locale and time
			// zone.
			SimpleDateFormat formatDay=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String now=formatDay.format(new Date());
			viewHolder.explainText.setText(now);
		}
		else viewHolder.explainText.setText(TimeUtil.getSimpleFullDateStr(list.get(position).getInserttime()));
		return convertView;
	}

	class  ViewHolder{
		ImageView photImage;
		TextView userNameText;
		TextView explainText;
		TextView contentText;
	}
	
	private ImageView getImage(ImageView imageView,final String photoUrl){
		return imageView;
	}
	
	/**
	 * 设置评论显示内容的样式
	 */
	private void setTvContent(TextView iv,Comment bean){
		String content = "";
		String replystr = "";
		String name = "";
		
		boolean isReply = false;
		// A non-blank reply name switches to reply form: the string resource, then the name, then
		// ":" and the body.
		if(StringUtil.isNotBlank(bean.getReplyusername())){
			name = bean.getReplyusername();

			replystr = context.getString(R.string.work_moment_reply);
			content = replystr + name + ":" + bean.getContent();
			isReply = true;
		}else{
			content = bean.getContent();
			
		}
		// The name and content spans share one color, but they must be separate objects, because
		// setting the same span object a second time moves it rather than adding a copy.
		ForegroundColorSpan foregroundColorSpanName = new ForegroundColorSpan(context.getResources().getColor(R.color.meesage_list_item_text));
		ForegroundColorSpan foregroundColorSpanReplyName = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue));
		ForegroundColorSpan foregroundColorSpanContent = new ForegroundColorSpan(context.getResources().getColor(R.color.meesage_list_item_text));
		
		SpannableString spanable = new SpannableString(content);
		if(isReply){
			// The three ranges tile the text; e.g. a 2-character prefix, name "Li" and body "ok"
			// give [0,2) prefix, [2,4) blue name and [4,7) ":ok", so the colon takes the content
			// color.
			spanable.setSpan(foregroundColorSpanName, 0, replystr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanable.setSpan(foregroundColorSpanReplyName, replystr.length(), replystr.length()+name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanable.setSpan(foregroundColorSpanContent, replystr.length()+name.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			// Without a reply, the whole text gets one color.
			spanable.setSpan(foregroundColorSpanName, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		iv.setText(spanable);
	}
}
