/*
 * Keeps the store master and the my-store registrations in one SQLite file, with one instance per
 * file path handing out a single lazily opened connection. replaceMaster rewrites the master table
 * inside a transaction, the my-store methods add and remove ids in their own table, and every read
 * goes through query, which left-joins the two tables so each row reports whether it is a my
 * store. All public methods synchronize on the instance, so callers sharing a path are serialized
 * on one connection.
 */
package com.dorritor.global.modules.store_locator;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorritor.global.models.gen.StoreMasterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQLite file shared by StoreLocatorModel, StoreLocatorDetailSearchModel and MyStoreModel: the
 * store master table, replaced by every master download, and the my-store table, which a download
 * leaves alone. Rows read through here carry my_store_flag "1" when the store is a my store.
 */
public class StoreLocatorDatabase {

    private static final String TABLE_MASTER = "store_master";
    private static final String TABLE_MY_STORE = "my_store";

    /**
     * Example: the master holds ids 10 and 20 and my_store holds 20 and 30; the join returns 10
     * with flag '0' and 20 with flag '1', and 30 is not returned because only master rows drive
     * the join.
     */
    private static final String SELECT_WITH_FLAG =
            "SELECT m.*, CASE WHEN s.global_store_id IS NULL THEN '0' ELSE '1' END AS my_store_flag"
            + " FROM " + TABLE_MASTER + " m LEFT JOIN " + TABLE_MY_STORE + " s"
            + " ON m.global_store_id = s.global_store_id";

    /**
     * Keyed by absolute path, so different File objects for the same file map to one instance;
     * guarded by the static synchronized getInstance.
     */
    private static final Map<String, StoreLocatorDatabase> instances_ = new HashMap<String, StoreLocatorDatabase>();

    private final File file_;
    /**
     * Null until the first open; replaced when the connection is closed or the file is gone.
     */
    private SQLiteDatabase db_;

    private StoreLocatorDatabase(File file) {
        file_ = file;
    }

    /**
     * One instance per file, so the three models share one connection.
     */
    public static synchronized StoreLocatorDatabase getInstance(File file) {
        String key = file.getAbsolutePath();
        StoreLocatorDatabase db = instances_.get(key);
        if (db == null) {
            db = new StoreLocatorDatabase(file);
            instances_.put(key, db);
        }
        return db;
    }

