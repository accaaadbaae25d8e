/*
 * Stores and reads the organisation contacts in opuser_tb through the shared DBOpenHelper, keeping
 * one open handle in the public db field that each method first obtains via getReadorWritDatabase.
 * The signed-in user is held as a row whose group name is the marker "myname", and the other rows
 * carry their group name. getContact reads the marker row and getContactList reads the rest.
 * saveContact clears the whole table before writing the marker row, so it must run before the
 * contact lists are saved or it erases them.
 */
package com.renvovik.oppein.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.renvovik.oppein.entity.OppeninUser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OppinUserDao {

	/**
	 * 本地OP联系人表的名字
	 */
	public static final String TABLE_NAME = "opuser_tb";
	/**
	 * 会员姓名
	 */
	public static final String EMP_NAME = "emp_name";
	/**
	 * 会员号
	 */
	public static final String EMP_ID = "emp_id";
	/**
	 * 职位代码
	 */
	public static final String POST_CODE = "post_code";
	/**
	 * 职位名称
	 */
	public static final String POST_NAME = "post_name";
	/**
	 * 分组
	 */
	public static final String GROUP_NAME = "group_name";
	/**
	 * 手机登陆号
	 */
	public static final String LOGIN_NAME = "login_name";
	/**
	 * 头像url
	 */
	public static final String HEAD_URL = "head_url";
	/**
	 * 上级号码
	 */
	public static final String SUPER_CODE = "super_code";
	/**
	 * Set on every getInstance call but used to build the instance only on the first, and again
	 * during corruption recovery.
	 */
	private static Context mContext;

	public SQLiteDatabase db;
	private DBOpenHelper dbHelper;

	/**
	 * The holder class is loaded on first access, so the instance is built lazily with the context
	 * of the first call.
	 */
	public static OppinUserDao getInstance(Context ctx){
		mContext = ctx;
		return SQLiteOPUser.instance;
	}

	private static class SQLiteOPUser{
		public static final OppinUserDao instance = new OppinUserDao(mContext);
	}

	/**
	 * 初始化OP表
	 * @param ctx
	 */
	private OppinUserDao(Context ctx){
		try {
			// The helper is the process-wide singleton, so this DAO works on the same file as
			// ChatUserDao.
			dbHelper = DBOpenHelper.getInstance(ctx);
		} catch (Exception e){
		File f = new File(dbHelper.getDatabaseName());
			if(f.exists()){
				f.delete();
			}
			try {
				dbHelper = DBOpenHelper.getInstance(ctx);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * An already open handle is reused whatever the flag. If the file is corrupt, it is deleted,
	 * which loses every local table, and opened once more in write mode; any other failure to open
	 * is thrown to the caller.
	 */
	public void getReadorWritDatabase(boolean isWrit){
		try {
			// The handle is checked for null and closed state, so one closed by saveContactMap is
			// reopened on the next call.
			if (db == null || !db.isOpen()) {
				if(isWrit){
					db = dbHelper.getWritableDatabase();
				} else {
					db = dbHelper.getReadableDatabase();
				}
			}
		}catch (SQLiteDatabaseCorruptException e){
			if(dbHelper != null){
				File f = new File(dbHelper.getDatabaseName());
				if(f.exists()){
					f.delete();
				}
				getInstance(mContext);
				db = dbHelper.getWritableDatabase();
			}
		}

	}

	/**
	 * Each map entry is one group: its key becomes the group_name of every user in its list. Rows
	 * are only appended, so saving the same map twice doubles them.
	 */
	public void saveContactMap(Map<String ,List<OppeninUser>>map) {
		getReadorWritDatabase(true);
		if(db.isOpen()){
			try {
				for (Map.Entry<String,List<OppeninUser>> entry : map.entrySet()) {
					String group_name = entry.getKey();
					List<OppeninUser> contactList = entry.getValue();
					saveContactList(group_name, contactList);
				}
			} catch (Exception e){
				// On any failure the shared handle is closed, rows already inserted stay, and the
				// next method call reopens the database.
				db.close();
				e.printStackTrace();
			}
		}
	}


	/**
	 * 保存OP人员到db
	 * @param contactList
	 */
	public void saveContactList(String groupname, List<OppeninUser> contactList){
		// When reached from saveContactMap the handle is already open and is reused, so each list
		// adds no extra open.
		getReadorWritDatabase(true);
		if(db.isOpen()){ // 将每个联系人的信息都加入到数据库中
			for(OppeninUser user : contactList){
				ContentValues values = new ContentValues();
				values.put(EMP_NAME, user.getEMP_NAME());
				values.put(EMP_ID, user.getEMP_ID());
				values.put(POST_CODE, user.getPOST_CODE());
				values.put(POST_NAME, user.getPOST_NAME());
				values.put(SUPER_CODE, user.getSUPER_CODE());
				values.put(LOGIN_NAME, user.getLOGIN_NAME());
				values.put(HEAD_URL, user.getHEAD_URL());
				// A null group leaves the column NULL, and such rows never satisfy the != test in
				// getContactList, so they are not returned.
				if(groupname != null)
					values.put(GROUP_NAME, groupname);
				db.insert(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 保存OP人员到db
	 * @param user
	 */
	public void saveContact(OppeninUser user){
		getReadorWritDatabase(true);
		if(db.isOpen()){
			// Deleting every row keeps a single marker row, but it also removes every group
			// contact saved earlier.
			db.delete(TABLE_NAME, null, null);
			ContentValues values = new ContentValues();
			values.put(EMP_NAME, user.getEMP_NAME());
			values.put(EMP_ID, user.getEMP_ID());
			values.put(LOGIN_NAME, user.getLOGIN_NAME());
			// This marker value is what getContact selects and getContactList excludes.
			values.put(GROUP_NAME, "myname");
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * 获取数据库中除自己外的所有OP联系人
	 * @return
	 */
	public Map<String, OppeninUser> getContactList() {
		getReadorWritDatabase(false);
		// Keyed by login name, as the app's map of users is.
		Map<String, OppeninUser> users = new HashMap<String, OppeninUser>();
		if(db.isOpen()){
			// 从联系人表中查询所有联系人
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + GROUP_NAME + " != ?",
					new String[] {"myname"});
			while (cursor.moveToNext()) {
				// 从查询游标中循环得到会员名
				String emp_name = cursor.getString(cursor.getColumnIndex(EMP_NAME));
				// 从查询游标中循环得到会员号
				String emp_id = cursor.getString(cursor.getColumnIndex(EMP_ID));
				// 从查询游标中循环得到职位代码
				String post_code = cursor.getString(cursor.getColumnIndex(POST_CODE));
				// 从查询游标中循环得到职位名称
				String post_name = cursor.getString(cursor.getColumnIndex(POST_NAME));
				// 从查询游标中循环得到上级号码
				String super_code = cursor.getString(cursor.getColumnIndex(SUPER_CODE));
				// 从查询游标中得到分组名称
				String gourp_name = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
				// 从查询游标中得到手机登陆号码
				String login_name = cursor.getString(cursor.getColumnIndex(LOGIN_NAME));
				// 从查询游标中得到头像url
				String head_url = cursor.getString(cursor.getColumnIndex(HEAD_URL));
				// 将返回的数据存入实例
				OppeninUser user = new OppeninUser();
				user.setEMP_NAME(emp_name);
				user.setEMP_ID(emp_id);
				user.setPOST_CODE(post_code);
				user.setPOST_NAME(post_name);
				user.setSUPER_CODE(super_code);
				user.setLOGIN_NAME(login_name);
				user.setHEAD_URL(head_url);
				// A repeated login name overwrites the earlier entry, so the last row read wins; a
				// null login name becomes the map's null key.
				users.put(login_name, user);
			}
			cursor.close();
		}
		return users;
	}
	/**
	 * 获得表单中是自己的数据
	 */
	public OppeninUser getContact(){
		getReadorWritDatabase(false);
		// Reads the marker row. Without one the returned user is empty, not null.
		OppeninUser user = new OppeninUser();
		if(db.isOpen()) {
			// 从联系人表中查询所有联系人
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + GROUP_NAME + " = ?",
					new String[] {"myname"});
			// If several marker rows exist, their fields overwrite each other and the last one
			// read is returned.
			while (cursor.moveToNext()) {
				// 从查询游标中循环得到会员名
				String emp_name = cursor.getString(cursor.getColumnIndex(EMP_NAME));
				// 从查询游标中循环得到会员号
				String emp_id = cursor.getString(cursor.getColumnIndex(EMP_ID));
				// 从查询游标中循环得到职位代码
				String post_code = cursor.getString(cursor.getColumnIndex(POST_CODE));
				// 从查询游标中循环得到职位名称
				String post_name = cursor.getString(cursor.getColumnIndex(POST_NAME));
				// 从查询游标中循环得到上级号码
				String super_code = cursor.getString(cursor.getColumnIndex(SUPER_CODE));
				// 从查询游标中得到手机登陆号码
				String login_name = cursor.getString(cursor.getColumnIndex(LOGIN_NAME));
				// 从查询游标中得到头像url
				String head_url = cursor.getString(cursor.getColumnIndex(HEAD_URL));
				// 将返回的数据存入实例
				user.setEMP_NAME(emp_name);
				user.setEMP_ID(emp_id);
				user.setPOST_CODE(post_code);
				user.setPOST_NAME(post_name);
				user.setSUPER_CODE(super_code);
				user.setLOGIN_NAME(login_name);
				user.setHEAD_URL(head_url);
			}
			cursor.close();
		}
		return user;
	}

	public String getOPname(String login_name){
		getReadorWritDatabase(false);
		// Returns the login name itself when no row matches, and the last match when there are
		// several; a matching row with a NULL name gives null.
		String emp_name = login_name;
		if(db.isOpen()){
			try {
				// 按登录名查询会员姓名
				Cursor cursor = db.rawQuery("select emp_name from " + TABLE_NAME + " where " + LOGIN_NAME + " =? ",
						new String[]{login_name});
				while (cursor.moveToNext()) {
					emp_name = cursor.getString(cursor.getColumnIndex(EMP_NAME));
				}
				cursor.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return emp_name;
	}

	public String getOPid(String hx_name){
		getReadorWritDatabase(false);
		// Same fallback as getOPname: with no match the given name comes back as the id.
		String emp_id = hx_name;
		if(db.isOpen()){
			try {
				// 按登录名查询会员号
				Cursor cursor = db.rawQuery("select emp_id from " + TABLE_NAME + " where " + LOGIN_NAME + " =? ",
						new String[]{hx_name});
				while (cursor.moveToNext()) {
					emp_id = cursor.getString(cursor.getColumnIndex(EMP_ID));
				}
				cursor.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return emp_id;

	}

	public String getHXHead(String login_name){
		getReadorWritDatabase(false);
		// An empty string, not null, means no row matched; a match whose url is NULL still returns
		// null.
		String emp_head = "";
		if(db.isOpen()){
			try {
			// 按登录名查询头像url
				Cursor cursor = db.rawQuery("select head_url from " + TABLE_NAME + " where " + LOGIN_NAME + " =? ",
						new String[]{login_name});
				while (cursor.moveToNext()) {
					emp_head = cursor.getString(cursor.getColumnIndex(HEAD_URL));
				}
				cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		return emp_head;
	}

}
