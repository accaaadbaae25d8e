package com.renvovik.oppein.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.renvovik.oppein.imchathx.entity.ChatUser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the chat contact table through one shared instance.
 */
public class ChatUserDao {
	public static final String TABLE_NAME = "uers_tb"; //本地聊天联系人表的名字
	public static final String COLUMN_NAME_NICK = "nick"; //聊天用户昵称
	public static final String COLUMN_USERID = "userid"; //聊天用户号码
	public static final String COLUMN_USERNAME = "username"; //聊天用户环信登录名

	public static final String COLUMN_USERFEEL = "userfeel"; //本地联系人备注名
	public static final String COLUMN_UNREADMSGCOUNT = "unreadmsgcount";
	public static final String COLUMN_MAIL = "mail";
	public static final String COLUMN_IMGPATH = "imgpath";
	public static final String COLUMN_HEADER = "header";
	public static final String COLUMN_GROUPID = "groupid";
	public static final String COLUMN_EID = "eid";
	public static final String COLUMN_CHATTIME = "chattime";
	private static Context mContext;
	public SQLiteDatabase db;
	private DBOpenHelper dbHelper;

	/**
	 * The Context is stored on every call, but the instance is built only once, from the Context
	 * passed on the first call.
	 */
	public static ChatUserDao getInstance(Context ctx){
		mContext = ctx;
		return SQLiteOPUser.instance;
	}

	private static class SQLiteOPUser{
		public static final ChatUserDao instance = new ChatUserDao(mContext);
	}
	
	/**
	 * 初始化chat用户表
	 * @param ctx
	 */
	public ChatUserDao(Context ctx){
			dbHelper = DBOpenHelper.getInstance(ctx);
	}

	/**
	 * 保存聊天联系人s到db
	 * @param contactList
	 */
	public void saveContactList(List<ChatUser> contactList){
		getReadorWritDatabase(true);
		if(db.isOpen()){
			// The whole table is cleared first, so the list replaces every stored contact, and an
			// empty list leaves the table empty.
			db.delete(TABLE_NAME, null, null);
			for(ChatUser user : contactList){
				ContentValues values = new ContentValues();
				values.put(COLUMN_USERID, user.getUserName());
				values.put(COLUMN_USERNAME, user.getUserName());
				if(user.getNick() != null)
					values.put(COLUMN_NAME_NICK, user.getNick());
				db.insert(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 获取数据库中所有的聊天联系人
	 * @return
	 */
	public Map<String, ChatUser> getContactList() {
		getReadorWritDatabase(false);
		// Keyed by the user name; an empty map comes back if the database is not open.
		Map<String, ChatUser> users = new HashMap<String, ChatUser>();
		if(db.isOpen()){
			//从联系人表中查询所有联系人
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME ,null);
			while (cursor.moveToNext()) {
				//从查询游标中循环得到环信登陆名
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
				//从查询游标中循环得到用户号码
				String userid = cursor.getString(cursor.getColumnIndex(COLUMN_USERID));
				//从查询游标中循环得到联系人备注名
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				//将返回的contact数据存入实例
				ChatUser user = new ChatUser();
				user.setUserName(username);
				user.setUserId(userid);
				user.setNick(nick);
                user.setUserHearder(username, user);
				users.put(username, user);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * 删除一个联系人信息
	 * @param userid
	 */
	public void deleteContact(String userid) {
		getReadorWritDatabase(true);
		if(db.isOpen()) {
			//通过环信登陆名地联系人表中删除联系人信息
			db.delete(TABLE_NAME, COLUMN_USERID + " = ?", new String[]{userid});
		}
	}

	/**
	 * 保存联系人到数据库
	 * @param user
	 */
	public void saveContact(ChatUser user){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_USERID, user.getUserId());
		values.put(COLUMN_USERNAME, user.getUserName());
		if(user.getNick() != null)
			values.put(COLUMN_NAME_NICK, user.getNick());
		if(db.isOpen()){
			//将联系人信息插入到联系人表中
			db.replace(TABLE_NAME, null, values);
		}
	}

	/**
	 * An already open handle is reused whatever the flag. If the file is corrupt, it is deleted,
	 * which loses every local table, and opened once more in write mode; any other failure to open
	 * is thrown to the caller.
	 */
	public void getReadorWritDatabase(boolean isWrit){
		try {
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
}
