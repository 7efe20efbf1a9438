/*
 * Keeps a local SQLite copy of the contact directory and answers queries against it.
 * updateContacts downloads a zip on a worker thread and unpacks it into a cache folder.
 * getFromAssets turns each line of each extracted file into an INSERT statement, and saveDatas
 * runs each batch, clearing contact_table only before the first file; completion is posted back
 * through a handler to the ContactsUpdated listener. Readers rebuild Node trees from the id/pId
 * columns, resolve ids to names, search, and rank frequent message partners from message_table.
 * The ChildNodesByNet path falls back to BigContactDataUpdate when a node has no local children,
 * keeping the pending node, id and callback in fields until that download reports back.
 */
package com.zallevan.offcieautomation.contact;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;

import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.database.DataBase;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.server.HttpRequest;
import com.zallevan.offcieautomation.util.ContentValueUtil;
import com.zallevan.offcieautomation.util.FileUtil;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.util.ZipUtils;
import com.zallevan.officeautomation.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据更新
 */
public class ContactDataUpdate {
    /**
     * Used to open every DataBase helper and to build the progress dialog.
     */
    private Context mContext;
    /**
     * Read once from preferences at construction, with an empty-string default;
     * getRecentlyContacts filters on it, so a later change of user is not seen by this instance.
     */
    private String currentUserId;
    /**
     * Passed by isMsgFavorite as the limit for each of the two ranking queries in
     * getCommenContacts, so up to 20 senders plus up to 20 recipients, at most 40 ids, are looked
     * up.
     */
    private static final int MAX_FAVORITE_COUNT = 20;
    /**
     * Set by updateContacts and fired by saveFinish; each updateContacts call replaces the
     * previous listener.
     */
    private ContactsUpdated mContactsUpdated;

    /**
     * Created lazily by showProgBar on first use and reused after that.
     */
    private ProgressDialog progressDialog;
    /**
     * "0" and "1" match the type values written by getFromAssets: department rows get '0' and
     * person rows get '1'.
     */
    public final static String CONTACTS_TYPE_DEPT = "0";
    public final static String CONTACTS_TYPE_PERSONAL = "1";

    public final static String ONLINE_TYPE = "onlinetype";
    public final static String ACTIVE_TYPE = "activetype";
    public final static String ACTIVE_COUNT = "100";
    public final static String ONLINE_USER_TYPE = "onlineusertype";

    private StringBuilder contactDataString;

    /**
     * Because the field is static, it binds to the looper of the thread that first loads this
     * class; updateContacts posts saveFinish through it, so the listener runs on that thread
     * rather than on the download thread.
     */
    private static Handler handler = new Handler(Looper.myLooper());

    public ContactDataUpdate(Context mContext) {
        this.mContext = mContext;
        currentUserId = MyApplication.getPref().getString("userid", "");
    }

    /**
     * Logs the finish time and then notifies the registered listener, if there is one.
     */
    private void saveFinish() {
        Util.print("loginInitData", "save data finish:  "
                + Calendar.getInstance().getTimeInMillis());
        if (null != mContactsUpdated) {
            mContactsUpdated.updated();
        }
    }

    /**
     * Flattens a Contacts tree into insertable rows through getContactRow; each child's row comes
     * before its parent's.
     */
    @SuppressWarnings("unused")
    private List<ContentValues> getContactsValues(Contacts contacts) {
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        getContactRow(contacts, contentValues);
        return contentValues;
    }

