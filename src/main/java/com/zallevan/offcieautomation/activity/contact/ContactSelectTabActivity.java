/*
 * Hosts a contact picker as tabs and keeps the running list of picked contacts, shown in a
 * horizontal strip above a confirm button whose caption carries the count. onCreate seeds that
 * list from the incoming extra, adds a ContactSelectActivity tab, and adds a GroupUserActivity tab
 * only when the "isGroup" extra is true. The tab host, the picked list and a SelectHandler built
 * around this activity are held in static fields so the child tabs can reach them. The public
 * select, remove and clear methods are the entry points for changes; each refreshes the strip,
 * rebuilds the id list and recounts the caption. Confirm returns the list as a result under
 * EXT_SELECT_CONTACTS_LIST.
 */
package com.zallevan.offcieautomation.activity.contact;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TabHost;

import com.zallevan.offcieautomation.adapter.ContactSelectGridAdapter;
import com.zallevan.offcieautomation.contact.SelectHandler;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.HorizontalListView;
import com.zallevan.officeautomation.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactSelectTabActivity extends TabActivity {

    public static final String ACTION_SELECT_BY_MEETING = "action.selectByMeeting";

    public static final String ACTION_SELECT_BY_CAAS = "action.selectByCaas";

    public static final String EXT_SELECT_CONTACTS_LIST = "selectContactsList";

    /**
     * Static so tab children can switch tabs; GroupUserActivity uses it to return to the contact
     * tab. It is reassigned on every onCreate.
     */
    public static TabHost contactTabHost;

    /**
     * The picked contacts, shared statically: the strip adapter wraps this same list, and the
     * static isUserSelected and setSelectCheck read it on behalf of the tab children. It is
     * replaced on each onCreate by the extra or by a fresh empty list.
     */
    public static List<Contacts> selectContactList;

    /**
     * Built around this activity in onCreate; GroupUserActivity hands its select and remove
     * messages to it.
     */
    public static SelectHandler selectHandler;

    public static boolean isCommen = false;

    /**
     * Read from the "isGroup" extra in onCreate; when true the second tab with GroupUserActivity
     * is added.
     */
    public static boolean isGroup = false;

    public static boolean isShare = false;

    public static boolean isMoment = false;

    private ContactSelectGridAdapter hListAdapter;

    private HorizontalListView hListView;

    private Button selectConfirmBtn;

    /**
     * 维护用户id 避免重复添加
     */
    private List<String> selectContactsIds = new ArrayList<String>();

    /**
     * Passed on to the GroupUserActivity tab as its "teamId" extra; it becomes null if the
     * incoming intent has no such extra.
     */
    private String teamId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select_tab);
        contactTabHost = this.getTabHost();
        selectHandler = new SelectHandler(this);
        // The cast is unchecked; a missing extra gives null, which is replaced with an empty list
        // so later adds and size calls work.
        selectContactList = (List<Contacts>) getIntent().getSerializableExtra(
                EXT_SELECT_CONTACTS_LIST);
        if (selectContactList == null) {
            selectContactList = new ArrayList<Contacts>();
        }

        try {
            isGroup = getIntent().getBooleanExtra("isGroup", false);
            teamId = getIntent().getStringExtra("teamId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
         * 维护用户id记录
         */
        generalIdStr();

        /*
         * 添加选人界面
         */
        addContactTab();

        // The contact tab is added first, so it is the tab shown at start and the one onKeyDown
        // and GroupUserActivity fall back to.
        if (isGroup) {
            /*
             * 添加联系人界面
             */
            addGroupCommenTab();
        }
        // Must run after the list is set, since the adapter wraps selectContactList itself and the
        // caption reads its size.
        initSelectLayout();

    }

    /**
     * 生成选人id替代体
     */
    private void generalIdStr() {
        // Rebuilt from scratch rather than patched, so after any add or remove the id list matches
        // selectContactList exactly.
        selectContactsIds.clear();
        for (Contacts contacts : selectContactList) {
            selectContactsIds.add(contacts.getId());
        }
    }

    /**
     * Drops, in place, each entry whose id is already picked and returns the same list object;
     * matches are collected first and removed after the loop, because removing inside the for-each
     * would throw. Example: with picked ids [a] and input [a, b], the input list itself becomes
     * [b].
     */
    private List<Contacts> filterDuplacatContacts(List<Contacts> contactsList) {
        List<Contacts> deleteList = new ArrayList<Contacts>();
        for (Contacts cont : contactsList) {
            if (selectContactsIds.contains(cont.getId())) {
                deleteList.add(cont);
            }
        }

        contactsList.removeAll(deleteList);
        return contactsList;
    }

    /**
     * The duplicate test is by id only, against selectContactsIds, so that list must be current
     * before this is called.
     */
    private boolean isContactsDuplate(Contacts contacts) {
        return selectContactsIds.contains(contacts.getId());
    }

    /**
     * The adapter is given selectContactList itself, so the notifyDataSetChanged calls in the
     * select and remove methods are what redraw the strip.
     */
    private void initSelectLayout() {
        hListView = (HorizontalListView) findViewById(R.id.contact_select_lv);
        hListAdapter = new ContactSelectGridAdapter(this, selectContactList);
        hListView.setAdapter(hListAdapter);
        hListView.setOnItemClickListener(selectContactsItemClick);
        selectConfirmBtn = (Button) findViewById(R.id.contact_select_tab_select_bt);
        selectConfirmBtn.setOnClickListener(selectConfirm);
        updateSelectBtnCaption();
    }

    private void addContactTab() {
        Intent intent;
        TabHost.TabSpec spec;
        // This tag is the key onKeyDown and GroupUserActivity use to come back to this tab; the
        // incoming intent's action is forwarded so ContactSelectActivity receives the same action
        // this activity was started with.
        spec = contactTabHost.newTabSpec("ContactSelectTabActivity");
        spec.setIndicator(null, null);
        intent = new Intent(this, ContactSelectActivity.class);
        intent.setAction(getIntent().getAction());
        spec.setContent(intent);
        contactTabHost.addTab(spec);
    }

    private void addGroupCommenTab() {
        Intent intent;
        TabHost.TabSpec spec;
        // A tag different from the contact tab's is how onKeyDown tells this tab is showing;
        // teamId decides which member list GroupUserActivity loads.
        spec = contactTabHost.newTabSpec("ContactGroupSelectActivity");
        spec.setIndicator(null, null);
        intent = new Intent(this, GroupUserActivity.class);
        intent.putExtra("teamId", teamId);
        spec.setContent(intent);
        contactTabHost.addTab(spec);
    }

    private View.OnClickListener selectConfirm = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Both branches return the picked list under EXT_SELECT_CONTACTS_LIST with RESULT_OK
            // and close the picker.
            if (isGroup) {
                Intent data = new Intent();
                data.putExtra(EXT_SELECT_CONTACTS_LIST, (Serializable) selectContactList);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                Intent data = new Intent();
                data.putExtra(EXT_SELECT_CONTACTS_LIST, (Serializable) selectContactList);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    };

    private AdapterView.OnItemClickListener selectContactsItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View item, int index, long id) {
            // A click at an index past the end of the list is ignored rather than throwing.
            if (index >= selectContactList.size()) {
                return;
            }
            Contacts contacts = selectContactList.get(index);
            if (contacts != null) {
                // Clearing the mark in the ContactSelectActivity tree keeps that tab in step with
                // the strip; the entry is then removed by position and the id list and caption are
                // rebuilt.
                ContactSelectActivity.treeSelectAdapter.deSelect(contacts.getId());
            }
            selectContactList.remove(index);
            hListAdapter.notifyDataSetChanged();
            generalIdStr();
            updateSelectBtnCaption();
        }

    };

    public void selectContacts(Contacts contact) {

        Util.print("select user id: " + contact.getId());

        // A new id is appended; a repeated id leaves the list, strip and caption untouched.
        if (!isContactsDuplate(contact)) {
            selectContactList.add(contact);
            generalIdStr();
            hListAdapter.notifyDataSetChanged();
            updateSelectBtnCaption();
            hListView.setSelection(selectContactList.size());

        }
    }

    public void selectContactsList(List<Contacts> contactList) {
        if (contactList == null) {
            return;
        }
        // The id list is rebuilt only after the loop, so each entry is checked against the picks
        // as they stood before this call. Example: picked [a] and input [a, b] adds only b.
        for (Contacts contact : contactList) {
            if (!isContactsDuplate(contact)) {
                selectContactList.add(contact);
            }
        }
        generalIdStr();
        hListAdapter.notifyDataSetChanged();
        updateSelectBtnCaption();
        hListView.setSelection(selectContactList.size());
    }

    public void removeContacts(Contacts contact) {
        if (contact == null) {
            return;
        }

        // Non-AD contacts are matched on fcId and AD ones on id; only the first match is removed,
        // and the break right after removal is needed because continuing the for-each over the
        // changed list would throw.
        String contactId = contact.getId();
        if (!contact.isAdType()) {
            Util.print("remove user id: " + contact.getFcId());
            for (Contacts contacts : selectContactList) {
                if (contacts.getFcId() == contact.getFcId()) {
                    selectContactList.remove(contacts);
                    // 维护联系人id列表
                    selectContactsIds.remove(contacts.getId());
                    break;
                }
            }
        } else {
            Util.print("remove user id: " + contact.getId());
            for (Contacts contacts : selectContactList) {
                if (contactId.equals(contacts.getId())) {
                    selectContactList.remove(contacts);
                    // 维护联系人id列表
                    selectContactsIds.remove(contactId);
                    break;
                }
            }
        }
        hListAdapter.notifyDataSetChanged();
        generalIdStr();
        updateSelectBtnCaption();
    }

    public void removeContactsList(List<Contacts> contactList) {
        if (contactList == null) {
            return;
        }
        // Same matching as removeContacts, applied to each entry; the id list is not touched in
        // the loop and is rebuilt once after it.
        for (Contacts contact : contactList) {
            String contactId = contact.getId();
            if (!contact.isAdType()) {
                Util.print("remove user id: " + contact.getFcId());
                for (Contacts contacts : selectContactList) {
                    if (contacts.getFcId() == contact.getFcId()) {
                        selectContactList.remove(contacts);
                        break;
                    }
                }
            } else {
                Util.print("remove user id: " + contact.getId());
                for (Contacts contacts : selectContactList) {
                    if (contactId.equals(contacts.getId())) {
                        selectContactList.remove(contacts);
                        break;
                    }
                }
            }
        }
        hListAdapter.notifyDataSetChanged();
        generalIdStr();
        updateSelectBtnCaption();
    }

    public void clearContacts() {
        // Clearing the shared list also means isUserSelected reports nothing as picked to the
        // other tabs.
        selectContactList.clear();
        generalIdStr();
        hListAdapter.notifyDataSetChanged();
        updateSelectBtnCaption();
    }

    private void updateSelectBtnCaption() {
        // The caption is the OK string with the count appended; with three picks it reads that
        // string followed by "(3)".
        String captionStr = getString(R.string.alert_ok_button_caption);
        selectConfirmBtn.setText(captionStr + "(" + selectContactList.size() + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back on any tab other than the contact tab switches to it instead of leaving; on
                // the contact tab it finishes without setResult, so the caller gets
                // RESULT_CANCELED.
                if (!"ContactSelectTabActivity".equals(contactTabHost.getCurrentTabTag())) {
                    contactTabHost.setCurrentTabByTag("ContactSelectTabActivity");
                    result = true;
                } else {
                    finish();
                    result = true;
                }
            }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 根据id和类型确定用户是否已被选取
     *
     * @param contacts
     * @return
     */
    public static boolean isUserSelected(Contacts contacts) {
        boolean result = false;
        // Before any picker has set the list, or for a null contact, nothing counts as selected.
        if (selectContactList == null || contacts == null) {
            return false;
        }
        // A picked entry matches on an equal non-null id or, when that entry is not AD type, on an
        // equal personalId; the first match returns true. Example: a picked non-AD entry with a
        // null id and personalId 7 matches any contact with personalId 7.
        for (Contacts cont : selectContactList) {
            if (cont.getId() != null && cont.getId().equals(contacts.getId())) {//通用id存在时
                return true;
            }

            if (!cont.isAdType() && cont.getPersonalId() == contacts.getPersonalId()) {
                return true;
            } else {
                continue;
            }
        }
        return result;
    }

    /**
     * 根据id和类型确定用户是否已被选取
     *
     * @param adId ad用户id
     * @return
     */
    public static boolean isADUserSelected(String adId) {
        boolean result = false;
        // A blank id is never selected; otherwise only each picked entry's id is compared,
        // whatever its type.
        if (selectContactList == null || StringUtil.isBlank(adId)) {
            return false;
        }
        for (Contacts cont : selectContactList) {


            if (adId.equals(cont.getId())) {
                return true;
            }

        }
        return result;
    }

    /**
     * 为联系人列表设置选中标志
     *
     * @param contactList
     * @return
     */
    public static List<Contacts> setSelectCheck(List<Contacts> contactList) {
        // Null in gives null out; otherwise the flags are set on the given objects and the same
        // list is returned, so callers may keep their own reference.
        if (contactList == null) {
            return null;
        }
        for (Contacts contacts : contactList) {
            contacts.setSelect(isUserSelected(contacts));
        }
        return contactList;
    }

}
