/*
 * Multi-select contact tree shown as a tab of ContactSelectTabActivity. After the base setup it
 * adds the search bar, an attendee header for the meeting action, a favourite-group header when
 * isGroup is set, and then a TreeSelectAdapter. Ticking or unticking tree nodes turns the given
 * ids into Contacts and passes them as a list message to ContactSelectTabActivity.selectHandler.
 * The header rows switch the tab host to other selection tabs. The ticks are refreshed after every
 * tree reload and on resume, so they match selections made in the search panel or in other tabs.
 */
package com.zallevan.offcieautomation.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.offcieautomation.adapter.TreeSelectAdapter;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.contact.SelectHandler;
import com.zallevan.officeautomation.R;

import java.util.List;

/**
 * 联系人选择界面
 */
public class ContactSelectActivity extends ContactBaseActivity {
    public static Handler deSelectHandler = new Handler(Looper.myLooper());
    /**
     * Static, and replaced with a new adapter each time initList runs.
     */
    public static TreeSelectAdapter treeSelectAdapter;
    private ContactDataUpdate mContactDataUpdate;
    /**
     * Separate from the base class field of the same name; the base initContactList reads only its
     * own field.
     */
    private boolean hasHeaderView = false;
    private TreeSelectAdapter.OnSelectChange onSelectChange = new TreeSelectAdapter.OnSelectChange() {
        @Override
        public void select(List<String> contactsIds) {
            Message msg = new Message();
            msg.what = SelectHandler.SELECT_CONTACTS_LIST;
            // Ids are turned into Contacts here, and handleMessage applies the selection change
            // synchronously on this thread.
            msg.obj = mContactDataUpdate.getContactsListByIds(contactsIds);
            ContactSelectTabActivity.selectHandler.handleMessage(msg);
        }

        @Override
        public void remove(List<String> contactsIds) {
            Message msg = new Message();
            msg.what = SelectHandler.REMOVE_CONTACTS_LIST;
            msg.obj = mContactDataUpdate.getContactsListByIds(contactsIds);
            ContactSelectTabActivity.selectHandler.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already built the toolbar and the list and started the first load, so
        // toolBar and contactListView are ready here.
        super.onCreate(savedInstanceState);
        mContactDataUpdate = new ContactDataUpdate(this);
        initToolBar();
        initList();
    }

    private void initToolBar() {
        toolBar.setToolbarCentreText(getString(R.string.contact_title_string));
    }

    private void initList() {
        addSearchBar(new ContactSearchSelectFragment());
        // The attendee header appears only when the launching intent carries this action.
        if ("action.selectByMeeting".equals(getIntent().getAction())) {
            addHeader(getString(R.string.contact_type_attend), meetingClick);
        }
        if (ContactSelectTabActivity.isGroup) {
            addGroupHeader(groupClick);
        }
        // Created after all header calls, so initContactList adds the splitter under them.
        treeSelectAdapter = new TreeSelectAdapter(this, onSelectChange);
        initContactList(treeSelectAdapter);
        contactListView.setOnItemClickListener(contactRowClick);
    }

    @Override
    protected void refreshContactList() {
        if (treeSelectAdapter != null) {
            treeSelectAdapter.setNodes(contactNode);
            treeSelectAdapter.notifyDataSetChanged();
            treeSelectAdapter.updateSelectStatus();
            contactListView.onRefreshComplete();
        }
    }

    private AdapterView.OnItemClickListener contactRowClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * The tab tags must match those registered on ContactSelectTabActivity.contactTabHost.
     */
    private View.OnClickListener groupClick = new View.OnClickListener() {
        public void onClick(View v) {
            ContactSelectTabActivity.contactTabHost.setCurrentTabByTag("ContactGroupSelectActivity");
        }
    };
    private View.OnClickListener meetingClick = new View.OnClickListener() {
        public void onClick(View v) {
            ContactSelectTabActivity.contactTabHost.setCurrentTabByTag("ContactCommenMeetingSelectActivity");
        }
    };
    private View.OnClickListener personalClick = new View.OnClickListener() {
        public void onClick(View v) {
            ContactSelectTabActivity.contactTabHost.setCurrentTabByTag("ContactPersonalSelectActivity");
        }
    };
    private View.OnClickListener onlineClick = new View.OnClickListener() {
        public void onClick(View v) {
            ContactSelectTabActivity.contactTabHost.setCurrentTabByTag("ContactOnlineSelectActivity");
        }
    };
    private View.OnClickListener shareClick = new View.OnClickListener() {
        public void onClick(View v) {
            ContactSelectTabActivity.contactTabHost.setCurrentTabByTag("CalenderShareActivity");
        }
    };

    @Override
    protected void onResume() {
        // Refreshes the ticks when the tab comes back, for example after contacts were picked in
        // the search panel or in another tab.
        treeSelectAdapter.updateSelectStatus();
        super.onResume();
    }
}
