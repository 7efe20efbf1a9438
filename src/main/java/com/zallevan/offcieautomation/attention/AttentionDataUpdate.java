/*
 * Persists, per signed-in user, a set of followed contacts and groups in three SQLite tables, plus
 * a few related values in the "smartofficepreferences" shared preferences file. Each instance
 * reads the user id once, at construction, and limits its queries and deletes to that id. Saving
 * first writes a marker row to attention_table, then replaces or clears the user's contact rows
 * and group rows. Loading checks for that marker row first, and only then reads both tables into
 * an AttentionObj with comma-joined id strings. The preference helpers keep the last login user id
 * and a stored id string outside the database.
 */
package com.zallevan.offcieautomation.attention;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.database.DataBase;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.util.ContentValueUtil;

import java.util.ArrayList;
import java.util.List;

public class AttentionDataUpdate {

	// 时间轴存储关注人的ID 格式"110,111,133,134";
	public static final String TIMELINE_ATTENTION_IDS = "timelineAttentionIds";
	public static final String TIMELINE_ATTENTION_GROUPS = "timelineAttentionGroups";
	public static final String LAST_LOGIN_USERID = "lastLoginUserId";

	/**
	 * Static, so every instance uses the context from the most recently constructed instance.
	 */
	private static Context mContext;
	/**
	 * Read once from the app preference "userid", or the empty string if absent; the instance
	 * keeps this id even if the stored one changes later, so a new instance is needed to act for
	 * another user.
	 */
	private String currentUserId;

	public AttentionDataUpdate(Context context) {
		mContext = context;
		currentUserId = MyApplication.getPref().getString("userid", "");
	}


	/**
	 * Returns null unless the user has an attention_table row and at least one contact or group
	 * row. Otherwise both lists are set, and a side with no rows gets an empty list and an empty
	 * id string.
	 */
	public AttentionObj getUserAttention() {
		AttentionObj aObj = null;
		List<AttentionUser> userList = null;
		List<AttentionGroup> groupList = null;
		if (getCurrentUserExists()) {
			userList = getAttentionUser();
			groupList = getAttentionGroup();
		}
		if ((userList != null && userList.size() > 0) || (groupList != null && groupList.size() > 0)) {
			aObj = new AttentionObj();

			aObj.setUserIds(getAttentionUserIds(userList));
			aObj.setTeamIds(getAttentionGroupIds(groupList));
			aObj.setAttentionUsers(userList);
			aObj.setAttentionGroups(groupList);
		}

		return aObj;
	}

	/**
	 * True when at least one attention_table row has the current user id; insertCurrentUser writes
	 * this marker row at the start of every save.
	 */
	public boolean getCurrentUserExists() {

		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase db = dataBase.getReadableDatabase();
		String sql = "select * from attention_table where userid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { currentUserId });
		boolean result = true;
		if (cursor.getCount() > 0) {
			result = true;
		} else {
			result = false;
		}
		cursor.close();
		return result;
	}

	/**
	 * Maps each matching attention_contact_table row to an AttentionUser through
	 * ContentValueUtil.mapperData; returns an empty list, not null, when there are no rows.
	 */
	public List<AttentionUser> getAttentionUser() {
		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase db = dataBase.getReadableDatabase();
		List<AttentionUser> contactsList = new ArrayList<AttentionUser>();
		String sql = "select * from attention_contact_table where userid=?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { currentUserId });

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AttentionUser contact = (AttentionUser) ContentValueUtil
						.mapperData(AttentionUser.class, cursor);

				contactsList.add(contact);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return contactsList;
	}

	/**
	 * Reads the rows again from the database instead of using any earlier list.
	 */
	public String getAttentionUserIds() {
		List<AttentionUser> userList = getAttentionUser();
		return getAttentionUserIds(userList);
	}

	/**
	 * Puts a comma before each contact id and then drops the first character; for example, ids 110
	 * and 111 give ",110,111" and then "110,111". A null or empty list gives "".
	 */
	public String getAttentionUserIds(List<AttentionUser> userList) {
		String userIds = "";
		if (userList != null && userList.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (AttentionUser contactUser : userList) {
				buffer.append(",").append(contactUser.getContactid());
			}
			buffer.toString();
			userIds = buffer.substring(1);
		}

		return userIds;

	}

	public List<AttentionGroup> getAttentionGroup() {
		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase db = dataBase.getReadableDatabase();
		List<AttentionGroup> groupsList = new ArrayList<AttentionGroup>();
		String sql = "select * from attention_group_table where userid=?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { currentUserId });

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AttentionGroup group = (AttentionGroup) ContentValueUtil
						.mapperData(AttentionGroup.class, cursor);

				groupsList.add(group);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return groupsList;
	}

	public String getAttentionGroupIds() {
		List<AttentionGroup> groupList = getAttentionGroup();
		return getAttentionGroupIds(groupList);
	}

	/**
	 * Joins ids with commas in the same way as the user variant; for example, group ids 5 and 9
	 * give "5,9". A null or empty list gives "".
	 */
	public String getAttentionGroupIds(List<AttentionGroup> groupList) {
		String groupIds = "";
		if (groupList != null && groupList.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (AttentionGroup group : groupList) {
				buffer.append(",").append(group.getGroupid());
			}
			buffer.toString();
			groupIds = buffer.substring(1);
		}
		return groupIds;
	}

