/*
 * Owns the local SQLite database through one lazily created SQLiteOpenHelper and offers small
 * insert, delete and count helpers used by FavoriteDao. A user_favorite table of user and item id
 * pairs is created on first open. The helpers open a database on each call and close it after
 * writes. Any exception becomes -1, or 0 for counts.
 */
package com.mimedex.lefan.datastore.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mimedex.lefan.LefanApplication;
import com.mimedex.lefan.util.LogUtil;

public class FavoriteDatabase extends SQLiteOpenHelper {

    private static final String tag = FavoriteDatabase.class.getSimpleName();

    // Static instance of this class
    private static FavoriteDatabase instance;

    // Database Info
    private static String databaseName = "lefan.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, whose body is empty, so the existing
     * table would stay as it is.
     */
    private static int version = 1;

    public static FavoriteDatabase getInstance() {
        // Uses LefanApplication.instance as the context, so it must already be set before the
        // first database call.
        if (instance == null) {
            instance = new FavoriteDatabase();
        }

        return instance;
    }

    /**
     * Constructor should be private to prevent direct instantiation
     * make call to the static method "getInstance()" instead.
     */
    private FavoriteDatabase() {
        super(LefanApplication.instance, databaseName, null, version);
    }

    /**
     * Called when the database is created for the FIRST TIME
     * If a database already exists on disk with the same DATABASE_NAME,
     * This method will NOT be called.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.debug(tag, "--> onCreate");
        // There is no key or uniqueness constraint, so duplicate pairs are allowed. SQLite matches
        // table names regardless of case, so the DAO's USER_FAVORITE refers to this table.
        String CMD_CREATE_FAVORITE_TABLE = "CREATE TABLE IF NOT EXISTS user_favorite " +
                                            "(USER_ID INTEGER, ITEM_ID INTEGER)";

        db.execSQL(CMD_CREATE_FAVORITE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public long insert(String tableName, ContentValues values) {
        SQLiteDatabase db = null;
        long result = -1;

        try {
            db = getWritableDatabase();
            result = db.insert(tableName, null, values);
        } catch (Exception ex) {
            LogUtil.debug(tag, "Insert to DB ERROR", ex);
            result = -1;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    public int delete(String tableName, String whereClause, String[] args) {
        SQLiteDatabase db = null;
        int result = -1;

        try {
            db = getWritableDatabase();
            result = db.delete(tableName, whereClause, args);
        } catch (Exception ex) {
            LogUtil.debug(tag, "ExecuteDelete ERROR", ex);
            result = -1;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Returns the first column of the first row. An empty result makes getInt throw, and that
     * case, bad SQL and open failures all report 0.
     */
    public int queryCount(String selectQuery) {
        int count = 0;

        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch(Exception ex) {
            count = 0;
        }

        return count;
    }
}
