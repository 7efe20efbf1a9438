/*
 * Lets the user tick members of one team and returns the ticked ones. The team id comes from the
 * "mTask" extra and the already chosen ids from the "ids" extra as a comma-separated string;
 * unless the team id is "0", onCreate asks the server for the team's members. When they arrive,
 * service marks those whose id is in that string, shows them, and wires row clicks to flip the
 * marks. The toolbar save button then gathers every marked contact and returns them under
 * "selectContactsList" with RESULT_OK.
 */
package com.zallevan.offcieautomation.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.offcieautomation.adapter.ContactTaskAdapter;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.TeamUserResult;
import com.zallevan.offcieautomation.protocol.send.TaskContact;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactTaskSelectActivity extends ContactBaseActivity implements View.OnClickListener {

    /**
     * Null until the member request succeeds; atempSaveTask relies on that to tell whether
     * anything was shown.
     */
    private ContactTaskAdapter mAdapter;

    private String teamId;

    private List<Contacts> contactsList = new ArrayList<Contacts>();

    /**
     * Filled only by atempSaveTask, which finishes the screen right after, so it is built once per
     * save.
     */
    private List<Contacts> listResult = new ArrayList<Contacts>();

    /**
     * Ids the caller had already chosen, comma-separated; isUser splits it again on every lookup.
     */
    private String ids;

    private ContactDataUpdate contactDataUpdate;

    public static final int REQUEST_CODE_ADD_RECEVER = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar();
        contactDataUpdate = new ContactDataUpdate(this);
        teamId = getIntent().getStringExtra("mTask");
        ids = getIntent().getStringExtra("ids");
        // A team id of "0" skips the request, leaving the list empty and mAdapter null.
        if (!"0".equals(teamId)) {
            initList();
        }
    }

    private void initToolBar() {
        toolBar.setToolbarCentreText(getString(R.string.contact_task_title_string));
        ToolBar.right_text_btn.setText(R.string.save);
        ToolBar.right_text_btn.setVisibility(View.VISIBLE);
        // The right text button is reached statically through ToolBar; with this activity as its
        // listener, onClick routes the toolbar_right_button id to the save.
        ToolBar.right_text_btn.setOnClickListener(this);
    }

    private void initList() {
        TaskContact taskContact = new TaskContact();
        taskContact.setTeamId(teamId);
        taskContact.setMobileFlag("1");
        taskContact.setLang(langString);
        taskContact.setToken(token);
        getContact(taskContact);
    }


    /**
     * Exact comparison against each comma-separated part with no trimming: with ids "a,b" the id
     * "b" matches, but with "a, b" the part is " b" and "b" does not.
     */
    private boolean isUser(String id) {
        if (StringUtil.isNotBlank(ids)) {
            String[] strings = ids.split(",");
            for (String s : strings) {
                if (s.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Must run after contactsList holds the server data; the adapter is created here, so a
     * repeated call replaces it.
     */
    private void service() {
        for (Contacts contacts : contactsList) {
            contacts.setSelect(isUser(contacts.getId()));
        }
        mAdapter = new ContactTaskAdapter(this);
        contactListView.setAdapter(mAdapter);
        mAdapter.setContactsList(contactsList);
        mAdapter.notifyDataSetChanged();

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click flips the flag on the model object and redraws the row's box.
                // atempSaveTask later reads these flags through the adapter.
                if (contactsList.get(position).getSelect()) {
                    contactsList.get(position).setSelect(false);
                } else {
                    contactsList.get(position).setSelect(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    protected void getContact(TaskContact taskContact) {
        RequestResult getContectTask = new RequestResult() {
            @Override
            public void onSuccess(Object object) {
                TeamUserResult result = (TeamUserResult) object;
                // The server list replaces contactsList before service marks and shows it; on
                // every outcome the pull-refresh state is ended and the progress bar opened just
                // before sending is hidden.
                contactsList = result.getData().getTeamUserToContacts();
                contactListView.onRefreshComplete();
                service();
                hideProgBar();
            }

            @Override
            public void onFailure(CharSequence failure) {
                Util.sendToast(ContactTaskSelectActivity.this, failure);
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
        sendRequest(PrefName.getServerUrl()
                        + "/taskhelper/common/getUserByNameOrPinyin", taskContact,
                "POST", ProtocolType.CONTACTTASK, getContectTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_right_button:
                atempSaveTask();
                break;

            default:
                break;
        }
    }

    private void atempSaveTask() {
        // Before the members are shown there is nothing to pick: the screen closes without a
        // result, so the caller keeps its receivers.
        if (mAdapter == null) {
            finish();
            return;
        }
        List<Contacts> list = mAdapter.getContactsList();
        // Only rows marked by clicks or by the initial ids are returned; with none marked the
        // result is an empty list, still with RESULT_OK, unlike the close without result above.
        if (list != null && list.size() > 0) {
            for (Contacts contacts : list) {
                if (contacts.getSelect()) {
                    listResult.add(contacts);
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("selectContactsList", (Serializable) listResult);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
