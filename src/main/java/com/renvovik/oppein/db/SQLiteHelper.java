/*
 * Keeps a second lazily built singleton around DBOpenHelper with its own db handle, and supplies
 * the Java-serialization helpers that ProductDao uses to turn MyProduct objects into blobs and
 * back. toByteArray and toObject are static and need no instance. Both log through LogContext.ROOT
 * and return null on failure instead of throwing. The instance side mirrors ProductDao:
 * getInstance records the context, the holder builds the instance on first use, and
 * getReadorWritDatabase opens the handle on demand.
 */
package com.renvovik.oppein.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvovik.core.log.LogContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SQLiteHelper {
    /**
     * Set by every getInstance call. The corrupt-file path in getReadorWritDatabase reads it.
     */
    private static Context context;
    public SQLiteDatabase db;
    public SQLiteOpenHelper sqlHelper;

    private static class SQLiteHolder {
        /**
         * Built once, when the holder is first loaded, from the context set just before by the
         * first getInstance call.
         */
        public static final SQLiteHelper instance = new SQLiteHelper(context);
    }

    /**
     * If fetching the helper throws, the file named by DBOpenHelper.getDB_NAME is deleted and the
     * helper is fetched once more. A second failure is only printed and leaves sqlHelper null.
     */
    private SQLiteHelper(Context context) {
        try {
            sqlHelper = DBOpenHelper.getInstance(context);
        } catch (Exception e) {
            File f = new File(DBOpenHelper.getDB_NAME(context));
            if (f.exists() == true) {
                f.delete();
            }
            try {
                sqlHelper = DBOpenHelper.getInstance(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static SQLiteHelper getInstance(Context ctx) {
        context = ctx;
        return SQLiteHolder.instance;
    }

    // 把对象封装成二进制放入数据库中
    public static byte[] toByteArray(Object object) {
        byte[] bytes = null;
        try {
            // object to bytearray
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            // Uses ObjectOutputStream, so the object and everything it references must be
            // Serializable. Otherwise the NotSerializableException, itself an IOException, is
            // logged and null is returned.
            oo.writeObject(object);

            bytes = bo.toByteArray();

            oo.close();
            bo.close();
        } catch (IOException e) {
            LogContext.ROOT.e("SQLiteHelper:toByteArray===>>"+e.getMessage());
            e.printStackTrace();
        }
        return bytes;
    }

    // bytearray到object
    public static Object toObject(byte[] bytes) {
        // Any failure is logged and yields null, including null or truncated bytes or a class that
        // can't be found, so callers must check the result before using it.
        Object obj = null;
        try {
            // bytearray to object
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ObjectInputStream oi = new ObjectInputStream(bi);

            obj = oi.readObject();

            oi.close();
            bi.close();
        } catch (Exception e) {
            LogContext.ROOT.e("SQLiteHelper:toObject===>>"+e.getMessage());
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Opens only when no handle is open; when the file is corrupt it deletes it and retries
     * writable once. Any other failure to open is thrown to the caller.
     */
    public void getReadorWritDatabase(boolean isWrit) {
        try {
            if (db == null || db.isOpen() == false) {
                if (isWrit)
                    db = sqlHelper.getWritableDatabase(); // 相当于oracle中的open
                else
                    db = sqlHelper.getReadableDatabase();
            }
        } catch (SQLiteDatabaseCorruptException e) {
            // 数据库文件损坏时删除后重新打开
            if (sqlHelper != null) {
                // The path comes from the static context, the latest one passed to getInstance,
                // not necessarily the one the helper was built from.
                File f = new File(DBOpenHelper.getDB_NAME(context));
                if (f.exists() == true) {
                    f.delete();
                }
                db = sqlHelper.getWritableDatabase();
            }
        }
    }
}
