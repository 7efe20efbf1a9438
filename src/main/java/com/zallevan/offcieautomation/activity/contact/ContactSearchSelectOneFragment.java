/*
 * Search panel for picking one contact: tapping a result ends the host activity with RESULT_OK and
 * the contact under the "selectContact" extra, the same key as
 * ContactSelectOneActivity.EXT_SELECT_CONTACT.
 */
package com.zallevan.offcieautomation.activity.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.zallevan.offcieautomation.model.Contacts;

/**
 * 联系人选择中的搜索选中一人
 */
public class ContactSearchSelectOneFragment extends ContactSearchFragment {

    @SuppressLint("NewApi")
    @Override
    protected void itemClick(Contacts contacts) {
        Intent data = new Intent();
        data.putExtra("selectContact", contacts);

        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
