/*
 * Search panel for multi-select: it swaps in a ContactCommenSelectAdapter whose select and remove
 * callbacks wrap the contact in a SELECT_CONTACTS or REMOVE_CONTACTS Message for
 * ContactSelectTabActivity.selectHandler.
 */
package com.zallevan.offcieautomation.activity.contact;

import android.annotation.SuppressLint;
import android.os.Message;

import com.zallevan.offcieautomation.adapter.ContactCommenAdapter;
import com.zallevan.offcieautomation.adapter.ContactCommenSelectAdapter;
import com.zallevan.offcieautomation.contact.SelectHandler;
import com.zallevan.offcieautomation.model.Contacts;

import java.util.List;

/**
 * 联系人选择中的搜索
 */
public class ContactSearchSelectFragment extends ContactSearchFragment {
    private ContactCommenSelectAdapter.OnSelectChange onSelectChange = new ContactCommenSelectAdapter.OnSelectChange() {
        @Override
        public void select(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.SELECT_CONTACTS;
            msg.obj = contacts;
            // handleMessage is called directly instead of sendMessage, so the change is handled at
            // once on the calling thread rather than queued.
            ContactSelectTabActivity.selectHandler.handleMessage(msg);
        }

        @Override
        public void remove(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.REMOVE_CONTACTS;
            msg.obj = contacts;
            ContactSelectTabActivity.selectHandler.handleMessage(msg);
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected ContactCommenAdapter initAdapter(List<Contacts> data) {
        return new ContactCommenSelectAdapter(getActivity(), data, onSelectChange);
    }
}
