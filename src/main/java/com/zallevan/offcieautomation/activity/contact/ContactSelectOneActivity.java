/*
 * Tree screen for choosing a single contact. Tapping a contact in the tree, or a result in its
 * search panel, closes the screen with RESULT_OK and that Contacts object under
 * EXT_SELECT_CONTACT. A sub-screen opened with startSubSelectActivity can also complete the
 * choice, because its OK result is passed straight through.
 */
package com.zallevan.offcieautomation.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.offcieautomation.adapter.TreeSelectOneAdapter;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.officeautomation.R;

/**
 * 联系人选择一人的界面
 */
public class ContactSelectOneActivity extends ContactBaseActivity {
    public static final String EXT_SELECT_CONTACT = "selectContact";
    public static final String ACTION_SELECT_BY_CAAS = "action.select.by.caas";
    private static final int REQUEST_CODE_SELECT_CONTACT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar();
        initList();
    }

    private void initToolBar() {
        toolBar.setToolbarCentreText(getString(R.string.contact_title_string));
    }

    private void initList() {
        addSearchBar(new ContactSearchSelectOneFragment());
        TreeSelectOneAdapter selectOneAdapter = new TreeSelectOneAdapter(this);
        // The tree reports only an id, so the full contact is loaded from contactDataUpdate before
        // it is returned.
        selectOneAdapter.setOnChildClick(new TreeSelectOneAdapter.OnChildClick() {
            @Override
            public void onChildClick(String id) {
                Contacts contacts = contactDataUpdate.getContacts(id);
                Intent data = new Intent();
                data.putExtra(EXT_SELECT_CONTACT, contacts);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        initContactList(selectOneAdapter);
    }

    private void startSubSelectActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 10 is forwarded, with the child's intent unchanged; a
        // cancel or any other code leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_CONTACT) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
