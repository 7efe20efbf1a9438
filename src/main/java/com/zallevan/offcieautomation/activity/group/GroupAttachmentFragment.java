/*
 * Fetches a group's files from the server with a POST and fills GroupAttachmentAdapter with the
 * result. The request is sent each time the view is created, and the list stays empty until it
 * succeeds. The adapter reports a tapped attachment through mHandler with what 0. The handler then
 * builds the file's full URL and passes it to AttachmentCheck to open.
 */
package com.zallevan.offcieautomation.activity.group;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallevan.offcieautomation.adapter.GroupAttachmentAdapter;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.Attachment;
import com.zallevan.offcieautomation.protocol.result.GroupDetailResult;
import com.zallevan.offcieautomation.protocol.send.TaskGroup;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.impl.HttpProtocolService;
import com.zallevan.offcieautomation.util.AttachmentCheck;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.officeautomation.R;

/**
 * 附件: the files of the group, its tasks and its reports, headed by kind. A tap opens the file.
 * Token, lang and teamId must be set before the view is created.
 */
public class GroupAttachmentFragment extends Fragment {
	/**
	 * Empty until the owning activity sets it, and sent as it is if it is never set.
	 */
	private String lang = "";
	private String token = "";
	private int teamId;
	private GroupAttachmentAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_group_attachment_fragment, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.group_attachment_listview);
		// mHandler is a field that already exists when onCreateView runs, so the adapter receives
		// a working handler.
		adapter = new GroupAttachmentAdapter(getActivity(), mHandler);
		listView.setAdapter(adapter);
		// Sent after the adapter is set, because onSuccess writes straight into it.
		getAttachments();
		return rootView;
	}

	// 0：打开附件
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Attachment attach = (Attachment) msg.obj;
				// The full address is the port prefix followed by the attachment's relative url.
				new AttachmentCheck(getActivity()).attachmentIsExist(attach, PrefName.getPort() + attach.getUrl());
			}
		}
	};

	private void getAttachments() {
		TaskGroup taskGroup = new TaskGroup();
		taskGroup.setTeamId(teamId);
		taskGroup.setToken(token);
		taskGroup.setLang(lang);
		// The GROUPDETAIL type tells the service how to parse the reply, which is why onSuccess
		// casts to GroupDetailResult.
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/taskhelper/team/getTeamFiles", taskGroup, "POST",
				ProtocolType.GROUPDETAIL, requestResult);
	}

	private RequestResult requestResult = new RequestResult() {
		@Override
		public void onSuccess(Object object) {
			// Replaces the adapter's whole list, so each success shows only the latest reply.
			adapter.setList(((GroupDetailResult) object).getData().getResObjs());
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(CharSequence failure) {
			// A failure is shown to the user as a toast, while an error result is only printed.
			Util.sendToast(getActivity(), failure);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.print(error);
		}
	};

	public void setToken(String token) {
		this.token = token;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}
}