    /**
     * Replaces the whole contact_table with the given rows in one transaction. If any step throws,
     * the exception is only logged and endTransaction runs without setTransactionSuccessful, so
     * the delete and the inserts are rolled back together and the old rows remain.
     */
    private void saveContacts(List<ContentValues> contacts) {
        if (contacts == null) {
            Util.print("contacts is null");
            return;
        }
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        try {
            db.beginTransaction();
            // The clear sits inside the transaction so that it commits or rolls back together with
            // the inserts.
            clearContacts(db);
            for (ContentValues contentValues : contacts) {
                db.insert("contact_table", null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Util.print(e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Recursive post-order walk: it first adds the rows for all descendants, then this contact's
     * row, and returns how many type "1" entries its subtree holds, itself included. Other types
     * store that count as childCount. Example: a department with two people and a sub-department
     * holding one person; the sub-department returns 1 and stores childCount 1, and the department
     * sums 1+1+1 and stores childCount 3.
     */
    private int getContactRow(Contacts contact, List<ContentValues> contentValues) {
        ContentValues values = ContentValueUtil.getDataValues(contact);
        List<Contacts> children = contact.getContactsList();

        int length = 0;
        if (children != null) {
            for (Contacts contacts : children) {
                length += getContactRow(contacts, contentValues);
            }
        }
        // The nested list entry produced by getDataValues is dropped, so only the flat fields go
        // into the row; the hierarchy is kept through pId.
        values.remove("contactsList");
        if ("1".equals(contact.getType())) {
            length++;
        } else {
            values.put("childCount", length);
        }
        // Every row built here is marked adType 1, the same value getFromAssets writes.
        values.put("adType", 1);
        contentValues.add(values);
        return length;
    }

    /**
     * Deletes all rows but keeps the table; callers run it inside their own transaction so that it
     * can be rolled back.
     */
    protected void clearContacts(SQLiteDatabase db) {
        db.execSQL("delete from contact_table");
    }

    /**
     * Maps every row of contact_table into a Contacts object through ContentValueUtil; an empty
     * table gives an empty list, never null.
     */
    public List<Contacts> getContactsList() {
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        List<Contacts> contactsList = new ArrayList<Contacts>();
        Cursor cursor = db.query("contact_table", new String[]{"*"},
                null, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Contacts contact = (Contacts) ContentValueUtil.mapperData(
                        Contacts.class, cursor);
                contactsList.add(contact);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return contactsList;
    }

    public Contacts getContacts(String id) {
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        return getContacts(id, db);
    }

    /**
     * Returns the first row with a matching id, or null when there is none. A blank id queries the
     * row whose id is the empty string, which getContactsNodes uses as the tree root.
     */
    private Contacts getContacts(String id, SQLiteDatabase db) {
        Contacts contacts = new Contacts();
        Cursor cursor;
        if (StringUtil.isBlank(id)) {
            cursor = db.query("contact_table", new String[]{"*"},
                    "id=''", null, null, null, null);
        } else {
            cursor = db.query("contact_table", new String[]{"*"},
                    "id = ?", new String[]{id}, null, null, null);
        }
        if (cursor.getCount() <= 0) {
            contacts = null;
            cursor.close();
        } else {
            cursor.moveToFirst();
            contacts = (Contacts) ContentValueUtil.mapperData(
                    Contacts.class, cursor);
            cursor.close();
        }
        return contacts;
    }

    public List<Contacts> getContactsListByPId(String id) {
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        return getContactsListByPId(id, db);
    }

    /**
     * Lists the direct children of id by pId, excluding rows with an empty id, so the root row (id
     * '') is never returned as a child of the blank parent. When nothing matches it returns null
     * rather than an empty list; getNodes uses that null to end its recursion, and
     * getChildNodesById(Node, …) uses it to decide on a network fetch.
     */
    private List<Contacts> getContactsListByPId(String id, SQLiteDatabase db) {
        List<Contacts> contactsList = new ArrayList<Contacts>();
        Cursor cursor;
        if (StringUtil.isBlank(id)) {
            cursor = db.query("contact_table",
                    new String[]{"*"}, "pId='' and id<>''", null, null, null,
                    null);
        } else {
            cursor = db.query("contact_table", new String[]{"*"},
                    "pId = ? and id<>''", new String[]{id}, null, null, null);
        }
        if (cursor.getCount() <= 0) {
            contactsList = null;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Contacts contacts = (Contacts) ContentValueUtil.mapperData(
                        Contacts.class, cursor);
                contactsList.add(contacts);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return contactsList;
    }

    /**
     * Builds the Node for id and attaches its full subtree through getNodes; returns null when no
     * row has that id.
     */
    public Node getContactsNodes(String id) {
        List<Contacts> contactsList = getContactsList();
        // Blank ids are normalised to "" so that both the row lookup and the child query address
        // the root row.
        if (StringUtil.isBlank(id)) {
            id = "";
        }
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        // All queries of the recursive walk run inside one transaction on this connection.
        db.beginTransaction();
        Contacts contacts = getContacts(id, db);
        Node node = contactToNode(contacts);
        // With no row for id, the transaction ends without being marked successful and the method
        // returns null.
        if (node == null) {
            db.endTransaction();
            return null;
        } else {
            List<Node> nodeList = getNodes(id, db);
            db.setTransactionSuccessful();
            db.endTransaction();
            node.setChild(nodeList);
        }
        return node;
    }

    /**
     * Same walk as getContactsNodes, but it returns only the list of children of id, or null when
     * id has none.
     */
    public List<Node> getTreeChildNodes(String id) {

        if (StringUtil.isBlank(id)) {
            id = "";
        }
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();
        List<Node> nodeList = getNodes(id, db);
        db.setTransactionSuccessful();
        db.endTransaction();
        return nodeList;
    }

    /**
     * Depth-first walk: for each child row it builds a Node and recurses with that child's id. A
     * leaf gets a null child list, because getContactsListByPId returns null for it. Each node
     * also costs one count query in contactToNode, so a tree of n nodes issues roughly 2n queries.
     */
    private List<Node> getNodes(String id, SQLiteDatabase db) {
        List<Node> nodes = new ArrayList<Node>();
        List<Contacts> contactsList = getContactsListByPId(id, db);
        if (contactsList == null) {
            return null;
        } else {
            for (Contacts contacts : contactsList) {
                Node node = contactToNode(contacts);
                // Reusing the parameter only changes what is passed to the recursive call; the
                // loop already holds its list.
                id = contacts.getId();
                List<Node> children = getNodes(id, db);
                node.setChild(children);
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Returns a single Node without children, or null when the id is unknown.
     */
    public Node getNodesById(String id) {
        Util.print("get contact node by id: " + id);
        Contacts contacts = getContacts(id);
        return contactToNode(contacts);
    }

    /**
     * Goes one level down only: the returned nodes carry no child lists of their own. Returns null
     * when id has no children.
     */
    public List<Node> getChildNodesById(String id) {
        Util.print("get contact node by pid: " + id);
        List<Contacts> contactsList = getContactsListByPId(id);
        List<Node> nodes;
        if (contactsList == null) {
            return null;
        } else {
            nodes = new ArrayList<Node>();
            for (Contacts contacts : contactsList) {
                Node node = contactToNode(contacts);
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Field names differ between the two types: ipPhone goes to phone, homePhone to home and
     * mobileNumber to employeeCount. childCount is computed by queryDatas with one query per call
     * instead of being copied from the contact.
     */
    private Node contactToNode(Contacts contacts) {
        Node node;
        if (contacts == null) {
            node = null;
        } else {
            node = new Node();
            node.setName(contacts.getName());
            node.setId(contacts.getId());
            node.setJob(contacts.getJob());
            node.setPhone(contacts.getIpPhone());
            node.setImage(contacts.getPhotoUrl());
            node.setType(contacts.getType());
            node.setHome(contacts.getHomePhone());
            node.setEmployeeCount(contacts.getMobileNumber());
            node.setChildCount(queryDatas(contacts.getId()));
        }
        return node;
    }

    /**
     * Ranks the people the current user exchanges messages with. It first takes the senders of the
     * user's messages, most frequent first, and then appends recipients not already listed; each
     * query is capped at favoriteCount, and "system" senders are excluded from both. The ids are
     * resolved through getContactsListByIds, which drops ids with no contact row. Any exception
     * leaves the result null.
     */
    public List<Contacts> getCommenContacts(int favoriteCount) {
        List<String> tmpRecipients = new ArrayList<String>();
        List<Contacts> contacts = null;
        try {
            DataBase helper = new DataBase(mContext);
            SQLiteDatabase db = helper.getReadableDatabase();
            String user = PrefName.getCurrUserId();
            String temp;
            //查询某个人发给我的消息并依据某个人分组，在一定条数限制后按数量排列（倒序）
            Cursor cursor = db.rawQuery(
                    "select count(*) as count,senderId from "
                            + "message_table" + " where "
                            + "ownerId" + " = ? "
                            + "and senderId <> ? and senderId <> \"system\" group by "
                            + "senderId"
                            + " order by count DESC limit ?",
                    new String[]{user, user, Integer.valueOf(favoriteCount)
                            .toString()});
            // The limit is bound as a string argument; for example, favoriteCount 20 becomes "20".
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    temp = cursor.getString(1);
                    tmpRecipients.add(temp);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            //查询出我发送给某个人的消息并依据某个人分组，在一定条数限制后按数量排列（倒序）
            cursor = db.rawQuery(
                    "select count(*) as count,recipients from "
                            + "message_table" + " where "
                            + "ownerId" + " = ? "
                            + "and recipients <> ? and senderId <> \"system\" group by "
                            + "recipients"
                            + " order by count DESC limit ?",
                    new String[]{user, user, Integer.valueOf(favoriteCount)
                            .toString()});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    temp = cursor.getString(1);
                    // Deduplicating here means a person who is both sender and recipient keeps the
                    // position earned from the sender ranking.
                    if (!tmpRecipients.contains(temp)) {
                        tmpRecipients.add(temp);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            contacts = getContactsListByIds(tmpRecipients);
        } catch (Exception e) {
            // 查询失败时返回 null
        }
        return contacts;
    }

    /**
     * Appends to tmpContacts each contact from contactses whose id is not already present, so
     * tmpContacts keeps its order and comes first. Example: [a,b] merged with [b,c] gives [a,b,c].
     * A null contactses leaves tmpContacts unchanged.
     */
    protected void mergCommContact(List<Contacts> tmpContacts, List<Contacts> contactses) {
        List<Contacts> conts = new ArrayList<Contacts>();
        //对出于最常列表中的积极联系人和收藏的联系人进行合并处理
        if (contactses != null)
            for (Contacts cont : contactses) {
                boolean found = false;
                for (Contacts contact : tmpContacts) {
                    if (cont.getId().equals(contact.getId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    conts.add(cont);
                }
            }
        tmpContacts.addAll(conts);
    }

    /**
     * Resolves the ids in order inside one transaction and skips ids with no row. A null list
     * gives null, an empty list gives an empty list, and repeated ids give repeated contacts.
     */
    public List<Contacts> getContactsListByIds(List<String> ids) {
        List<Contacts> contactsList;
        if (ids == null) {
            contactsList = null;
        } else {
            DataBase helper = new DataBase(mContext);
            SQLiteDatabase db = helper.getReadableDatabase();
            Contacts c;
            contactsList = new ArrayList<Contacts>();
            db.beginTransaction();
            for (String id : ids) {
                c = getContacts(id, db);
                if (c != null) {
                    contactsList.add(c);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return contactsList;
    }

    /**
     * Splits on either ';' or ','. For example, "a;b,c" gives [a,b,c], while "a;;b" gives
     * [a,"",b], and that empty id makes getContacts look up the row whose id is the empty string.
     * A blank input returns null.
     */
    public List<Contacts> getContactsListByIds(String ids) {
        List<Contacts> contactsList;
        if (StringUtil.isBlank(ids)) {
            contactsList = null;
        } else {
            String[] tmp = ids.split("[;,]");
            List<String> userIds = new ArrayList<String>();
            for (String id : tmp) {
                userIds.add(id);
            }
            contactsList = getContactsListByIds(userIds);
        }
        return contactsList;
    }

    /**
     * Returns the photoUrl of the first matching row, or null when the id has no row.
     */
    public String getUserImageUrl(String id) {
        DataBase dataBase = new DataBase(mContext);
        SQLiteDatabase database = dataBase.getReadableDatabase();
        String sqlString = "select " + "photoUrl"
                + " from " + "contact_table" + " where "
                + "id" + "=?";
        Cursor cursor = database.rawQuery(sqlString, new String[]{id});
        String url = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            url = cursor.getString(cursor
                    .getColumnIndex("photoUrl"));
        }
        cursor.close();
        return url;
    }

    /**
     * Returns null for a blank id, an empty string when the id has no row, and otherwise the name
     * column.
     */
    public String getNameById(String userId) {
        String name;
        if (StringUtil.isBlank(userId)) {
            name = null;
        } else {
            name = new String();
            DataBase helper = new DataBase(mContext);
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "select * from " + "contact_table" + " where "
                                    + "id"
                                    + "=?", new String[]{userId});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Null-safe wrapper that feeds the contact's dept and job to the string overload.
     */
    public static CharSequence getJobStr(Contacts cont) {
        CharSequence charSequence;
        if (cont == null) {
            charSequence = null;
        } else {
            String dept = cont.getDept();
            String job = cont.getJob();
            charSequence = getJobStr(dept, job);
        }
        return charSequence;
    }

    /**
     * Splits dept on '=', ',' or '-' and keeps the odd-indexed, non-blank parts in reverse order,
     * each followed by a space, then appends job. Example: dept "ou=Sales,ou=East" with job
     * "Manager" splits into [ou,Sales,ou,East]; indexes 3 and 1 give "East Sales Manager". If
     * either argument is null, the result is null.
     */
    public static CharSequence getJobStr(String dept, String job) {
        String str;
        if (dept != null && job != null) {
            String reg = "[=,-]";
            String[] depts = dept.split(reg);
            StringBuilder sb = new StringBuilder();
            for (int i = depts.length - 1; i >= 0; i--) {
                if (i % 2 == 1 && StringUtil.isNotBlank(depts[i])) {
                    sb.append(depts[i].trim()).append(" ");
                }
            }
            sb.append(job);
            str = sb.toString();
        } else {
            str = null;
        }
        return str;
    }

    /**
     * Reads every imported personal contact and logs each name as it is mapped.
     */
    public List<Contacts> getPersonalContactsList() {
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        List<Contacts> contactsList = new ArrayList<Contacts>();
        Cursor cursor = db.query("personal_contact_table",
                new String[]{"*"}, null, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Contacts contacts = (Contacts) ContentValueUtil.mapperData(
                        Contacts.class, cursor);
                Util.print(contacts.getName());
                contactsList.add(contacts);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return contactsList;
    }

    /**
     * Inserts, in one transaction, each contact that has no row yet with the same name and mobile
     * number. Earlier inserts in the same transaction are visible to the check, so duplicates
     * within the list are also skipped.
     */
    public void savePerContacts(List<Contacts> contacts) {
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();
        ContentValues cv = new ContentValues();
        for (Contacts personalContacts : contacts) {
            if (!isPersoanlImported(db, personalContacts)) {
                cv = ContentValueUtil.getDataValues(personalContacts);
                db.insert("personal_contact_table", null, cv);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 判断该手机联系人是否已经导入
     *
     * @param personalContacts
     * @return
     */
    private boolean isPersoanlImported(SQLiteDatabase db,
                                       Contacts personalContacts) {
        // A contact counts as imported when any personal row has an equal name and mobileNumber.
        boolean isImport;
        Cursor cursor = db.query(
                "personal_contact_table",
                new String[]{"*"},
                "name" + " = ? and "
                        + "mobileNumber" + " = ?",
                new String[]{
                        StringUtil.null2blank(personalContacts.getName()),
                        StringUtil.null2blank(personalContacts
                                .getMobileNumber())}, null, null, null);
        if (cursor.getCount() > 0) {
            isImport = true;
        } else {
            isImport = false;
        }
        cursor.close();
        return isImport;
    }

    /**
     * Maps semicolon-separated ids to names joined by "; ". The trailing separator is cut by
     * dropping the last two characters, so ids resolving to n1 and n2 give "n1; n2".
     */
    public String getNamesByIds(String receivers) {
        String names;
        if (StringUtil.isBlank(receivers)) {
            names = null;
        } else {
            StringBuffer sb = new StringBuffer();
            String[] ids = receivers.split(";");
            for (String id : ids) {
                sb.append(getNameById(id));
                sb.append("; ");
            }
            names = sb.toString().substring(0, sb.length() - 2);
        }
        return names;
    }

    /**
     * Same as getNamesByIds, but it splits on commas and joins with ",", so only one trailing
     * character is removed.
     */
    public String getNameByIds(String receivers) {
        String names;
        if (StringUtil.isBlank(receivers)) {
            names = null;
        } else {
            StringBuffer sb = new StringBuffer();
            String[] ids = receivers.split(",");
            for (String id : ids) {
                sb.append(getNameById(id));
                sb.append(",");
            }
            names = sb.toString().substring(0, sb.length() - 1);
        }
        return names;
    }

    /**
     * Removes only the rows of the personal table that match the contact's personalId.
     */
    public void deletePersonalContact(Contacts delete) {
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        db.delete("personal_contact_table",
                "personalId = ?", new String[]{delete.getPersonalId()});
    }

    /**
     * Sets the focus column of the contact with the given id; an unknown id changes no row.
     */
    public void updateFocus(String isFocus, String id) {
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        String sql = "update " + "contact_table" + " set "
                + "focus" + "=?" + " where "
                + "id" + "=?";
        db.execSQL(sql, new Object[]{isFocus, id});

    }

    /**
     * Case of a substring match: the key is wrapped in '%' and tested against six columns of type
     * "1" rows only. Any '%' or '_' inside the key also acts as a LIKE wildcard.
     */
    public List<Contacts> searchContacts(String key) {
        List<Contacts> contacts = new ArrayList<Contacts>();
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        String percent = "%";
        String[] keyStrings = new String[6];
        for (int i = 0; i < keyStrings.length; i++) {
            keyStrings[i] = percent + key + percent;
        }
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from "
                            + "contact_table"
                            + " where type=\"1\" "
                            + "and ( id like ? or name like ? or ipPhone like ? or mobileNumber like ? or email like ? or job like ?)",
                    keyStrings);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Contacts contact = (Contacts) ContentValueUtil.mapperData(
                            Contacts.class, cursor);
                    contacts.add(contact);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Applies the same filter as searchContacts, with SQLite's "limit offset,count". currPage is
     * inserted as a row offset, not a page number: currPage 20 returns matches 21 to 30.
     */
    public List<Contacts> searchContactsOnPage(String key, int currPage) {
        List<Contacts> contacts = new ArrayList<Contacts>();
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        String percent = "%";
        String[] keyStrings = new String[6];
        for (int i = 0; i < keyStrings.length; i++) {
            keyStrings[i] = percent + key + percent;
        }
        String sql = "select * from " + "contact_table"
                + " where type=\"1\" "
                + "and ( id like ? or name like ? or ipPhone like ? or mobileNumber like ? or email like ? or job like ?) limit " + currPage + ",10";
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, keyStrings);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Contacts contact = (Contacts) ContentValueUtil.mapperData(
                            Contacts.class, cursor);
                    contacts.add(contact);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return contacts;
    }

    public void updateFavorite(Contacts temp) {
    }

    /**
     * execSQL binds a Boolean as 1 or 0, which matches the favorite=1 checks in isFavorite and
     * getFavoriteFromContacts. A blank userId does nothing.
     */
    public void updateFavorite(boolean isFavorite, String userId) {
        if (StringUtil.isNotBlank(userId)) {
            SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
            String sql = "update " + "contact_table" + " set "
                    + "favorite" + "=? where "
                    + "id" + "=?";
            db.execSQL(sql, new Object[]{isFavorite, userId});
        }
    }

    /**
     * A blank id, or an id with no row, gives false; otherwise the result is true only when the
     * favorite column equals 1.
     */
    public boolean isFavorite(String id) {
        boolean isFavorite;
        if (StringUtil.isBlank(id)) {
            isFavorite = false;
        } else {
            int temp = 0;
            DataBase helper = new DataBase(mContext);
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db != null) {
                Cursor cursor = db
                        .query("contact_table", new String[]{"*"},
                                "id"
                                        + " = ?", new String[]{id}, null, null,
                                null);
                if (cursor.getCount() == 0) {
                    isFavorite = false;
                } else {
                    cursor.moveToFirst();
                    temp = cursor.getInt(cursor
                            .getColumnIndex("favorite"));
                    cursor.close();
                    isFavorite = temp == 1;
                }
            } else {
                isFavorite = false;
            }
        }
        return isFavorite;
    }

    /**
     * Reads every contact row flagged favorite=1; the result is empty, not null, when none are
     * flagged.
     */
    private List<Contacts> getFavoriteFromContacts() {
        List<Contacts> contacts = new ArrayList<Contacts>();
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from " + "contact_table"
                    + " where " + "favorite" + "=1", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Contacts contact = (Contacts) ContentValueUtil.mapperData(
                            Contacts.class, cursor);
                    contacts.add(contact);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Rebuilds the message-based ranking on every call, which costs two grouped queries plus one
     * lookup per id, and then checks whether contactId is among the results.
     */
    public boolean isMsgFavorite(String contactId) {
        boolean isFavorite = false;
        if (contactId != null) {
            List<Contacts> favoriteCommon = getCommenContacts(MAX_FAVORITE_COUNT);
            for (Contacts conts : favoriteCommon) {
                if (contactId.equals(conts.getId())) {
                    isFavorite = true;
                    break;
                }
            }
        }
        return isFavorite;
    }

    /**
     * Stores the listener, then runs download, unzip and import on a new thread. The completion
     * post follows the try block, so the listener is called whether or not the import succeeded.
     */
    public void updateContacts(final String token, final String langString,
                               ContactsUpdated mContactsUpdated) {
        this.mContactsUpdated = mContactsUpdated;
        // 开启新的线程来处理联系人的更新
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // 每获取一个文件，就更新保存到本地数据库
                final List<String> contactValues = new ArrayList<String>();
                try {
                    String filePathName = HttpRequest.downFile(
                            PrefName.getServerUrl(), token, langString);
                    // 解压文件的时候，解压到指定的文件夹内，便于文件的操作，插入数据库
                    File preFile = new File(FileUtil.getCacheFilePath()
                            + "/contact/");
                    // 删除本地的文件夹
                    FileUtil.deleteDir(preFile);
                    // The cache folder was wiped before unzipping, so files from an earlier
                    // download cannot be imported again.
                    File file = new File(filePathName);
                    ZipUtils.upZipFile(file, preFile.getPath());
                    // 读取每个文件，只有第一个文件保存前清空联系人表
                    File[] files = preFile.listFiles();
                    // Only the first file's batch clears contact_table, and later files append.
                    // Each file commits in its own transaction, so a failure in a later file
                    // leaves the earlier files committed. listFiles gives no defined order, so
                    // which file triggers the clear is not fixed.
                    boolean isdelet = true;
                    for (File fileTmp : files) {
                        // If getFromAssets returns null, the loop in saveDatas throws inside its
                        // try; the batch rolls back, which for the first file also undoes the
                        // clear.
                        saveDatas(getFromAssets(fileTmp), isdelet);
                        isdelet = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long endTime = System.currentTimeMillis();
                Util.print("runing time:" + (endTime - startTime));
                Util.print("runing time object:  " + contactValues.size());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 通知更新结束
                        saveFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * 读取文件，将每一行转换为插入联系人表的语句
     *
     * @param file
     * @return lines
     */
    public List<String> getFromAssets(File file) {
        // Turns each line of one extracted file into a complete INSERT statement. A file whose
        // name contains "department" yields a type '0' row for every line. Any other file yields
        // type '1' rows only for lines with at least 12 fields whose twelfth field is "0". Any
        // read or parse error makes the whole file return null.
        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(fis, "utf8");
            BufferedReader bufReader = new BufferedReader(inputreader);
            String line;
            String[] strs;
            boolean isdepartment = false;
            if (file.getName().contains("department")) {
                isdepartment = true;
            }
            List<String> contactValues = new ArrayList<String>();
            // Read through the file a line at a time
            while ((line = bufReader.readLine()) != null) {
                // 以';'分隔的字符串转成字符串数组
                strs = line.split(";", -1);
                String sqlStr;
                if (isdepartment) {// for 部门
                    // Department fields: 0 is the id, 1 is the name and 2 is the parent id. With
                    // only two fields the parent is empty, which makes the row top-level. A line
                    // with one field, such as a blank line, makes strs[1] throw, and the outer
                    // catch then returns null for the whole file.
                    if (strs.length > 2) {
                        sqlStr = "insert into contact_table" + "(id, pId, ipPhone, mobileNumber, email, name, job, dept, photoUrl, type, selected, homePhone, focus, childCount, adType) "
                                + "values ('" + escapeSql(strs[0]) + "','" + escapeSql(strs[2]) + "'," + "'','','','"
                                + escapeSql(strs[1]) + "','','','','0'," + "'0','','0','0','1')";
                    } else {
                        sqlStr = "insert into contact_table"
                                + "(id, pId, ipPhone, mobileNumber, email, name, job, dept, photoUrl, type, selected, homePhone, focus, childCount, adType) "
                                + "values ('" + escapeSql(strs[0]) + "','',"
                                + "'','','','" + escapeSql(strs[1]) + "','','','','0',"
                                + "'0','','0','0','1')";
                    }
                    contactValues.add(sqlStr);
                } else {//for 个人
                    // Person fields: 0 id, 1 name, 2 photoUrl, 3 ipPhone, 4 mobileNumber, 5
                    // homePhone, 6 email and 7 job. Field 8 fills both pId and dept. Lines that
                    // fail the check are skipped without any message.
                    if (strs.length >= 12 && "0".equals(strs[11])) {// 在文件中是个人
                        sqlStr = "insert into contact_table"
                                + "(id,pId,ipPhone,mobileNumber,email,name,job,dept,photoUrl, type, selected, homePhone, focus, childCount, adType)"
                                + " values ('" + escapeSql(strs[0]) + "','" + escapeSql(strs[8])
                                + "','" + escapeSql(strs[3]) + "','" + escapeSql(strs[4]) + "','"
                                + escapeSql(strs[6]) + "','" + escapeSql(strs[1]) + "','" + escapeSql(strs[7])
                                + "','" + escapeSql(strs[8]) + "','" + escapeSql(strs[2])
                                + "','1','0','" + escapeSql(strs[5]) + "','0','0','1')";
                        contactValues.add(sqlStr);
                    }
                }
            }
            return contactValues;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 转义单引号，避免拼接的 SQL 语句被文件内容破坏
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its quoted SQL literal, so O'Neil
        // becomes O''Neil. Fields from split are never null, so getFromAssets always passes a
        // string here.
        return value.replace("'", "''");
    }

    /**
     * Runs one batch of raw statements in a single transaction, clearing contact_table first when
     * isdelet is true. If any statement fails, the error is logged and the whole batch rolls back,
     * the clear included.
     */
    @SuppressWarnings("finally")
    public void saveDatas(List<String> list, boolean isdelet) {
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        try {
            db.beginTransaction();
            if (isdelet) {
                this.clearContacts(db);
            }
            for (String values : list) {
                db.execSQL(values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Util.print(e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param pid 查询联系人的子节点数 若是pid不为空，则查pId以pid结尾的联系人数 若是pid为空，则查 联系人总数
     * @return 联系人子节点数，查询出错时返回 -1
     */
    public int queryDatas(String pid) {
        // Counts type '1' rows whose pId matches LIKE '%'+pid. There is no trailing wildcard, so
        // this selects pIds ending in pid: with pid "12", a pId of "312" also counts. A blank pid
        // counts all type '1' rows.
        int childcount = 0;
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        Cursor cursor = null;
        try {
            if (StringUtil.isNotBlank(pid)) {
                String percentSign = "%";
                String sql = "select count(*) as "
                        + "idCount" + " from "
                        + "contact_table" + " where "
                        + "type" + "='1' "
                        + " and " + " " + "pId"
                        + " like ?";
                cursor = db.rawQuery(sql, new String[]{percentSign + pid});
            } else {
                String sql = "select count(*) as "
                        + "idCount"
                        + " from " + "contact_table"
                        + " where " + "type"
                        + "='1'";
                cursor = db.rawQuery(sql, null);
            }
            childcount = 0;
            // count(*) always returns exactly one row, so the value is read from column 0 of that
            // row.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                childcount = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            childcount = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return childcount;
    }

    /**
     * Overwrites photoUrl for the contact with the given id; an unknown id changes no row.
     */
    public void updateWebUrl(String imageurl, String id) {
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        String sql = "update " + "contact_table" + " set "
                + "photoUrl" + "=?" + " where "
                + "id" + "=?";
        db.execSQL(sql, new Object[]{imageurl, id});
    }

    /**
     * Empties the personal contact table completely.
     */
    public void deletePersonalContact() {
        DataBase helper = new DataBase(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        db.execSQL("delete from " + "personal_contact_table");
    }

    /**
     * 获得最近联系过的联系人
     *
     * @return
     */
    public List<Map<String, String>> getRecentlyContacts() {
        // Groups the current user's type 10 messages by groupId, leaving out the user's own id.
        // Each groupId that exists as a contact id becomes a map with userId, userName, icon and
        // an empty group entry. No time ordering is applied, and an exception leaves the list as
        // far as it was built.
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        List<Map<String, String>> recentContacts = new ArrayList<Map<String, String>>();
        Cursor cursor = null;
        String sql = "Select " + "senderName" + ","
                + "groupId"
                + " From "
                + "message_table"
                + " where "
                + " type=10 and "
                // 除去自己
                + " groupId"
                + "<>? and "
                + "ownerId"
                + "=?"
                + " group by " + "groupId";
        try {
            cursor = db.rawQuery(sql, new String[]{currentUserId,
                    currentUserId});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // 这里的数据库查询已经将userId去重
                while (!cursor.isAfterLast()) {
                    Map<String, String> tempMap = new HashMap<String, String>();
                    String userId = cursor
                            .getString(cursor
                                    .getColumnIndex("groupId"));
                    // Opens a separate readable helper for each row; a groupId with no contact row
                    // is skipped.
                    Contacts contact = getContacts(userId);
                    // 如果是个人聊天，groupId是Contact的id
                    // An id without a contact_table row is skipped.
                    if (contact != null) {
                        tempMap.put("userId", userId);
                        tempMap.put("userName", contact.getName());
                        tempMap.put("icon", contact.getPhotoUrl());
                        tempMap.put("group", "");
                        recentContacts.add(tempMap);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return recentContacts;
    }

    /**
     * 返回有效的号码数组
     *
     * @param contact
     * @return
     */
    public static String[] getValidNumbers(Contacts contact) {
        // Collects the numbers in the order mobile, home, IP phone, the same order
        // getValidNumberTypes uses for codes 1, 2 and 0, so the two arrays line up by index.
        // Example: a contact with only mobile and IP phone gives [mobile, ip] and [1, 0].
        List<String> numbers = new ArrayList<String>();
        if (StringUtil.isNotBlank(contact.getMobileNumber())) {
            numbers.add(contact.getMobileNumber());
        }
        if (StringUtil.isNotBlank(contact.getHomePhone())) {
            numbers.add(contact.getHomePhone());
        }
        if (StringUtil.isNotBlank(contact.getIpPhone())) {
            numbers.add(contact.getIpPhone());
        }
        return numbers.toArray(new String[0]);
    }

    /**
     * Type codes are 1 for mobile, 2 for home and 0 for IP phone, as read back by getNumberByType.
     */
    public static Integer[] getValidNumberTypes(Contacts contacts) {
        List<Integer> numberTypes = new ArrayList<Integer>();

        if (StringUtil.isNotBlank(contacts.getMobileNumber())) {
            numberTypes.add(1);
        }

        if (StringUtil.isNotBlank(contacts.getHomePhone())) {
            numberTypes.add(2);
        }

        if (StringUtil.isNotBlank(contacts.getIpPhone())) {
            numberTypes.add(0);
        }

        return numberTypes.toArray(new Integer[0]);
    }

    /**
     * Any code other than 0, 1 or 2 falls back to the mobile number.
     */
    public static String getNumberByType(Contacts contacts, int numberType) {
        String number;
        switch (numberType) {
            case 1:
                number = contacts.getMobileNumber();
                break;
            case 2:
                number = contacts.getHomePhone();
                break;
            case 0:
                number = contacts.getIpPhone();
                break;
            default:
                number = contacts.getMobileNumber();
                break;
        }
        return number;
    }

    /**
     * If the requested type has no number, picks the first of mobile, home and IP phone that has
     * one; if none do, the requested type is returned unchanged. Example: type 2 with blank home
     * and mobile but an IP phone set gives 0.
     */
    @SuppressWarnings("UnusedAssignment")
    public static int checkNumberType(Contacts contacts, int numberType) {
        if (!isValidNumbertype(contacts, numberType)) {
            if (isValidNumbertype(contacts, 1)) {
                numberType = 1;
            } else if (isValidNumbertype(contacts, 2)) {
                numberType = 2;
            } else if (isValidNumbertype(contacts, 0)) {
                numberType = 0;
            }
        }
        return numberType;
    }

    private static boolean isValidNumbertype(Contacts contacts, int numberType) {
        String number = getNumberByType(contacts, numberType);
        return (!StringUtil.isBlank(number));
    }

    /**
     * True when any of the mobile, home or IP phone numbers is non-blank.
     */
    public static boolean hasNumber(Contacts contacts) {
        Integer[] valid = getValidNumberTypes(contacts);
        return valid.length != 0;
    }

    /**
     * Hold one pending network lookup between getContactsByNet and the bigContactsUpdate callback;
     * a second lookup started before the first finishes overwrites them.
     */
    private ChildNodesByNet childNodesByNet;
    private String contactId;
    private Node node;

    /**
     * Serves the children from the table when there are any and calls back right away. Otherwise
     * it remembers the node and its id and starts a network fetch from node.getHome(); the
     * callback then fires later, from bigContactsUpdate.
     */
    public void getChildNodesById(Node node, ChildNodesByNet childNodesByNet) {
        this.node = node;
        String id = node.getId();
        String startId = node.getHome();
        Util.print("get contact node by pid: " + id);
        List<Contacts> contactsList = getContactsListByPId(id);
        if (contactsList == null) {
            contactId = id;
            getContactsByNet(startId, childNodesByNet);
        } else {
            List<Node> nodes = new ArrayList<Node>();
            for (Contacts contacts : contactsList) {
                Node n = contactToNode(contacts);
                nodes.add(n);
            }
            childNodesByNet.getNodeLists(nodes, node);
        }
    }

    /**
     * Stores the callback, starts BigContactDataUpdate with the saved token and a fixed "zh_CN"
     * locale, then shows the progress dialog.
     */
    public void getContactsByNet(String startId, ChildNodesByNet childNodesByNet) {
        BigContactDataUpdate bigContactDataUpdate = new BigContactDataUpdate(
                mContext);
        this.childNodesByNet = childNodesByNet;
        bigContactDataUpdate.updateBigContacts(PrefName.getToken(), "zh_CN", startId, bigContactsUpdate);
        showProgBar(mContext.getString(R.string.ptrwork_moment_load));
    }

    /**
     * On success, re-reads the children of the remembered contactId from the table and passes
     * them, with the remembered node, to the callback; the list is null if the download added no
     * children. On failure only the dialog is hidden and the callback is not called.
     */
    private BigContactDataUpdate.BigContactsUpdate bigContactsUpdate = new BigContactDataUpdate.BigContactsUpdate() {

        @Override
        public void updated() {
            List<Node> nodes = getChildNodesById(contactId);
            childNodesByNet.getNodeLists(nodes, node);
            hideProgBar();
        }

        @Override
        public void failure() {
            hideProgBar();
        }
    };


    /**
     * Notified once per updateContacts run after the import finishes or fails.
     */
    public interface ContactsUpdated {
        void updated();
    }

    /**
     * Receives the child nodes found for a parent together with that parent node.
     */
    public interface ChildNodesByNet {
        void getNodeLists(List<Node> nodes, Node node);
    }

    /**
     * Reuses the single dialog and replaces its title on each call.
     */
    protected void showProgBar(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setTitle(message);
        progressDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so extra calls have no effect.
     */
    protected void hideProgBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
