/*
 * Shows either members of one team or commonly used contacts as the second tab of
 * ContactSelectTabActivity, and forwards each tick or untick to that activity. onCreate picks the
 * source: a non-blank team id other than "0" loads the team's users, anything else loads the
 * commonly used users; both replies supply a user id string that contactDataUpdate turns into
 * contacts. Those contacts are marked from the host's shared picked list when built and again on
 * every resume. Changes reach the host through its static SelectHandler, and both back and the
 * toolbar's left button switch the host to the contact tab instead of closing.
 */
package com.zallevan.offcieautomation.activity.contact;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.zallevan.offcieautomation.adapter.ContactCommenSelectAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.contact.SelectHandler;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.TeamUser;
import com.zallevan.offcieautomation.protocol.result.TeamUserResult;
import com.zallevan.offcieautomation.protocol.send.BaseSend;
import com.zallevan.offcieautomation.protocol.send.TaskContact;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.PullRefreshListView;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class GroupUserActivity extends BaseActivity {

    private ContactDataUpdate contactDataUpdate;

    private ContactCommenSelectAdapter selectAdapter;

    private String teamId;

    ToolBar toolBar;

    /**
     * 常用联系人列表
     */
    protected PullRefreshListView contactListView;

    private List<Contacts> contactsList = new ArrayList<Contacts>();

    private List<Contacts> listResult = new ArrayList<Contacts>();

    private List<TeamUser> teamUsers = new ArrayList<TeamUser>();

    /**
     * Id string from the last successful reply; service passes it to getContactsListByIds.
     */
    private String userIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group);
        contactDataUpdate = new ContactDataUpdate(this);
        teamId = getIntent().getStringExtra("teamId");
        // Null, blank and "0" all fall through to the commonly used list.
        if (!"0".equals(teamId)&&StringUtil.isNotBlank(teamId)) {
            initList();
        } else {
            getGroupUsers();
        }
        initTitleBar();
    }

    private void initTitleBar() {
        toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.contact_type_favorite));
        toolBar.showRightButton();
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnContactSelectActivity();
            }
        });

        // The reply callbacks use contactListView, which is assigned here, after onCreate has
        // already started the request.
        contactListView = (PullRefreshListView) this.findViewById(R.id.group_contact_lv);
    }

    protected void returnContactSelectActivity() {
        // Switches the host's tab rather than finishing, so this activity stays alive inside the
        // tab host.
        ContactSelectTabActivity.contactTabHost.setCurrentTabByTag("ContactSelectTabActivity");
    }

    @Override
    protected void onResume() {
        // Picks may have changed on the other tab while this one was hidden.
        ContactSelectTabActivity.setSelectCheck(contactsList);
        if (selectAdapter != null) {
            selectAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only back, is consumed and sends the host to the contact tab.
        returnContactSelectActivity();
        return true;
    }

    private void service() {
        // Marks are taken from the host's picked list at build time; the adapter gets
        // onSelectChange so ticks reach the host.
        contactsList = ContactSelectTabActivity.setSelectCheck(contactDataUpdate.getContactsListByIds(userIds));
        selectAdapter = new ContactCommenSelectAdapter(this, contactsList, onSelectChange);
        contactListView.setAdapter(selectAdapter);
        selectAdapter.notifyDataSetChanged();
    }

    private void initList() {
        TaskContact taskContact = new TaskContact();
        taskContact.setTeamId(teamId);
        taskContact.setMobileFlag("1");
        taskContact.setLang(langString);
        taskContact.setToken(token);
        getContact(taskContact);
    }

    protected void getContact(TaskContact taskContact) {
        RequestResult getContectTask = new RequestResult() {
            @Override
            public void onSuccess(Object object) {
                TeamUserResult result = (TeamUserResult) object;
                userIds = result.getData().getUsers();
                contactListView.onRefreshComplete();
                service();
                hideProgBar();
            }

            @Override
            public void onFailure(CharSequence failure) {
                Util.sendToast(GroupUserActivity.this, failure);
                contactListView.onRefreshComplete();
                hideProgBar();
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                Util.print(error);
                contactListView.onRefreshComplete();
                hideProgBar();
            }
        };
        showProgBar(getString(R.string.send_message_progress));
        // The same endpoint ContactTaskSelectActivity uses, but here only the reply's user id
        // string is kept.
        sendRequest(PrefName.getServerUrl()
                        + "/taskhelper/common/getUserByNameOrPinyin", taskContact,
                "POST", ProtocolType.CONTACTTASK, getContectTask);
    }


    private void getGroupUsers() {
        BaseSend taskContact = new BaseSend();
        taskContact.setToken(token);
        taskContact.setLang(langString);
        getGroupUsers(taskContact);
    }

    protected void getGroupUsers(BaseSend taskContact) {
        RequestResult getContectTask = new RequestResult() {
            @Override
            public void onSuccess(Object object) {
                TeamUserResult result = (TeamUserResult) object;
                userIds = result.getData().getUsers();
                contactListView.onRefreshComplete();
                service();
                hideProgBar();
            }

            @Override
            public void onFailure(CharSequence failure) {
                Util.sendToast(GroupUserActivity.this, failure);
                contactListView.onRefreshComplete();
                hideProgBar();
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                Util.print(error);
                contactListView.onRefreshComplete();
                hideProgBar();
            }
        };
        showProgBar(getString(R.string.send_message_progress));
        // Unlike getContact, this sends a plain BaseSend with token and language only, to the
        // commonly used users endpoint, parsed as GROUPUSERS; the success path is the same.
        sendRequest(PrefName.getServerUrl()
                        + "/taskhelper/common/getCommonlyUseUser", taskContact,
                "POST", ProtocolType.GROUPUSERS, getContectTask);
    }

    private ContactCommenSelectAdapter.OnSelectChange onSelectChange = new ContactCommenSelectAdapter
            .OnSelectChange() {

        @Override
        public void select(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.SELECT_CONTACTS;
            msg.obj = contacts;
            // handleMessage is called directly rather than posted, so the host's picked list
            // changes before this method returns.
            ContactSelectTabActivity.selectHandler.handleMessage(msg);
        }

        @Override
        public void remove(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.REMOVE_CONTACTS;
            msg.obj = contacts;
            // The same direct call, so a removal also takes effect at once.
            ContactSelectTabActivity.selectHandler.handleMessage(msg);
        }
    };

}
