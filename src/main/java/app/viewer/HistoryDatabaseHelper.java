/*
 * Keeps visited addresses in a SQLite table named history, one row per visit with a millisecond
 * timestamp. saveAddress removes an earlier row for the same address and then inserts a fresh one,
 * so a revisited address moves to the newest position. getAllAddresses returns the raw address
 * column in whatever order the query yields it. getAllHistory returns address and timestamp pairs,
 * newest first. Each public method opens the database and closes it before returning.
 */
package app.viewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public final class HistoryDatabaseHelper extends SQLiteOpenHelper {

    public HistoryDatabaseHelper(Context context) {
        // Version 2 makes existing version-1 databases go through onUpgrade; fresh installs run
        // onCreate only.
        super(context, "HistoryDB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New tables get visited_at directly, so the upgrade path is never needed for them.
        db.execSQL(
                "CREATE TABLE history ( " +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "address TEXT, " +
                        "visited_at INTEGER DEFAULT 0 )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // v1 -> v2: add the visited_at column and backfill legacy rows by id.
        if (oldVersion < 2) {
            // If the column already exists, the ALTER throws, the backfill is skipped, and the
            // exception is only logged. Backfilling with id gives legacy rows small values such as
            // 1, 2, 3. Real visits store currentTimeMillis, so legacy rows sort after every new
            // visit while keeping their relative order.
            try {
                sqLiteDatabase.execSQL("ALTER TABLE history ADD COLUMN visited_at INTEGER DEFAULT 0");
                sqLiteDatabase.execSQL("UPDATE history SET visited_at = id");
            } catch (Exception e) {
                Log.w("MySQLiteHelper", "history v2 migration skipped: " + e.getMessage());
            }
        }
    }

    /**
     * The address is read from callback.owner, which must hold a String.
     */
    public final void saveAddress(ViewerCallback callback) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(
                "history",
                new String[]{"id", "address"},
                "address = ?",
                new String[]{String.valueOf((String) callback.owner)},
                null,
                null,
                null);

        // Only the first matching row is removed. Re-saving an address stored as id 3 deletes that
        // row and inserts it under a new, higher id with the current time.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(0);
            db.delete("history", "id = ?", new String[]{String.valueOf(id)});
        }

        if (cursor != null) {
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("address", (String) callback.owner);
        values.put("visited_at", System.currentTimeMillis());
        db.insert("history", null, values);

        db.close();
    }

    /**
     * If opening or querying fails, an empty list is returned.
     */
    public final ArrayList getAllAddresses() {
        ArrayList list = new ArrayList();
        SQLiteDatabase database;
        Cursor cursor;
        try {
            database = this.getReadableDatabase();
            cursor = database.rawQuery("SELECT  * FROM history", null);
        } catch (Exception e) {
            Log.w("MySQLiteHelper", "getAllAddress2 failed to open the database: " + e.getMessage());
            return list;
        }

        if (cursor.moveToFirst()) {
            do {
                // Column 1 is address because SELECT * returns id, address, visited_at in table
                // order. The ALTER in onUpgrade appends visited_at at the end, so this index holds
                // for upgraded tables too. Null addresses are added as null.
                list.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;

    }

    // Most-recently-opened first; id breaks ties for same-millisecond visits.
    public final ArrayList<String[]> getAllHistory() {
        // Rows collected before an exception are kept, and the partial list is returned.
        ArrayList result = new ArrayList();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "SELECT address, visited_at FROM history ORDER BY visited_at DESC, id DESC", null);
            if (cursor.moveToFirst()) {
                do {
                    String address = cursor.getString(0);
                    // Null or empty addresses are skipped; the timestamp is passed on as its
                    // millisecond value in decimal text.
                    if (address != null && !address.isEmpty()) {
                        result.add(new String[]{address, String.valueOf(cursor.getLong(1))});
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.w("MySQLiteHelper", "getAllAddressesWithTime failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return result;
    }
}
