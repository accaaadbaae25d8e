/*
 * Stores MyProduct objects in the opproduct_tb table, keeping each whole object as a
 * Java-serialized blob in the item column beside categoryId, parentId and level columns used for
 * lookups. Rows are written with SQLiteHelper.toByteArray and read back with
 * SQLiteHelper.toObject, so a product can only be found by the columns copied out when it was
 * inserted. One shared instance holds one db handle. Every public method first calls
 * getReadorWritDatabase, and all but insertProductList close the handle and null it in finally, so
 * the next call reopens it.
 */
package com.renvovik.oppein.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.renvovik.oppein.entity.MyProduct;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductDao {
    public static final String TABLE_NAME = "opproduct_tb";

    /**
     * Shared by every method of the single instance. It is null between calls, except after
     * insertProductList, which leaves it open for the next caller to reuse.
     */
    public SQLiteDatabase db;
    private DBOpenHelper dbHelper;
    /**
     * Static so the holder class can read it. It always holds the Context from the latest
     * getInstance call.
     */
    private static Context mContext;

    /**
     * The holder is loaded on the first getInstance call, after mContext is set, so the helper is
     * built from that first Context. Later calls only overwrite mContext and return the same
     * instance.
     */
    private static class SQLiteOPUser {
        public static final ProductDao instance = new ProductDao(mContext);
    }

    public static ProductDao getInstance(Context ctx) {
        mContext = ctx;
        return SQLiteOPUser.instance;
    }

    private ProductDao(Context ctx) {
        try {
            // DBOpenHelper.getInstance receives the Context passed to the first getInstance call.
            dbHelper = DBOpenHelper.getInstance(ctx);
        } catch (Exception e) {
            File f = new File(dbHelper.getDatabaseName());
            if (f.exists() == true) {
                f.delete();
            }
            try {
                dbHelper = DBOpenHelper.getInstance(ctx);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens a handle only when none is open; an open handle is reused even if isWrit asks for
     * another mode. If the file is corrupt, it is deleted and a writable open is tried once more;
     * any other failure to open is thrown to the caller.
     */
    public void getReadorWritDatabase(boolean isWrit) {
        try {
            if (db == null || db.isOpen() == false) {
                if (isWrit)
                    db = dbHelper.getWritableDatabase(); // 相当于oracle中的open
                else
                    db = dbHelper.getReadableDatabase();
            }
        } catch (SQLiteDatabaseCorruptException e) {
            // 数据库文件损坏时删除后重新打开
            if (dbHelper != null) {
                File f = new File(dbHelper.getDatabaseName());
                if (f.exists() == true) {
                    f.delete();
                }
                ProductDao.getInstance(mContext);
                db = dbHelper.getWritableDatabase();
            }
        }
    }

    /**
     * 将List<MyProduct>插入到数据库中
     *
     * @param userlist
     */
    public void insertProductList(List<MyProduct> userlist) {
        // Opens writable before the loop. A failure to open, other than a corrupt file, reaches
        // the caller before any row is written.
        getReadorWritDatabase(true);
        // Each row is inserted by its own statement with no surrounding transaction, so a failure
        // partway leaves the earlier rows stored. The handle stays open afterwards.
        if (db.isOpen()) {
            for (MyProduct product : userlist) {
                insertProduct(product);
            }
        }
    }

    /**
     * Copies categoryId, parentId and level into their own columns so queries can filter on them,
     * and stores the whole product as a blob. No existing categoryId is checked here. Any
     * exception is printed and swallowed, so insertProductList moves on to the next product.
     */
    private void insertProduct(MyProduct product) {
        try {
            ContentValues Values = new ContentValues();
            Values.put("categoryId", product.getCategoryId());
            // If serialization fails, toByteArray returns null and the row is stored with a null
            // item.
            Values.put("item", SQLiteHelper.toByteArray(product));
            Values.put("parentId", product.getParentId());
            Values.put("level", product.getLevel());
            // The row id, or -1, returned by insert is ignored, so the caller gets no sign of a
            // failed row.
            db.insert(TABLE_NAME, null, Values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得列表信息
     */
    public ArrayList<MyProduct> getItemList() {
        // Opens the shared handle writable even though this method only reads.
        getReadorWritDatabase(true);
        ArrayList<MyProduct> list = new ArrayList<MyProduct>();
        Cursor c = null;
        try {
            // No selection or order is given, so every row comes back in the order SQLite yields
            // them.
            c = db.query(TABLE_NAME, null/* 查询所有列 */, null, null, null, null,
                    null);
            while (c.moveToNext()) {
                // Only the item blob is read, because the product carries its own copies of the
                // other columns.
                byte[] blob = c.getBlob(c.getColumnIndex("item"));
                MyProduct item = (MyProduct) SQLiteHelper.toObject(blob);
                list.add(item);
                // If a blob can't be read, toObject returns null and this line throws after the
                // null was added. The catch then ends the loop, so the list keeps the rows read so
                // far, including that null.
                System.out.println("查询结果---->" + item.getCategoryName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor and the handle are closed on both the normal and the exception path, and
            // db is nulled so the next call opens a fresh handle.
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
                db = null;
            }
        }
        // Never null when the method returns. An empty list means there were no rows, or a failure
        // occurred before the first row.
        return list;
    }

    /**
     * 根据id去更新表格
     *
     * @param item
     * @param id
     * @param dbtable
     * @return
     */
    public long updateItem(Object item, String id, String dbtable) {
        // Stays -1 only when serializing or updating throws. Otherwise it becomes the number of
        // rows whose categoryId equals id: for example 0 when none match, or 2 if the same product
        // was inserted twice.
        long status = -1;
        getReadorWritDatabase(true);
        ContentValues contentvalues = new ContentValues();
        try {
            contentvalues.put("categoryId", id);
            // Only categoryId and item are rewritten; parentId and level keep their old
            // values, so filtered queries still match on those.
            contentvalues.put("item", SQLiteHelper.toByteArray(item));
            System.out.println("updatestatus");
            // The table comes from dbtable rather than TABLE_NAME, so the caller must pass a table
            // that has categoryId and item columns.
            status = db.update(dbtable, contentvalues, "categoryId=?",
                    new String[]{id});
            System.out.println("update id:" + id + "/n修改状态--->" + status);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return status;
    }

    /**
     * 删除表中所有记录 param@ $table 表格名称
     */
    public boolean deleteAll(String table) {
        // Becomes false only when delete throws, so an already empty table still yields true.
        boolean status = true;
        getReadorWritDatabase(true);
        try {
            // A null where clause removes every row of the given table, which need not be
            // TABLE_NAME.
            db.delete(table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return status;
    }

    /**
     * 根据parentId和level获得列表信息
     */
    public ArrayList<MyProduct> getItemByparentIdandlevel(String parentId, String level) {
        getReadorWritDatabase(true);
        ArrayList<MyProduct> list = new ArrayList<MyProduct>();
        Cursor c = null;
        try {
            // Both values must match exactly as strings. If either is null, Android rejects the
            // bind argument, and the catch turns that into an empty list.
            c = db.query(TABLE_NAME, null, "parentId=? and level=?", new String[]{parentId, level}, null, null,
                    null);
            while (c.moveToNext()) {
                byte[] blob = c.getBlob(c.getColumnIndex("item"));
                // Unlike getItemList, an unreadable blob here just adds null and the loop goes on,
                // so callers may see null entries.
                MyProduct item = (MyProduct) (SQLiteHelper.toObject(blob));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return list;

    }

    /**
     * 根据parentId获得列表信息
     *
     * @param parentId
     * @return
     */
    public ArrayList<MyProduct> getItemByparentId(String parentId) {
        getReadorWritDatabase(true);
        ArrayList<MyProduct> list = new ArrayList<MyProduct>();
        Cursor c = null;
        try {
            // Filters on parentId alone. Otherwise it works like getItemByparentIdandlevel.
            c = db.query(TABLE_NAME, null/* 查询所有列 */, "parentId=?", new String[]{parentId}, null, null, null);
            while (c.moveToNext()) {
                byte[] blob = c.getBlob(c.getColumnIndex("item"));
                MyProduct item = (MyProduct) (SQLiteHelper.toObject(blob));
                list.add(item);
                // This log line dereferences each item, so an unreadable blob ends the loop with a
                // partial list, as in getItemList.
                System.out.println("目录---->" + item.getCategoryName() + "\n产品Id--->" + item.getCategoryId() + "\n父Id--->" + item.getParentId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return list;
    }

    /**
     * 删除指定id的记录
     */
    public boolean deleteItem(String id) {
        boolean status = true;
        getReadorWritDatabase(true);
        try {
            // Every row sharing the id is removed. The deleted count is ignored, so the method
            // returns true even when nothing matched.
            db.delete(TABLE_NAME, "categoryId=?", new String[]{id});// 删除指定记录

        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return status;
    }
}