    /**
     * Opens the file, creating it and its tables on the first run.
     */
    private synchronized SQLiteDatabase open() {
        // Reopens when the connection was never opened, has been closed, or its file was deleted;
        // the parent directory is created first because opening a file in a missing directory
        // would fail.
        if (db_ == null || !db_.isOpen() || !file_.exists()) {
            File dir = file_.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            db_ = SQLiteDatabase.openOrCreateDatabase(file_, null);
            // CREATE TABLE IF NOT EXISTS leaves existing tables and rows untouched, so this can
            // run on every reopen.
            db_.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MASTER + " ("
                    + "global_store_id INTEGER PRIMARY KEY, name TEXT, address TEXT, pcode TEXT,"
                    + " locale_code TEXT, tel TEXT, latitude REAL, longitude REAL, open_hours TEXT,"
                    + " weekday_open TEXT, weekday_close TEXT, weekend_open TEXT, weekend_close TEXT,"
                    + " holiday TEXT, store_type TEXT, product_class TEXT, parking TEXT,"
                    + " parking_number TEXT, new_store TEXT, train_access TEXT, bus_access TEXT,"
                    + " car_access TEXT, message TEXT)");
            db_.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MY_STORE + " ("
                    + "global_store_id INTEGER PRIMARY KEY, registered_at INTEGER)");
        }
        return db_;
    }

    /**
     * Replaces the whole master in one transaction; the my-store rows stay.
     */
    public synchronized void replaceMaster(StoreMasterItem[] items) {
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            // The delete and the inserts commit together: if any insert throws, endTransaction
            // runs without the success mark, the work is rolled back and the old master remains.
            // An empty array commits an empty master.
            db.delete(TABLE_MASTER, null, null);
            for (StoreMasterItem item : items) {
                ContentValues v = new ContentValues();
                v.put("global_store_id", item.getGlobalStoreId());
                v.put("name", item.getName());
                v.put("address", item.getAddress());
                v.put("pcode", item.getPcode());
                v.put("locale_code", item.getLocaleCode());
                v.put("tel", item.getTel());
                v.put("latitude", item.getLatitude());
                v.put("longitude", item.getLongitude());
                v.put("open_hours", item.getOpenHours());
                v.put("weekday_open", item.getWeekdayOpen());
                v.put("weekday_close", item.getWeekdayClose());
                v.put("weekend_open", item.getWeekendOpen());
                v.put("weekend_close", item.getWeekendClose());
                v.put("holiday", item.getHoliday());
                v.put("store_type", item.getStoreType());
                v.put("product_class", item.getProductClass());
                v.put("parking", item.getParking());
                v.put("parking_number", item.getParkingNumber());
                v.put("new_store", item.getNewStore());
                v.put("train_access", item.getTrainAccess());
                v.put("bus_access", item.getBusAccess());
                v.put("car_access", item.getCarAccess());
                v.put("message", item.getMessage());
                // Throws on a repeated global_store_id because it is the primary key, which aborts
                // and rolls back the whole replacement.
                db.insertOrThrow(TABLE_MASTER, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param where a condition with ? placeholders, or null for every store
     * @param orderLimit an ORDER BY / LIMIT tail built from constants, or null
     */
    public synchronized List<StoreMasterItem> query(String where, String[] args, String orderLimit) {
        // The where text is pasted in as is, so it must use the m and s aliases of
        // SELECT_WITH_FLAG, such as "m.name = ?"; only args are bound to the ? placeholders. No
        // match gives an empty list.
        String sql = SELECT_WITH_FLAG + (where != null ? " WHERE " + where : "")
                + (orderLimit != null ? " " + orderLimit : "");
        Cursor c = open().rawQuery(sql, args);
        try {
            List<StoreMasterItem> list = new ArrayList<StoreMasterItem>();
            while (c.moveToNext()) {
                list.add(read(c));
            }
            return list;
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            c.close();
        }
    }

    /**
     * @return the my stores that are in the master, oldest registration first.
     */
    public synchronized List<StoreMasterItem> queryMyStores() {
        // Ids in my_store that are missing from the master are left out by the join; equal
        // registered_at values fall back to ordering by id.
        return query("s.global_store_id IS NOT NULL", null, "ORDER BY s.registered_at, s.global_store_id");
    }

    /**
     * Registers the given store ids as my stores; ids already registered keep their place.
     */
    public synchronized void insertMyStores(String[] ids) {
        SQLiteDatabase db = open();
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            for (int i = 0; i < ids.length; i++) {
                // Each id gets now + i, so array order survives a loop that runs within one
                // millisecond: ids {"5","3"} at now 1000 become 5 at 1000 and 3 at 1001, and 5
                // sorts first. INSERT OR IGNORE keeps the earlier registered_at of an id already
                // present. A non-numeric id makes parseLong throw, which rolls back every id
                // inserted so far in this call.
                db.execSQL("INSERT OR IGNORE INTO " + TABLE_MY_STORE + " (global_store_id, registered_at) VALUES (?, ?)",
                        new Object[] { Long.parseLong(ids[i]), now + i });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteMyStore(long globalStoreId) {
        // Removing an id that is not registered deletes nothing.
        open().delete(TABLE_MY_STORE, "global_store_id = ?", new String[] { String.valueOf(globalStoreId) });
    }

    private static StoreMasterItem read(Cursor c) {
        StoreMasterItem item = new StoreMasterItem();
        // Column names must match those produced by SELECT_WITH_FLAG; getColumnIndexOrThrow throws
        // if one is missing.
        item.setGlobalStoreId(c.getLong(c.getColumnIndexOrThrow("global_store_id")));
        item.setName(string(c, "name"));
        item.setAddress(string(c, "address"));
        item.setPcode(string(c, "pcode"));
        item.setLocaleCode(string(c, "locale_code"));
        item.setTel(string(c, "tel"));
        item.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
        item.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
        item.setOpenHours(string(c, "open_hours"));
        item.setWeekdayOpen(string(c, "weekday_open"));
        item.setWeekdayClose(string(c, "weekday_close"));
        item.setWeekendOpen(string(c, "weekend_open"));
        item.setWeekendClose(string(c, "weekend_close"));
        item.setHoliday(string(c, "holiday"));
        item.setStoreType(string(c, "store_type"));
        item.setProductClass(string(c, "product_class"));
        item.setParking(string(c, "parking"));
        item.setParkingNumber(string(c, "parking_number"));
        item.setNewStore(string(c, "new_store"));
        item.setTrainAccess(string(c, "train_access"));
        item.setBusAccess(string(c, "bus_access"));
        item.setCarAccess(string(c, "car_access"));
        item.setMessage(string(c, "message"));
        item.setMyStoreFlag(string(c, "my_store_flag"));
        return item;
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
