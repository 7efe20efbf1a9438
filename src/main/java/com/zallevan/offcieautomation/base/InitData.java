/*
 * Runs the contact refresh and reports completion through one InitDataCallBack. startUpdate stores
 * the callback and takes the BigContactDataUpdate path. When that update is forced, the updater
 * gets the saved token and a listener that calls onFinish on success or on failure; otherwise
 * onFinish is called at once. Two other paths use CustomContactDataUpdate and ContactDataUpdate in
 * the same way, and when the custom path reports isNotCustom, it falls through to the plain
 * contact update.
 */
package com.zallevan.offcieautomation.base;

import android.content.Context;

import com.zallevan.offcieautomation.contact.BigContactDataUpdate;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.contact.CustomContactDataUpdate;
import com.zallevan.offcieautomation.util.Util;

import java.util.Calendar;

public class InitData {

	private Context mContext;
	/**
	 * startUpdate sets this before any update starts; each completion path calls onFinish on it.
	 */
	private InitDataCallBack mInitDataCallBack;

	public InitData(Context context) {
		mContext = context;
	}

	public void startUpdate(InitDataCallBack initDataCallBack,
			boolean upddateContactForce, boolean updateProjForce) {
		mInitDataCallBack = initDataCallBack;
		// Only the contact force flag is passed on; the 1L argument selects the
		// BigContactDataUpdate overload.
		updateContact(upddateContactForce, 1L);
	}

	/**
	 * When forced, it fetches with the stored "currenttoken" (empty if absent) and a fixed
	 * "zh_CN", and the ContactsUpdated listener calls onFinish. Otherwise it finishes at once, on
	 * the calling thread.
	 */
	private void updateContact(boolean updateContactForce) {
		Util.print("loginInitData","start update contact:  "
				+ Calendar.getInstance().getTimeInMillis());
		ContactDataUpdate.ContactsUpdated contactUpdate = new ContactDataUpdate.ContactsUpdated() {
			@Override
			public void updated() {
				if (mInitDataCallBack != null) {
					mInitDataCallBack.onFinish();
					Util.print("loginInitData","all finish:  "
							+ Calendar.getInstance().getTimeInMillis());
				}
			}
		};
		ContactDataUpdate cUpdate = new ContactDataUpdate(mContext);
		if (updateContactForce) {
			String token = MyApplication.getPref().getString(
					"currenttoken", "");
			cUpdate.updateContacts(token, "zh_CN", contactUpdate);
		} else {
			if (mInitDataCallBack != null) {
				mInitDataCallBack.onFinish();
				Util.print("loginInitData","all finish:  "
						+ Calendar.getInstance().getTimeInMillis());
			}
		}
	}

	private void updateContact(boolean updateContactForce, boolean isCustom) {
		CustomContactDataUpdate.CustomContactsUpdate customContactsUpdate = new CustomContactDataUpdate.CustomContactsUpdate() {

			@Override
			public void updated() {
				if (mInitDataCallBack != null) {
					mInitDataCallBack.onFinish();
					Util.print("loginInitData","all finish:  "
							+ Calendar.getInstance().getTimeInMillis());
				}
			}

			@Override
			public void isNotCustom() {
				// When the custom updater reports isNotCustom, this falls back to the plain
				// ContactDataUpdate refresh with the same force flag.
				updateContact(updateContactForce);
			}
		};
		CustomContactDataUpdate customUpdate = new CustomContactDataUpdate(
				mContext);
		if (updateContactForce) {
			String token = MyApplication.getPref().getString(
					"currenttoken", "");
			customUpdate.updateCustomContacts(token, "zh_CN",
					customContactsUpdate);
		} else {
			if (mInitDataCallBack != null) {
				mInitDataCallBack.onFinish();
				Util.print("loginInitData","all finish:  "
						+ Calendar.getInstance().getTimeInMillis());
			}
		}
	}

	private void updateContact(boolean updateContactForce, long dalay) {

		BigContactDataUpdate.BigContactsUpdate bigContactsUpdate = new BigContactDataUpdate.BigContactsUpdate() {

			@Override
			public void updated() {
				if (mInitDataCallBack != null) {
					mInitDataCallBack.onFinish();
					Util.print("loginInitData","all finish:  "
							+ Calendar.getInstance().getTimeInMillis());
				}
			}

			// A failed refresh still ends with onFinish, the same as a successful one.
			@Override
			public void failure() {
				mInitDataCallBack.onFinish();
			}
		};
		BigContactDataUpdate bigUpdate = new BigContactDataUpdate(mContext);
		if (updateContactForce) {
			String token = MyApplication.getPref().getString(
					"currenttoken", "");
			// Passes the stored token (empty if absent), a fixed "zh_CN" and "0"; completion
			// arrives through bigContactsUpdate.
			bigUpdate.updateBigContacts(token, "zh_CN", "0", bigContactsUpdate);
		} else {
			if (mInitDataCallBack != null) {
				mInitDataCallBack.onFinish();
				Util.print("loginInitData","all finish:  "
						+ Calendar.getInstance().getTimeInMillis());
			}
		}
	}

	public interface InitDataCallBack {
		void onFinish();
	}
}