	/**
	 * Replaces the stored sets for the current user. A non-empty contact list replaces all of the
	 * user's contact rows, and a null or empty one deletes them; groups are handled the same way,
	 * independently, and each side commits in its own transaction.
	 */
	public void saveUserAttention(List<Contacts> recContactsList,
			List<GroupList> recGroupsList) {
		insertCurrentUser();
		if (recContactsList != null && recContactsList.size() > 0) {
			List<AttentionUser> contactsList = new ArrayList<AttentionUser>();
			for (Contacts item : recContactsList) {
				AttentionUser aUser = new AttentionUser();
				aUser.setContactid(item.getId());
				aUser.setContactname(item.getName());
				aUser.setUserid(currentUserId);
				contactsList.add(aUser);
			}
			insertAttentionUsers(contactsList);
		} else {
			deleteExistData("attention_contact_table");
		}

		if (recGroupsList != null && recGroupsList.size() > 0) {
			List<AttentionGroup> groupsList = new ArrayList<AttentionGroup>();
			for (GroupList group : recGroupsList) {
				AttentionGroup aGroup = new AttentionGroup();
				// setGroupid receives text, so the numeric id is appended to "" to become a
				// String.
				aGroup.setGroupid(group.getId() + "");
				aGroup.setGroupname(group.getName());
				aGroup.setUserid(currentUserId);
				groupsList.add(aGroup);
			}
			insertAttentionGroups(groupsList);
		} else {
			deleteExistData("attention_group_table");
		}
	}

	/**
	 * Inserts a row holding only the user id each time it is called; getCurrentUserExists needs
	 * just one such row.
	 */
	public void insertCurrentUser() {
		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase db = dataBase.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("userid", currentUserId);
		db.insert("attention_table", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void insertAttentionUsers(List<AttentionUser> contactsList) {
		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase db = dataBase.getWritableDatabase();
		db.beginTransaction();
		// The old rows are deleted in the same transaction as the inserts, so the removal and the
		// new rows commit together when endTransaction runs after setTransactionSuccessful.
		deleteExistData(db, "attention_contact_table");
		ContentValues values = new ContentValues();
		for (AttentionUser contact : contactsList) {

			values = ContentValueUtil.getDataValues(contact);
			db.insert("attention_contact_table", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		
	}

	public void insertAttentionGroups(List<AttentionGroup> groupsList) {

		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase db = dataBase.getWritableDatabase();
		db.beginTransaction();
		// Deletes and reinserts in one transaction, as insertAttentionUsers does for contacts.
		deleteExistData(db, "attention_group_table");
		ContentValues values = new ContentValues();
		for (AttentionGroup group : groupsList) {
			values = ContentValueUtil.getDataValues(group);
			db.insert("attention_group_table", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Wraps the single-table delete in its own transaction, for callers that have no database
	 * open.
	 */
	public void deleteExistData(String table) {
		DataBase dataBase = new DataBase(mContext);
		SQLiteDatabase db = dataBase.getWritableDatabase();
		db.beginTransaction();
		deleteExistData(db, table);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Deletes only the current user's rows, inside whatever transaction the caller has open on db.
	 */
	public void deleteExistData(SQLiteDatabase db, String table) {
		db.delete(table, "userid=?",
				new String[] { currentUserId });
	}

	/**
	 * Stores the id from PrefName.getCurrUserId under LAST_LOGIN_USERID; commit writes
	 * synchronously.
	 */
	public void saveLastUser() {
		SharedPreferences sPreferences = mContext.getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
		sPreferences.edit().putString(AttentionDataUpdate.LAST_LOGIN_USERID, PrefName.getCurrUserId()).commit();

	}

	/**
	 * True only when the id saved by saveLastUser equals the current id from PrefName. Before any
	 * save the stored value is "", so the result is false unless the current id is also empty.
	 */
	public boolean getCurrentUser() {

		SharedPreferences sPreferences = mContext.getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
		String lastid = sPreferences.getString(AttentionDataUpdate.LAST_LOGIN_USERID, "");
		String currid = PrefName.getCurrUserId();
		if(currid.equals(lastid)){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * Removes only the TIMELINE_ATTENTION_IDS entry; other keys stay.
	 */
	public void removeShared() {
		SharedPreferences sPreferences = mContext.getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
		sPreferences.edit().remove(AttentionDataUpdate.TIMELINE_ATTENTION_IDS).commit();


	}

	/**
	 * Returns the string saved by saveContactIds, or "" before any save and after removeShared.
	 */
	public String getContactIds() {
		SharedPreferences sPreferences = mContext.getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
		return sPreferences.getString(AttentionDataUpdate.TIMELINE_ATTENTION_IDS, "");

	}

	public void saveContactIds(String conatctids) {
		SharedPreferences sPreferences = mContext.getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
		sPreferences.edit().putString(
				AttentionDataUpdate.TIMELINE_ATTENTION_IDS, conatctids)
				.commit();

	}
}
