/*
 * Opens the database file eagerly in the constructor and keeps that one writable handle for
 * callers, while RemoteDataManager supplies the schema when the file is first created. The getter,
 * open check and close are synchronized on this instance.
 */
package com.peltavio.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.log.PrimerLog;

/**
 * This is the class responsible for managing the database connection
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseManager";

    // database and tables
    public static final String DATABASE_NAME = "primer.db";

    public static final int PRIMER_1_DB_VERSION = 1;
    public static final int DATABASE_VERSION = PRIMER_1_DB_VERSION;

    private SQLiteDatabase mDatabase;

    /**
     * Creates a new instance of this DatabaseManager class.
     */
    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        long start = System.currentTimeMillis();
        // The first call on a new file runs onCreate, so both tables exist before the constructor
        // returns.
        mDatabase = getWritableDatabase();
        double duration = CommonUtils.calculateDurationFromStartTime(start);
        PrimerLog.d(TAG, "DatabaseManager took %.2f seconds to get the writable database", duration);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the file does not exist yet.
        RemoteDataManager.createTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public synchronized boolean isDatabaseOpened() {
        return mDatabase != null && mDatabase.isOpen();
    }

    public synchronized void closeDatabase() {
        if (isDatabaseOpened()) {
            mDatabase.close();
            // Clearing the field makes isDatabaseOpened false afterwards, so a repeated close does
            // nothing.
            mDatabase = null;
        }
    }

    /**
     * Deletes every row but keeps both tables, unlike RemoteDataManager.recreate, which drops and
     * rebuilds them.
     */
    public void dropAllTables() {
        mDatabase.delete(RemoteDataManager.TABLE_SCREEN_DATA, null, null);
        mDatabase.delete(RemoteDataManager.TABLE_FLOW, null, null);
    }
}
