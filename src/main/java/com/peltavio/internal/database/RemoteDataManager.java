package com.peltavio.internal.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.peltavio.internal.utils.log.PrimerLog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class responsible for managing that data acquired over our API
 */
public class RemoteDataManager {

    private static final String TAG = "RemoteDataManager";

    // table names
    public static final String TABLE_SCREEN_DATA = "screen_table";
    public static final String TABLE_FLOW = "flow_table";

    // table column names
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LAUNCH_RESPONSE_DATA = "flow_response";
    public static final String COLUMN_LAUNCH_RESPONSE_TIME = "date";
    public static final String COLUMN_SCREEN_JSON_VERSION ="version";
    public static final String COLUMN_SCREEN_JSON_DATA = "json_data";

    private static final String APOSTROPHE = "primerapostrophedbsign";
    /**
     * Matches the marker written by primerApostropheEscape, e.g. "it's" is stored as
     * "it{primerapostrophedbsign}s" and read back as "it's".
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("\\{" + APOSTROPHE + "\\}");

    private final SQLiteDatabase mDatabase;

    private static final String CREATE_TABLE_SCREEN =
            "CREATE TABLE " + TABLE_SCREEN_DATA + "(" +
                    COLUMN_SCREEN_JSON_VERSION + " TEXT PRIMARY KEY NOT NULL," +
                    COLUMN_SCREEN_JSON_DATA + " TEXT" +  ")";

    private static final String CREATE_TABLE_FLOW =
            "CREATE TABLE " + TABLE_FLOW + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_LAUNCH_RESPONSE_DATA + " TEXT," +
                    COLUMN_LAUNCH_RESPONSE_TIME + " INTEGER" + ")";

    public RemoteDataManager(SQLiteDatabase database) {
        mDatabase = database;
    }

    public void clearData() {
        recreate();
    }

    /**
     * Errors are logged and swallowed by executeSQL, so a failed CREATE leaves the table missing
     * without telling the caller.
     */
    static void createTables(SQLiteDatabase database) {
        executeSQL(database, RemoteDataManager.CREATE_TABLE_FLOW);
        executeSQL(database, RemoteDataManager.CREATE_TABLE_SCREEN);
    }

    private static void executeSQL(SQLiteDatabase database, String statement) {
        try {
            PrimerLog.d(TAG, "Executing SQL: " + statement);
            database.execSQL(statement);
        }
        catch (SQLiteException e) {
            PrimerLog.e(TAG, "Exception trying to exec SQL ", e);
        }
    }

