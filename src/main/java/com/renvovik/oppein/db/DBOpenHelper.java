/*
 * Creates and upgrades the single local SQLite file shared by the chat and OP contact DAOs, which
 * both obtain it through getInstance. The file lives under the database directory given by Path,
 * and the schema version is fixed here. onUpgrade drops all four tables and runs onCreate again,
 * so any version bump erases stored data.
 */
package com.renvovik.oppein.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvovik.core.utils.Path;

import java.io.File;

/**
 * 创建一个db
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which empties every
	 * table.
	 */
	private static final int VERSION = 2;
	//建立一个表 名字 一些列表
	private static final String SQL_CREATE_USERNAME_TABLE = "CREATE TABLE " + ChatUserDao.TABLE_NAME + " " +
			"("+ChatUserDao.COLUMN_USERID+ " TEXT PRIMARY KEY " + ", "
		+ ChatUserDao.COLUMN_USERNAME + " TEXT" + ", "
		+ ChatUserDao.COLUMN_USERFEEL + " TEXT" + " , "
		+ ChatUserDao.COLUMN_UNREADMSGCOUNT + " TEXT" + " , "
		+ ChatUserDao.COLUMN_MAIL + " TEXT" + " , "
		+ ChatUserDao.COLUMN_IMGPATH + " TEXT" + " , "
		+ ChatUserDao.COLUMN_HEADER + " TEXT" + " , "
		+ ChatUserDao.COLUMN_GROUPID + " TEXT" + " , "
		+ ChatUserDao.COLUMN_EID + " TEXT" + " , "
		+ ChatUserDao.COLUMN_CHATTIME + " TEXT" + " , "
		+ ChatUserDao.COLUMN_NAME_NICK + " TEXT " + ");";
	 private static final String SQL_DROP_USERNAME_TABLE = " drop table if exists " +
			 ChatUserDao.TABLE_NAME;
	
	private static final String SQL_CREATE_INIVTE_MESSAGE_TABLE = "CREATE TABLE invite_msgs_tb "
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "username TEXT, "
			+ "groupid TEXT, "
			+ "groupname TEXT, "
			+ "reason TEXT, "
			+ "status INTEGER, "
			+ "isInviteFromMe INTEGER, "
			+ "time TEXT); ";
	private static final String SQL_DROP_INIVTE_MESSAGE_TABLE = "DROP TABLE IF EXISTS invite_msgs_tb";

	/**
	 * This table has no primary key, so each insert adds a row even when emp_id or login_name
	 * repeats.
	 */
	private static final String SQL_CREATE_OPPINUSER_TABLE = "CREATE TABLE "
			+ OppinUserDao.TABLE_NAME
			+ " (" + OppinUserDao.EMP_ID + " TEXT , "
		+ OppinUserDao.EMP_NAME + " TEXT , "
		+ OppinUserDao.POST_CODE + " TEXT , "
		+ OppinUserDao.POST_NAME + " TEXT , "
		+ OppinUserDao.GROUP_NAME + " TEXT , "
		+ OppinUserDao.LOGIN_NAME + " TEXT , "
		+ OppinUserDao.HEAD_URL + " TEXT , "
		+ OppinUserDao.SUPER_CODE + " TEXT); ";
	private static final String SQL_DROP_OPPINUSER_TABLE = "DROP TABLE IF EXISTS "
		+ OppinUserDao.TABLE_NAME;

	private static final String  SQL_DROP_PRODUCT_TABLE = " drop table if exists opproduct_tb";
	/**
	 * Only this statement uses IF NOT EXISTS; the other CREATE statements would fail on an
	 * existing table, and onUpgrade drops every table before calling onCreate.
	 */
	private static final String  SQL_CREATE_PRODUCT_TABLE =
			"CREATE TABLE IF NOT EXISTS opproduct_tb('categoryId' TEXT, " +
					"'item' BLOB,'parentId' TEXT,'level' TEXT)";

	private static DBOpenHelper instance;

	/**
	 * The first context given fixes the file path; later calls return the same helper whatever
	 * context they pass.
	 */
	public static DBOpenHelper getInstance(Context ctx){
		if(instance == null){
			instance = new DBOpenHelper(ctx, getDB_NAME(ctx), null, VERSION);
		}
		return instance;
	}
	private DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	private DBOpenHelper(Context context) throws Exception {
		super(context, getDB_NAME(context), null, VERSION);
	}

	public static String getDB_NAME(Context context){
		// Builds a full path rather than a bare name, so SQLiteOpenHelper opens the file at that
		// location instead of the app's default database folder.
		return Path.getInstance(context, "oppein").getDatabasePath() + File.separator +
				"oppein.db";
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建表的sql 执行
		db.execSQL(SQL_CREATE_USERNAME_TABLE);
		db.execSQL(SQL_CREATE_INIVTE_MESSAGE_TABLE);
		db.execSQL(SQL_CREATE_OPPINUSER_TABLE);
		db.execSQL(SQL_CREATE_PRODUCT_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除所有表后重建
		db.execSQL(SQL_DROP_USERNAME_TABLE);
		db.execSQL(SQL_DROP_INIVTE_MESSAGE_TABLE);
		db.execSQL(SQL_DROP_OPPINUSER_TABLE);
		db.execSQL(SQL_DROP_PRODUCT_TABLE);
		// Recreates all four tables empty; the old and new version numbers are not consulted.
		onCreate(db);
	}

}
