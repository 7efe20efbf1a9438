/*
 * Shows four push-notification switches (group, task, report and comment), loads their states from
 * the server when the screen opens and posts each change back. getSwitchStatus fetches the
 * settings into resObj, and service then sets each switch from its integer field. One shared
 * listener maps the changed switch's view id to a type string and passes it, with the new status,
 * to sendSwitchStatus.
 */
package com.zallevan.offcieautomation.activity.personal;

import android.os.Bundle;
import android.view.View;

import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.MsgSwitchObj;
import com.zallevan.offcieautomation.protocol.result.MsgSwitchResult;
import com.zallevan.offcieautomation.protocol.send.BaseSend;
import com.zallevan.offcieautomation.protocol.send.SwitchSend;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.SlideSwitch;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

/**
 * 功能描述：消息推送设置
 *
 */
public class MessageSwitchActivity extends BaseActivity implements View.OnClickListener {

	private SlideSwitch groupSwitch, taskSwitch, reportSwitch, commentSwitch;
	/**
	 * Set only by getStatusResult.onSuccess, which then calls service; service reads it, so it
	 * must not run before a successful fetch.
	 */
	private MsgSwitchObj resObj;
	
	RequestResult getStatusResult = new RequestResult() {
		
		@Override
		public ProtocolType getType() {
			return ProtocolType.MESSAGESWITCH;
		}
		
		@Override
		public void onSuccess(Object responseEntity) {
			super.onSuccess(responseEntity);
			MsgSwitchResult result = (MsgSwitchResult) responseEntity;
			resObj = result.getData().getResObj();
			service();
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
	 * One listener serves all four switches; the view id picks the type string ("team", "task",
	 * "report" or "comment"), and status is forwarded unchanged as the request value.
	 */
	private SlideSwitch.OnSwitchChangedListener messageSwitchChange = new SlideSwitch.OnSwitchChangedListener() {
		@Override
		public void onSwitchChanged(SlideSwitch obj, int status) {
			switch (obj.getId()) {
			case R.id.group_message_switch:
				sendSwitchStatus("team", status);
				break;
			case R.id.task_message_switch:
				sendSwitchStatus("task", status);
				break;
			case R.id.report_message_switch:
				sendSwitchStatus("report", status);
				break;
			case R.id.comment_message_switch:
				sendSwitchStatus("comment", status);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * On failure only a save-error toast is shown; the switch keeps the position the user set.
	 */
	RequestResult sendStatusResult = new RequestResult() {
		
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
			Util.sendToast(MessageSwitchActivity.this, getString(R.string.save_task_error));
		}
		
		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			hideProgBar();
			Util.sendToast(MessageSwitchActivity.this, getString(R.string.save_task_error));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_switch);
		initToolBar(getString(R.string.personal_message_setting));
		init();
		getSwitchStatus();
	}

	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(MessageSwitchActivity.this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
	}
	
	private void init() {
		groupSwitch = (SlideSwitch)findViewById(R.id.group_message_switch);
		taskSwitch = (SlideSwitch)findViewById(R.id.task_message_switch);
		reportSwitch = (SlideSwitch)findViewById(R.id.report_message_switch);
		commentSwitch = (SlideSwitch)findViewById(R.id.comment_message_switch);
		groupSwitch.setOnSwitchChangedListener(messageSwitchChange);
		taskSwitch.setOnSwitchChangedListener(messageSwitchChange);
		reportSwitch.setOnSwitchChangedListener(messageSwitchChange);
		commentSwitch.setOnSwitchChangedListener(messageSwitchChange);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取消息开关状态
	 */
	private void getSwitchStatus() {
		BaseSend send = new BaseSend();
		send.setToken(token);
		send.setLang(langString);
		sendRequest(serverUrl + "/taskhelper/userMsgCfg/getUserMsgCfg", send, "POST", ProtocolType.MESSAGESWITCH, getStatusResult);
		showProgBar(getString(R.string.loading_title));
	}
	
	private void service() {
		// Each integer field becomes a boolean through switchStatus before it is applied to its
		// switch.
		groupSwitch.setStatus(switchStatus(resObj.getTeam_switch()));
		taskSwitch.setStatus(switchStatus(resObj.getTask_switch()));
		reportSwitch.setStatus(switchStatus(resObj.getReport_switch()));
		commentSwitch.setStatus(switchStatus(resObj.getComment_switch()));
	}
	
	/**
	 * 开关转换
	 * @param status
	 * @return
	 */
	private boolean switchStatus(int status) {
		// 1 maps to on and 0 to off; any other value, for example 2, falls through to off.
		switch (status) {
		case 1:
			return true;
		case 0:
			return false;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 发送开关状态
	 */
	private void sendSwitchStatus(String type, int status) {
		// One request per change, carrying the setting type and its new status value.
		SwitchSend send = new SwitchSend();
		send.setToken(token);
		send.setLang(langString);
		send.setType(type);
		send.setValue(status);
		sendRequest(serverUrl + "/taskhelper/userMsgCfg/updateMsgCfg", send, "POST", ProtocolType.ONETASK, sendStatusResult);
		showProgBar(getString(R.string.loading_title));
	}
	
}
