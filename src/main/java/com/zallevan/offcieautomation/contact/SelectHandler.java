/*
 * Passes contact selection changes to ContactSelectTabActivity on the thread this handler runs on.
 * The activity is held only weakly, so queued messages don't keep it alive, and they are dropped
 * once it has been collected.
 */
package com.zallevan.offcieautomation.contact;

import android.os.Handler;
import android.os.Message;

import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.model.Contacts;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 通讯录选择联系人
 */
public class SelectHandler extends Handler {
	/**
	 * For SELECT_CONTACTS and REMOVE_CONTACTS, msg.obj must be a Contacts. For the two list codes
	 * it must be a List. CLEAR_CONTACTS ignores msg.obj.
	 */
	public static final int SELECT_CONTACTS = 10;
	public static final int REMOVE_CONTACTS = 20;
	public static final int SELECT_CONTACTS_LIST = 30;
	public static final int REMOVE_CONTACTS_LIST = 40;
	public static final int CLEAR_CONTACTS = 50;

	WeakReference<ContactSelectTabActivity> mActivity;

	public SelectHandler(ContactSelectTabActivity activity) {
		mActivity = new WeakReference<ContactSelectTabActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ContactSelectTabActivity activity = mActivity.get();
		// The activity may have been closed and collected since the message was sent.
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case SELECT_CONTACTS:
			// 选择联系人
			activity.selectContacts((Contacts) msg.obj);

			break;
		case REMOVE_CONTACTS:
			// 移除联系人
			activity.removeContacts((Contacts) msg.obj);
			break;
		case SELECT_CONTACTS_LIST:
			// 选择联系人列表
			activity.selectContactsList((List) msg.obj);
			break;
		case REMOVE_CONTACTS_LIST:
			// 移除联系人列表
			activity.removeContactsList((List) msg.obj);
			break;
		case CLEAR_CONTACTS:
			// 清空列表
			activity.clearContacts();
			break;
		// Unknown codes are ignored.
		default:
			break;
		}
	}
}
