/*
 * Wraps one SQLite database for the app. It builds the contact and attention tables on first open
 * and adds the attention tables when upgrading from version 1. Every query and update goes through
 * getWritableDatabase, which opens the database once and caches the handle in a static field. Raw
 * SQL, builder queries, batched transactions and row counts go straight to that handle. findAll
 * and findByObject map cursor columns onto objects by matching field names to setters through
 * reflection.
 */
package com.zallevan.offcieautomation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DataBase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "WSOH";
	public static final int DATABASE_VERSION = 2;

	public static final String CONTECT_TABLE = "contact_table";
	public static final String PERSONAL_CONTECT_TABLE = "personal_contact_table";
	public static final String WIFI_INTERFACE_TABLE = "wifi_interface_table";
	public static final String MESSAGE_TABLE = "message_content_table";
	public static final String MESSAGE_VIEW = "message_table";
	public static final String GROUP_TABLE = "group_table";
	public static final String CALENDAR_TALBE = "calendar_table";
	public static final String MESSAGE_STATUS_TALBE = "message_status_table";
	private Context context;
	/**
	 * Shared by every instance: once the first getWritableDatabase call sets it, all callers get
	 * it back, and nothing here closes it.
	 */
	private static SQLiteDatabase db = null;

	public DataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// Opens the WSOH database at version 2 whatever name and version are passed; only the
		// context and factory are forwarded.
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String contactStringTable = "create table " + CONTECT_TABLE
				+ "(id TEXT, pId TEXT, ipPhone TEXT, mobileNumber TEXT, email TEXT, name TEXT, job "
				+ "TEXT, dept TEXT, photoUrl TEXT, type TEXT, selected INT," +
						" homePhone TEXT, focus TEXT, childCount INT, adType INT)";
		db.execSQL(contactStringTable);
		// These three attention tables are the same ones onUpgrade adds, so fresh installs and
		// upgraded ones end with the same schema.
		String createSql = "create table if not exists attention_table(id integer primary key autoincrement, userid varchar(60), username varchar(60))";
		db.execSQL(createSql);
		String contactCreateSql = "create table if not exists attention_contact_table(id integer primary key autoincrement, contactid varchar(60), contactname varchar(60), userid varchar(60))";
		db.execSQL(contactCreateSql);
		String groupCreateSql = "create table if not exists attention_group_table(id integer primary key autoincrement, groupid varchar(100), groupname varchar(100), userid varchar(60))";
		db.execSQL(groupCreateSql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for any upgrade that crosses from version 1 or below to 2 or above. "if not exists"
		// makes it do nothing for tables already present, and the contact table is left alone.
		if(oldVersion<=1&&newVersion>=2){
			String createSql = "create table if not exists attention_table(id integer primary key autoincrement, userid varchar(60), username varchar(60))";
			db.execSQL(createSql);
			String contactCreateSql = "create table if not exists attention_contact_table(id integer primary key autoincrement, contactid varchar(60), contactname varchar(60), userid varchar(60))";
			db.execSQL(contactCreateSql);
			String groupCreateSql = "create table if not exists attention_group_table(id integer primary key autoincrement, groupid varchar(100), groupname varchar(100), userid varchar(60))";
			db.execSQL(groupCreateSql);
		}

	}

	public boolean onCreate() {
		// Databases are not created until they are first opened
		getWritableDatabase();
		// Returns true once the open has run, which calls onCreate or onUpgrade if needed.
		return true;
	}

	public void execSQL(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] objects) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, objects);
	}

	public Cursor rawQuery(String sql, String[] strings) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, strings);
		return cursor;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(table, null, values);
	}

	public Cursor query(String table, String[] projection, String selection,
			String[] selectionArgs, String groupBy, String having,
			String sortOrder) {
		SQLiteDatabase db = getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The builder queries the single named table, and no limit is set.
		qb.setTables(table);
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, groupBy,
				having, sortOrder);
		return cursor;
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		// Returns the number of rows changed, or -1 when an SQLException is thrown; the exception
		// is printed, not raised.
		try {
			SQLiteDatabase db = getWritableDatabase();
			return db.update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(table, whereClause, whereArgs);
	}

	/**
	 * sql，参数
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor queryObject(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		cursor = db.rawQuery(sql, selectionArgs);
		return cursor;
	}

	/**
	 * sql，参数
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public boolean execObject(String sql, Object[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// Returns false if the statement throws SQLException and true otherwise.
		try {
			db.execSQL(sql, selectionArgs);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * sql，参数 批量sql运行
	 * 
	 * @param sqls
	 */
	public void execTransaction(ArrayList<HashMap<String, String[]>> sqls) {
		SQLiteDatabase db = getWritableDatabase();
		// All statements in all maps share one transaction. If any throws,
		// setTransactionSuccessful is skipped, endTransaction rolls every one back, and the
		// exception reaches the caller.
		db.beginTransaction();
		try {
			for (HashMap<String, String[]> map : sqls) {
				Set<String> set = map.keySet();
				// Statements inside one map run in HashMap key order, not insertion order. The
				// list order is kept, so callers who need an order can put one statement in each
				// map.
				for (String sql : set) {
					String[] selectionArgs = map.get(sql);
					db.execSQL(sql, selectionArgs);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * sql，参数 获取行数
	 * 
	 * @param sql
	 *            String[] selectionArgs
	 * @return
	 */
	public long getCount(String sql, String[] selectionArgs) {

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		cursor = db.rawQuery(sql, selectionArgs);
		try {
			// Reads the first column of the first row, so a query like "select count(*) from t"
			// yields its count. A result with no rows gives 0, and the cursor is closed on both
			// paths.
			if (!cursor.moveToFirst()) {
				return 0;
			}
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 删除表，如果存在
	 * 
	 * @param tableName
	 */
	private void dropTable(String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS " + tableName;
		// A failed drop is printed and ignored.
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询一个表所有的数据
	 * 
	 * @param classIns
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public List findAll(Class classIns, String sql, String[] selectionArgs) {
		Object object;
		List list = new ArrayList();

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			try {
				// Builds one new object per row. For a field named userName, the setter
				// setUserName taking the field's type is called, but only when the cursor has a
				// column of that exact name.
				while (cursor.moveToNext()) {
					object = classIns.newInstance();
					// Only fields declared on the class itself are mapped; inherited fields are
					// skipped.
					Field[] fields = classIns.getDeclaredFields();
					for (Field field : fields) {
						String name = field.getName();
						if (!name.equals("serialVersionUID")) {
							if (cursor.getColumnIndex(name) != -1) {
								Method method = classIns.getDeclaredMethod(
										"set" + name.substring(0, 1).toUpperCase()
												+ name.substring(1), field.getType());
								// Types are matched by Class.toString. int and Integer use getInt,
								// String uses getString, any array uses getBlob, and Long uses
								// getLong. Other types, including primitive long and boolean, keep
								// their defaults.
								if (field.getType().toString().equals("int")
										|| field.getType().toString()
												.endsWith("Integer")) {
									method.invoke(object, cursor.getInt(cursor
											.getColumnIndex(name)));
								} else if (field.getType().toString()
										.endsWith("String")) {
									method.invoke(object, cursor
											.getString(cursor.getColumnIndex(name)));
								} else if (field.getType().isArray()) {
									method.invoke(object, cursor
											.getBlob(cursor.getColumnIndex(name)));
								} else if (field.getType().toString()
										.endsWith("Long")) {
									method.invoke(object, cursor
											.getLong(cursor.getColumnIndex(name)));
								}
							}
						}
					}
					list.add(object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 查询单条数据
	 * 
	 * @param classIns
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Object findByObject(Class classIns, String sql, String[] selectionArgs) {
		Object object = null;
		SQLiteDatabase db = getWritableDatabase();
		try {
			// If instantiation fails, object stays null, the first setter call throws, and null is
			// returned.
			object = classIns.newInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Cursor cursor = null;
		cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			try {
				// Every row is written into the same object, so the last row's values win. With no
				// rows, the fresh instance comes back untouched.
				while (cursor.moveToNext()) {
					Field[] fields = classIns.getDeclaredFields();
					for (Field field : fields) {
						String name = field.getName();
						if (!name.equals("serialVersionUID")
								&& cursor.getColumnIndex(name) != -1) {
							Method method = classIns.getDeclaredMethod("set"
									+ name.substring(0, 1).toUpperCase()
									+ name.substring(1), field.getType());
							// Only int, Integer and String fields are filled here.
							if (field.getType().toString().equals("int")
									|| field.getType().toString()
											.endsWith("Integer")) {
								method.invoke(object, cursor.getInt(cursor
										.getColumnIndex(name)));
							} else if (field.getType().toString()
									.endsWith("String")) {
								method.invoke(object, cursor.getString(cursor
										.getColumnIndex(name)));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return object;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Reads share the same cached writable handle.
		return getWritableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// The first call opens the database through SQLiteOpenHelper; later calls from any
		// instance reuse the cached handle.
		if (db == null) {
			db = super.getWritableDatabase();
		}
		return db;
	}

}
