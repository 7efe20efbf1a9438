/*
 * Fetches the user's custom contact tree from the server and rebuilds contact_table from it.
 * updateCustomContacts stores the listener in a field, then getCustomContacts posts the request.
 * On a reply carrying both lists, saveDatas turns each domain and user into an insert statement,
 * and insertDatas clears the table and runs those inserts in one transaction. Every outcome ends
 * in exactly one listener call: updated on a successful save, otherwise isNotCustom. The listener
 * is a single shared field, so a later call replaces it for replies that are still pending.
 */
package com.zallevan.offcieautomation.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.database.DataBase;
import com.zallevan.offcieautomation.protocol.result.CustomContactObj;
import com.zallevan.offcieautomation.protocol.result.CustomContactResult;
import com.zallevan.offcieautomation.protocol.result.CustomDomain;
import com.zallevan.offcieautomation.protocol.result.CustomUser;
import com.zallevan.offcieautomation.protocol.send.BaseSend;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.impl.HttpProtocolService;
import com.zallevan.offcieautomation.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义通讯录帮助类
 */
public class CustomContactDataUpdate {
	private Context mContext;

	public CustomContactDataUpdate(Context context) {
		mContext = context;
	}

	/**
	 * 更新自定义通讯录
	 * 
	 * @param token
	 * @param lang
	 * @param customContactsUpdate
	 */
	public void updateCustomContacts(String token, String lang, final CustomContactsUpdate customContactsUpdate) {
		// The field must be set before the request goes out, because every callback reads it.
		this.customContactsUpdate = customContactsUpdate;
		getCustomContacts(token, lang);
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escape(Object value) {
		// Doubles each single quote so a value can sit inside a quoted SQL literal; for example,
		// O'Neil becomes O''Neil. A null value becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 保存自定义通讯录的数据
	 * 
	 * @param domainsList
	 * @param usersList
	 */
	private void saveDatas(List<CustomDomain> domainsList, List<CustomUser> usersList) {
		List<String> sqls = new ArrayList<String>();
		String sql = null;
		// Both lists must be non-null, which onSuccess checks before calling here. Domain rows get
		// type '0' and are linked by full names: id is the domain's full name and pId is its
		// parent's full name.
		for (CustomDomain domain : domainsList) {
			sql = "insert into contact_table(id, pId, ipPhone, mobileNumber, email, name, job, dept, photoUrl, type, selected, homePhone, focus, childCount, adType)" + " values ('" + escape(domain.getFullname()) + "','" + escape(domain.getParent_fullname()) + "','','','','" + escape(domain.getName()) + "','','','','0','0','','0','0','1')";
			sqls.add(sql);
		}
		for (CustomUser user : usersList) {
			// A user row hangs under its domain because both pId and dept hold the domain's full
			// name. The id comes from getUserId and the email column from getUserid, and unused
			// columns store the literal text 'null'.
			sql = "insert into contact_table(id,pId,ipPhone,mobileNumber,email,name,job,dept,photoUrl, type, selected, homePhone, focus, childCount, adType)" + " values ('" + escape(user.getUserId()) + "','" + escape(user.getDomain_fullname()) + "','null','null','" + escape(user.getUserid()) + "','" + escape(user.getUsername()) + "','null','" + escape(user.getDomain_fullname()) + "','" + escape(user.getIcon()) + "','1','0','null','0','0','1')";
			sqls.add(sql);
		}
		// A failed save is reported like a failed request.
		if (insertDatas(sqls)) {
			saveFinish();
		} else {
			customContactsUpdate.isNotCustom();
		}
	}

	/** Returns false when a statement failed and the transaction was rolled back. */
	public boolean insertDatas(List<String> sqls) {
		SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
		try {
			db.beginTransaction();
			// The delete runs inside the same transaction as the inserts, so a failing insert also
			// rolls back the delete and the old rows stay. If both lists are empty, the table
			// simply ends up empty.
			clearContacts(db);
			for (String sql : sqls) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Util.print(e.toString());
			return false;
		} finally {
			db.endTransaction();
		}
	}

	protected void clearContacts(SQLiteDatabase db) {
		db.execSQL("delete from contact_table");
	}

	private void saveFinish() {
		Util.print("loginInitData", "save data finish:  " + Calendar.getInstance().getTimeInMillis());
		if (customContactsUpdate != null) {
			customContactsUpdate.updated();
		}
	}

	private CustomContactsUpdate customContactsUpdate;

	public interface CustomContactsUpdate {
		/**
		 * 自定义通讯录更新成功回调方法
		 */
		public void updated();

		/**
		 * 无自定义通讯录回调方法
		 */
		public void isNotCustom();
	}

	private void getCustomContacts(String token, String lang) {
		RequestResult result = new RequestResult() {

			@Override
			public void onSuccess(Object t) {
				CustomContactResult r = (CustomContactResult) t;
				CustomContactObj resObj = r.getData().getResObj();
				// Missing data counts the same as having no custom contacts. Empty but non-null
				// lists still go on to be saved.
				if (resObj == null || resObj.getDomainsList() == null || resObj.getUsersList() == null) {
					customContactsUpdate.isNotCustom();
					return;
				}
				List<CustomDomain> domainsList = resObj.getDomainsList();
				List<CustomUser> usersList = resObj.getUsersList();
				saveDatas(domainsList, usersList);
			}

			@Override
			public void onFailure(CharSequence failureInfo) {
				// A network failure and a server error both end in isNotCustom, just like missing
				// data.
				customContactsUpdate.isNotCustom();
			}

			@Override
			public void OnErrorResult(CharSequence errorInfo) {
				customContactsUpdate.isNotCustom();
			}
		};
		BaseSend send = new BaseSend();
		send.setToken(token);
		send.setLang(lang);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/taskhelper/common/getCustomContacts", send, "POST", ProtocolType.CUSTOMCONTACT, result);
	}
}
