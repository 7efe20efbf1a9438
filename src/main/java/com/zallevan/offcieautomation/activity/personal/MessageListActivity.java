/*
 * Shows the user's messages in a pull-to-refresh list that is loaded from the server page by page,
 * and lets the user open, mark read or delete them. getMessage posts a list request whose response
 * goes to requestResult. A pull-down or the first load replaces the shared list. A pull-up sets
 * isLoad, so the next page is appended after the last message's id. service then hands the list to
 * the adapter. A tap marks the message read on the server and in the list, then opens a group,
 * task or daily-report detail screen chosen by message type. A long press records the message in
 * mesType, mesFid and mesPosition for the delete dialog, and a successful delete removes that row
 * through the adapter.
 */
package com.zallevan.offcieautomation.activity.personal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.offcieautomation.activity.daily.DailyDetailActivity;
import com.zallevan.offcieautomation.activity.group.GroupDetailActivity;
import com.zallevan.offcieautomation.activity.task.TaskDetailActivity;
import com.zallevan.offcieautomation.adapter.MessageListAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.offcieautomation.protocol.result.MessageList;
import com.zallevan.offcieautomation.protocol.result.MessageListResult;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.protocol.send.MessageSend;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.ActionSheetDialog;
import com.zallevan.offcieautomation.widget.AlertDialog;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 */
public class MessageListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Shared by the response callback and the click handlers; a click at list position p reads
	 * index p - 1, because position 0 is never treated as a message.
	 */
	private List<MessageList> list = new ArrayList<MessageList>();
	private MessageListAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * True only between a pull-up request and its response; it makes onSuccess append instead of
	 * replace, and every failure path resets it.
	 */
	private boolean isLoad = false;
	/**
	 * Read filter taken from the "read" intent extra (default 0) and sent as readType with every
	 * list request.
	 */
	private int read;
	private String mesType = "";
	/**
	 * mesType, mesFid and mesPosition are filled by the long-click handler and read later by the
	 * delete dialog and deleteRequestResult, so they describe the last long-pressed message.
	 */
	private long mesFid = 0;
	private int mesPosition;
	private boolean isShown = true;
	
	private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down restarts from offset 0 with a page of 10, while the first load in onCreate
			// asks for 20.
			getMessage(0, 10);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			loadNextPageData();
		}
	};
	RequestResult requestResult = new RequestResult() {
	
		@Override
		public ProtocolType getType() {
			return ProtocolType.MESSAGELIST;
		}
		
		@Override
		public void onSuccess(Object responseEntity) {
			super.onSuccess(responseEntity);
			MessageListResult result = (MessageListResult) responseEntity;
			List<MessageList> datas = result.getData().getResObj().getDataList();
			if(isShown) {
				isShown = false;
			}
			// Append branch: an empty or missing page leaves the list unchanged and only shows the
			// no-more-data toast.
			if(isLoad) {
				isLoad = false;
				if(datas != null && datas.size() > 0) {
					list.addAll(datas);
				} else {
					Util.sendToast(MessageListActivity.this, getString(R.string.work_moment_data_alert));
				}
			} else {
				// Refresh response: the old list is cleared, then the response list becomes the
				// backing list; a response with no list leaves it empty.
				list.clear();
				if(datas != null) {
					list = datas;
				}
			}
			// Runs on every success, so the pull indicator stops whether the list was appended or
			// replaced.
			listView.onRefreshComplete();
			service();
			hideProgBar();
		}
		
		@Override
		public void onFailure(CharSequence error) {
			super.onFailure(error);
			// Resetting isLoad here keeps a failed pull-up from turning the next pull-down
			// response into an append.
			isLoad = false;
			hideProgBar();
			listView.onRefreshComplete();
		}
		
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			isLoad = false;
			hideProgBar();
			listView.onRefreshComplete();
		}
	};
	
	RequestResult shownRequestResult = new RequestResult() {
				
		@Override
		public ProtocolType getType() {
			return ProtocolType.ONETASK;
		}
		
		@Override
		public void onSuccess(Object responseEntity) {
			super.onSuccess(responseEntity);
			hideProgBar();
		}
		
		@Override
		public void onFailure(CharSequence error) {
			super.onFailure(error);
			hideProgBar();
		}
		
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			hideProgBar();
		}
	};
	
	/**
	 * Shared by updateMessage and markMessageRead; the response body is not read, because the read
	 * state is already changed locally before the request returns.
	 */
	RequestResult updateRequestResult = new RequestResult() {
				
		@Override
		public ProtocolType getType() {
			return ProtocolType.ONETASK;
		}
		
		@Override
		public void onSuccess(Object responseEntity) {
			super.onSuccess(responseEntity);
			hideProgBar();
		}
		
		@Override
		public void onFailure(CharSequence error) {
			super.onFailure(error);
			hideProgBar();
		}
		
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			hideProgBar();
		}
	};
	
	RequestResult deleteRequestResult = new RequestResult() {
				
		@Override
		public ProtocolType getType() {
			return ProtocolType.ONETASK;
		}
		
		@Override
		public void onSuccess(Object responseEntity) {
			super.onSuccess(responseEntity);
			try {
				// mesPosition comes from the last long press; any exception while removing the row
				// is printed and swallowed so the success toast is skipped but the progress bar is
				// still hidden.
				removeMessage(mesPosition);
				Util.sendToast(MessageListActivity.this, getString(R.string.daily_delete_success));
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideProgBar();
		}
		
		@Override
		public void onFailure(CharSequence error) {
			super.onFailure(error);
			Util.sendToast(MessageListActivity.this, getString(R.string.del_commen_failed));
			hideProgBar();
		}
		
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			Util.sendToast(MessageListActivity.this, getString(R.string.del_commen_failed));
			hideProgBar();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		read = getIntent().getIntExtra("read", 0);
		initToolBar(getString(R.string.personal_message_list));
		init();
		getMessage(0, 20);
		// commit writes the value synchronously before the first list response arrives.
		mSharedPreferences.edit().putInt("theFromActivity", 3).commit();

	}

	
	
	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(MessageListActivity.this);
		toolBar.setToolbarCentreText(title);
		// left_btn and right_text_btn are static fields of ToolBar; both click events land in this
		// activity's onClick, which tells them apart by view id.
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setText(R.string.edit);
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(this);
	}
	
	private void init() {
		listView = (PullToRefreshListView) this
				.findViewById(R.id.messagelist_list);
		adapter = new MessageListAdapter(MessageListActivity.this);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnRefreshListener(onRefreshListener);
		// BOTH enables pull-down and pull-up, which onRefreshListener maps to a fresh load and
		// loadNextPageData.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: a tap at position 3 opens list.get(2); position 0 is ignored.
				if (position > 0) {
					MessageList message = list.get(position - 1);
					String type = message.getType();
					Bundle bundle = new Bundle();
					// Each known type first reports the message as read with its f_id and marks
					// the row read before navigating; an unknown type does nothing. msgFlag "1" is
					// passed to every detail screen.
					if("team".equals(type)) {
						updateMessage(type, message.getF_id());
						updateRed(position - 1);
						GroupList group = new GroupList();
						// The team, task and report ids are long on the message and are cast to
						// int for the detail objects.
						group.setId((int) message.getFk_teamid());
						bundle.putSerializable("group", group);
						bundle.putString("msgFlag", "1");
						JumpToActivity(GroupDetailActivity.class, bundle);
					} else if("task".equals(type) || "taskcomment".equals(type)) {
						updateMessage(type, message.getF_id());
						updateRed(position - 1);
						
						
						GroupList group = new GroupList();
						GroupTaskReview task = new GroupTaskReview();
						group.setId((int) message.getFk_teamid());//得到信息的关联id
						task.setId((int) message.getFk_taskid());
						 
						bundle.putSerializable("group", group);
						bundle.putSerializable("task", task);
						bundle.putString("msgFlag", "1");
						JumpToActivity(TaskDetailActivity.class, bundle); 
					} else if("workreport".equals(type) || "reportcomment".equals(type)) {
						updateMessage(type, message.getF_id());
						updateRed(position - 1);
						TimeLine timeLine = new TimeLine();
						timeLine.setFkWorkreportId((int)message.getFk_workreportid());
						bundle.putSerializable("timeLine", timeLine);
						bundle.putString("msgFlag", "1");
						JumpToActivity(DailyDetailActivity.class, bundle);
					} else if("readOnly".equals(type)) {
						updateMessage(type, message.getF_id());
						updateRed(position - 1);
						checkReadState(message, bundle);
					}
				}
			}
		});
		listView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if(position > 0) {
							MessageList mes = list.get(position - 1);
							if(mes != null) {
								mesType = mes.getType();
								mesPosition = position - 1;
								mesFid = mes.getF_id();
								popupDelWindow();
							}
						}
						// Returning true consumes the long press, so the item click handler does
						// not also fire.
						return true;
					}
				});
	}
	
	/**
	 * 只读消息弹框显示内容，否则从url中取日报id并打开日报详情
	 * 
	 * @param mess
	 */
	private void checkReadState(MessageList mess, Bundle bundle) {
		String url = mess.getUrl();
		// Any url other than "readOnly" is parsed for a report id: for "x?a=1&workreportId=42",
		// the second "&" part "workreportId=42" becomes 42. A null url, a missing second part or a
		// non-numeric id throws, is caught and printed, and nothing opens.
		if("readOnly".equals(url)) {
			showReadDialog(mess);
		} else {
			try {
				String id = url.split("&")[1].replace("workreportId=", "");
				int workId = Integer.parseInt(id);
				TimeLine timeLine = new TimeLine();
				timeLine.setFkWorkreportId(workId);
				bundle.putSerializable("timeLine", timeLine);
				bundle.putString("msgFlag", "1");
				JumpToActivity(DailyDetailActivity.class, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void updateRed(int position) {
		// -1 marks every loaded message read (used by markMessageRead); any other value is a list
		// index.
		if(position == -1) {//全部已读
			for (MessageList m : list) {
				m.setIs_read(1);
			}
		} else {
			list.get(position).setIs_read(1);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void loadNextPageData() {
		// With nothing loaded there is no id to page from, so no request is sent and the pull
		// indicator is stopped here.
		if (list == null || list.isEmpty()) {
			Util.sendToast(this, getString(R.string.work_moment_data_alert));
			listView.onRefreshComplete();
			return;
		}
		isLoad = true;
		// The next page is requested from the id of the last loaded message.
		MessageList mes = list.get(list.size() - 1);
		// Paging uses getId() as the offset, while update and delete requests identify a message
		// by getF_id().
		getMessage(mes.getId(), 10);
	}
	
	private void service() {
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * offsetId 0 starts over and a message id pages on; both responses go to the same
	 * requestResult, which tells them apart only by isLoad.
	 */
	private void getMessage(long offsetId, int dataSize) {
		MessageSend send = new MessageSend();
		send.setToken(token);
		send.setLang(langString);
		send.setReadType(read);
		send.setOffsetId(offsetId);
		send.setDataSize(dataSize);
		sendRequest(serverUrl + "/taskhelper/message/getMessageList", send,
				"POST", ProtocolType.MESSAGELIST, requestResult);
		showProgBar(getString(R.string.loading_title));
	}
	
	/**
	 * 消息内容提示框
	 * 
	 * @param mess
	 */
	private void showReadDialog(MessageList mess) {
		new AlertDialog(this)
				.builder()
				.setTitle(getString(R.string.alert_title_info))
				.setMsg(mess.getContent())
				.setNegativeButton(getString(R.string.sure),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		// The right toolbar text button, labelled edit in initToolBar, opens the mark-all-read
		// sheet.
		case R.id.toolbar_right_button:
			editDialog();
			break;
		default:
			break;
		}
	}
	
	private void updateShown(List<MessageList> datas) {
		MessageSend send = new MessageSend();
		send.setToken(token);
		send.setLang(langString);
		send.setIds(getShownIds(datas));
		sendRequest(serverUrl + "/taskhelper/message/updateToShown", send, "POST", ProtocolType.ONETASK, shownRequestResult);
		showProgBar(getString(R.string.loading_title));
	}
	
	private String getShownIds(List<MessageList> lists) {
		if(lists == null || lists.size() == 0) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (MessageList messageList : lists) {
				sb.append(",").append(messageList.getId() + "");
			}
			return sb.substring(1);
		}
		
	}
	
	/**
	 * 消息点击后，消息更新为已读状态
	 */
	private void updateMessage(String type, long fid) {
		MessageSend send = new MessageSend();
		send.setToken(token);
		send.setLang(langString);
		send.setType(type);
		send.setFid(fid);
		sendRequest(serverUrl + "/taskhelper/message/updateMessage4AndroidBug", send, "POST", ProtocolType.ONETASK, updateRequestResult);
		showProgBar(getString(R.string.loading_title));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void popupDelWindow() {
		new android.app.AlertDialog.Builder(MessageListActivity.this)
				.setItems(
						new String[] { getString(R.string.personal_message_delete) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								// The dialog has one item, so index 0 is the delete action; it
								// uses the type and f_id saved by the last long press.
								case 0:
									delMessage(mesType, mesFid);
									break;
								default:
									break;
								}
							}
						}).show();
	}
	
	/**
	 * 删除消息请求
	 */
	private void delMessage(String type, long fid) {
		MessageSend send = new MessageSend();
		send.setToken(token);
		send.setLang(langString);
		send.setType(type);
		send.setFid(fid);
		sendRequest(serverUrl + "/taskhelper/message/deleteMessage4AndroidBug", send, "POST", ProtocolType.ONETASK, deleteRequestResult);
		showProgBar(getString(R.string.loading_title));
	}
	
	/**
	 * 删除消息
	 * @param pos 
	 */
	private void removeMessage(int pos) {
		adapter.removeData(pos);
	}
	
	private void editDialog() {
		new ActionSheetDialog(this)
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem(getString(R.string.personal_message_read),
				ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						markMessageRead();
					}
				}).show();
	}
	
	/**
	 * Sends no type or f_id, and marks every loaded message read at once through updateRed(-1)
	 * without waiting for the response.
	 */
	private void markMessageRead() {
		MessageSend send = new MessageSend();
		send.setToken(token);
		send.setLang(langString);
		sendRequest(serverUrl + "/taskhelper/message/updateMessage4AndroidBug", send, "POST", ProtocolType.ONETASK, updateRequestResult);
		showProgBar(getString(R.string.loading_title));
		updateRed(-1);
	}
}
