package com.zallevan.offcieautomation.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.database.DataBase;
import com.zallevan.offcieautomation.protocol.result.ContactsDept;
import com.zallevan.offcieautomation.protocol.result.ContactsObj;
import com.zallevan.offcieautomation.protocol.result.ContactsResult;
import com.zallevan.offcieautomation.protocol.result.ContactsUser;
import com.zallevan.offcieautomation.protocol.send.ContactSend;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.impl.HttpProtocolService;
import com.zallevan.offcieautomation.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fetches one node of the contact tree from the server into contact_table: the root node "0"
 * replaces the whole table, a department or a search replaces only the rows it brings. The
 * outcome goes to the BigContactsUpdate listener.
 */
public class BigContactDataUpdate {
	private Context mContext;

	public BigContactDataUpdate(Context context) {
		mContext = context;
	}

	/**
	 * 更新大通讯录
	 * 
	 * @param token
	 * @param lang
	 * @param nodeId
	 * @param bigContactsUpdate
	 */
	public void updateBigContacts(String token, String lang, final String nodeId, BigContactsUpdate bigContactsUpdate) {
		// Kept in a field, so a later call replaces the listener that a pending request will
		// notify.
		this.bigContactsUpdate = bigContactsUpdate;
		getBigContacts(token, lang, nodeId);
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escape(Object value) {
		// Doubles single quotes so values fit in quoted SQL literals, e.g. O'Neil becomes O''Neil.
		// A null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 保存大通讯录跟节点以及子节点列表
	 * 
	 * @param nodeId
	 * @param deptList
	 * @param userList
	 */
	private void saveDatas(String nodeId, List<ContactsDept> deptList, List<ContactsUser> userList) {
		List<String> sqls = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		String sql = null;
		// Node "0" is the root, so a fixed top-level row with an empty id is added ahead of its
		// departments.
		if ("0".equals(nodeId)) {
			sql = "insert into contact_table(id, pId, ipPhone, mobileNumber, email, name, job, dept, photoUrl, type, selected, homePhone, focus, childCount, adType)" + " values ('','','','','','企业通讯录','','','','0','0','','0','0','1')";
			sqls.add(sql);
		}
		if (deptList != null) {
			for (int i = 0; i < deptList.size(); i++) {
				ContactsDept dept = deptList.get(i);
				// Department row: full name as id, parent full name as pId, employee count in
				// mobileNumber, department id in homePhone, type '0'.
				sql = "insert into contact_table(id, pId, ipPhone, mobileNumber, email, name, job, dept, photoUrl, type, selected, homePhone, focus, childCount, adType)" + " values ('" + escape(dept.getFullName()) + "','" + escape(dept.getParentFullName()) + "','','" + escape(dept.getEmployee_count()) + "','','" + escape(dept.getName()) + "','','','','0','0','" + escape(dept.getId()) + "','0','0','1')";
				sqls.add(sql);
				ids.add(dept.getFullName());
			}
		}
		if (userList != null) {
			for (int i = 0; i < userList.size(); i++) {
				ContactsUser user = userList.get(i);
				// User row: pinyin id as id, domain full name as both pId and dept, user id in
				// email, record id in homePhone, type '1'.
				sql = "insert into contact_table(id,pId,ipPhone,mobileNumber,email,name,job,dept,photoUrl, type, selected, homePhone, focus, childCount, adType)" + " values ('" + escape(user.getIdPinyin()) + "','" + escape(user.getDomain_fullname()) + "','','','" + escape(user.getUserid()) + "','" + escape(user.getUsername()) + "','','" + escape(user.getDomain_fullname()) + "','" + escape(user.getIcon()) + "','1','0','" + escape(user.getId()) + "','0','0','1')";
				sqls.add(sql);
				ids.add(user.getIdPinyin());
			}
		}
		if (insertDatas(nodeId, ids, sqls)) {
			saveFinish();
		} else {
			bigContactsUpdate.failure();
		}
	}

	/** Returns false when a statement failed and the transaction was rolled back. */
	private boolean insertDatas(String nodeId, List<String> ids, List<String> sqls) {
		SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
		try {
			db.beginTransaction();
			// The delete runs in the same transaction as the inserts, so an exception rolls both
			// back and the previous rows stay. Only the root load clears the table; a department
			// or a search keeps the rows of the rest of the tree, which the pickers look people
			// up in.
			if ("0".equals(nodeId)) {
				clearContacts(db);
			} else {
				for (String id : ids) {
					db.execSQL("delete from contact_table where id = ?", new Object[]{id});
				}
			}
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
		if (bigContactsUpdate != null) {
			bigContactsUpdate.updated();
		}
	}

	private BigContactsUpdate bigContactsUpdate;

	public interface BigContactsUpdate {
		/**
		 * 大通讯录更新成功回调方法
		 */
		public void updated();

		/**
		 * 大通讯录更新失败回调方法
		 */
		public void failure();
	}

	private void getBigContacts(String token, String lang, final String nodeId) {
		RequestResult result = new RequestResult() {

			@Override
			public void onSuccess(Object t) {
				ContactsResult r = (ContactsResult) t;
				ContactsObj resObj = r.getData().getResObj();
				// Both lists must be present. Empty but non-null lists are still saved, which clears
				// the table only for the root node; a department keeps the other rows.
				if (resObj == null || resObj.getDeptData() == null || resObj.getUserData() == null) {
					bigContactsUpdate.failure();
					return;
				}
				List<ContactsDept> deptList = resObj.getDeptData();
				List<ContactsUser> userList = resObj.getUserData();
				saveDatas(nodeId, deptList, userList);
			}

			@Override
			public void onFailure(CharSequence failureInfo) {
				bigContactsUpdate.failure();
			}

			@Override
			public void OnErrorResult(CharSequence errorInfo) {
				bigContactsUpdate.failure();
			}
		};
		ContactSend send = new ContactSend();
		send.setToken(token);
		send.setLang(lang);
		send.setNodeId(nodeId);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/taskhelper/treeData/getDataByNodeIdForPhone", send, "POST", ProtocolType.NETCONTACTS, result);
	}

	/**
	 * 大通讯录网络查询
	 * 
	 * @param token
	 * @param lang
	 * @param username
	 */
	public void searchBigContacts(String token, String lang, String username, final BigContactsUpdate bigContactsUpdate) {
		this.bigContactsUpdate = bigContactsUpdate;
		RequestResult result = new RequestResult() {

			@Override
			public void onSuccess(Object t) {
				ContactsResult r = (ContactsResult) t;
				List<ContactsUser> userList = r.getData().getResObjs();
				if (userList != null && userList.size() > 0) {
					// Saved under node "1" so no root row is added. Search results replace only
					// their own rows, as a department load does.
					saveDatas("1", null, userList);
				} else {
					bigContactsUpdate.failure();
				}
			}

			@Override
			public void onFailure(CharSequence failureInfo) {
				bigContactsUpdate.failure();
			}

			@Override
			public void OnErrorResult(CharSequence errorInfo) {
				bigContactsUpdate.failure();
			}
		};
		ContactSend send = new ContactSend();
		send.setToken(token);
		send.setLang(lang);
		send.setConditionVal(username);
		// Requests the first page: at most 20 matches, starting at offset 0.
		send.setLength("20");
		send.setOffsetId("0");
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/taskhelper/treeData/queryTreeDataByUsernameOrPinyin", send, "POST", ProtocolType.NETCONTACTS, result);
	}
}