    public boolean hasJsonForVersion(String jsonVersion) {
        boolean existed = false;
        if (jsonVersion != null) {
            Cursor cursor = null;
            try {
                // The version is compared as stored, unescaped, as in getJsonDataForVersion.
                cursor = mDatabase.rawQuery("SELECT count(*) FROM " + TABLE_SCREEN_DATA
                                + " WHERE " + COLUMN_SCREEN_JSON_VERSION + " = ?",
                        new String[]{jsonVersion});
                // got a cursor response so see if they have responsedata (make sure there was a row)
                if ((cursor != null) && cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        existed = true;
                    }
                }
            } catch (SQLiteException sqe) {
                PrimerLog.e(TAG, "exception trying to see if jsonVersion exists in the DB", sqe);
            } finally {
                // close the cursor
                if (cursor != null)
                    cursor.close();
            }
        }
        return existed;
    }

    /**
     * The version key is stored as given, not escaped; a null primerResponse stores nothing and
     * returns -1.
     */
    public long saveScreenJson(String jsonVersion, String primerResponse) {
        long db_id = -1;
        //don't replace existing data
        if (primerResponse != null) {
            // see if we need to do an apostrophe escape
            String escaped = primerApostropheEscape(primerResponse);
            // insert / update. gonna use insertWithOnConflict() with CONFLICT_REPLACE
            ContentValues values = new ContentValues();
            values.put(COLUMN_SCREEN_JSON_VERSION, jsonVersion);
            values.put(COLUMN_SCREEN_JSON_DATA, escaped);
            // Replacing on the version primary key keeps exactly one row per version, so a later
            // save for the same version overwrites the earlier JSON.
            db_id = mDatabase.insertWithOnConflict(TABLE_SCREEN_DATA, null /*nullColumnHack*/,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            PrimerLog.d(TAG, "insert/update screen jsonVersion = %s with DB_ID = %d", jsonVersion, db_id);
        }
        return db_id;
    }

    /**
     * Save the launch response (entire json sent as string) to the table
     *
     * @param launchResponseTime   The time we received the launch response
     * @param launchResponseData   The raw launch response
     * @return db_id of the row that was inserted/replaced
     */
    public long handleLaunchResponse(long launchResponseTime, String launchResponseData) {
        long db_id = -1;
        //don't replace existing data
        if (launchResponseData != null) {
            // see if we need to do an apostrophe escape
            String escaped = primerApostropheEscape(launchResponseData);
            // insert / update the launch response into the database. gonna use insertWithOnConflict() with CONFLICT_REPLACE
            ContentValues values = new ContentValues();
            // A fixed id of 1 with CONFLICT_REPLACE keeps the flow table at a single row holding
            // only the latest launch response.
            values.put(COLUMN_ID, 1);
            values.put(COLUMN_LAUNCH_RESPONSE_DATA, escaped);
            values.put(COLUMN_LAUNCH_RESPONSE_TIME, launchResponseTime);
            // Returns the row id, which is always 1 on success, or -1 when the insert fails.
            db_id = mDatabase.insertWithOnConflict(TABLE_FLOW, null /*nullColumnHack*/,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            PrimerLog.d(TAG, "insert/update flow response  with DB_ID = %d", db_id);
        }
        return db_id;
    }

    public String getJsonDataForVersion(String jsonVersion) {
        String jsonData = null;
        if (jsonVersion != null) {
            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery("SELECT  * FROM " + TABLE_SCREEN_DATA
                                + " WHERE " + COLUMN_SCREEN_JSON_VERSION + " = ?",
                        new String[]{jsonVersion});
                // got a cursor response so see if we have launch data (make sure there was a row)
                if ((cursor != null) && cursor.moveToFirst()) {
                    // pull out the value for that row at that column index (use column name to get index)
                    jsonData = cursor.getString(cursor.getColumnIndex(COLUMN_SCREEN_JSON_DATA));
                    // see if we need to replace the Primer's escaped apostrophe back to apostrophe
                    jsonData = replacePrimerApostropheWithRealOne(jsonData);
                }
            } catch (SQLiteException sqe) {
                PrimerLog.e(TAG, "exception trying to retrieve latest flow response data from DB", sqe);
            } finally {
                // close the cursor
                if (cursor != null)
                    cursor.close();
            }
        }
        return jsonData;
    }

    /**
     * Return the last payload received from the API Launch call using cursor.
     */
    public Pair<Long, JSONObject> getLatestFlowResponse() throws JSONException {
        Pair<Long, JSONObject> latestLaunch = null;
        Cursor cursor = null;
        try {
            // Reads only the first row, which is enough because handleLaunchResponse keeps at most
            // one row.
            cursor = mDatabase.rawQuery("SELECT * FROM " + TABLE_FLOW + ";", null);
            // got a cursor response so see if we have launch data (make sure there was a row)
            if ((cursor != null) && cursor.moveToFirst()) {
                // pull out the value for that row at that column index (use column name to get index)
                long launchResponseTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LAUNCH_RESPONSE_TIME));
                String launchResponseJSON = cursor.getString(cursor.getColumnIndex(COLUMN_LAUNCH_RESPONSE_DATA));

                // see if we need to replace the Primer's escaped apostrophe back to apostrophe
                launchResponseJSON = replacePrimerApostropheWithRealOne(launchResponseJSON);

                // convert raw string to JSON
                JSONObject responseDataJsonObject = new JSONObject(launchResponseJSON);

                latestLaunch = new Pair<>(launchResponseTime, responseDataJsonObject);
            }
        } catch (SQLiteException sqe) {
            PrimerLog.e(TAG, "exception trying to retrieve latest flow response data from DB", sqe);
        } finally {
            // close the cursor
            if (cursor != null)
                cursor.close();
        }
        return latestLaunch;
    }

    String primerApostropheEscape(String input) {
        // replaceAll treats the braces in the replacement as literal text, since only "$" and "\\"
        // are special there.
        return input.replaceAll("'", "{" + APOSTROPHE + "}");
    }

    String replacePrimerApostropheWithRealOne(String jsonData) {
        return APOSTROPHE_PATTERN.matcher(jsonData).replaceAll("'");
    }

    /**
     * Drops and recreates both tables rather than deleting rows, so a schema change in the CREATE
     * statements takes effect here; failures are only logged.
     */
    void recreate() {
        executeSQL(mDatabase, "DROP TABLE IF EXISTS " + TABLE_FLOW + ";");
        executeSQL(mDatabase, "DROP TABLE IF EXISTS " + TABLE_SCREEN_DATA + ";");
        createTables(mDatabase);
    }
}
