/*
 * SQLite helper for the Templateinfo database, which has a single template table whose value
 * columns are all TEXT. The framework calls onCreate when the database file is first created and
 * onUpgrade when DATABASE_VERSION rises; onUpgrade drops the table and recreates it.
 * createTemplate opens the writable database, inserts one row with every column except id set to
 * an empty string, and returns the new id.
 */
package com.evtalor.ezywatermarklite.templates;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class TemplateDB extends SQLiteOpenHelper {

    // Logcat tag
    private static final String LOG = "DatabaseHelper";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Templateinfo";

    // Table Names
    private static final String TABLE_TEMPLATE = "template";

    // Common column names
    private static final String KEY_ID = "id";
    /**
     * Declared DATETIME, but createTemplate writes an empty string, which SQLite stores as text.
     */
    private static final String KEY_CREATED_AT = "created_at";

    // Template table - column names
    private static final String KEY_TEMP_NAME = "temp_name";
    /**
     * These columns have TEXT affinity, so values stored in them come back as strings.
     */
    private static final String KEY_TEMP_THUMB_PATH = "thumb_path";
    private static final String KEY_TEMP_VIEW_PATH = "view_path";
    private static final String KEY_TEMP_OPACITY = "opacity";
    private static final String KEY_TEMP_ROTATION = "rotation";
    private static final String KEY_TEMP_WIDTH = "view_width";
    private static final String KEY_TEMP_HEIGHT = "view_height";
    private static final String KEY_TEMP_X_POSITION = "x_position";
    private static final String KEY_TEMP_Y_POSITION = "y_position";

    // Template table create statement
    private static final String CREATE_TABLE_TEMPLATE = "CREATE TABLE "
            + TABLE_TEMPLATE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_TEMP_THUMB_PATH + " TEXT,"
            + KEY_TEMP_VIEW_PATH + " TEXT,"
            + KEY_TEMP_OPACITY + " TEXT,"
            + KEY_TEMP_ROTATION + " TEXT,"
            + KEY_TEMP_WIDTH + " TEXT,"
            + KEY_TEMP_HEIGHT + " TEXT,"
            + KEY_TEMP_X_POSITION + " TEXT,"
            + KEY_TEMP_Y_POSITION + " TEXT,"
            + KEY_CREATED_AT + " DATETIME" + ")";

    /**
     * The database is not opened here; the first getWritableDatabase call opens it or creates it.
     */
    public TemplateDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(CREATE_TABLE_TEMPLATE);
    }

    /**
     * Runs when DATABASE_VERSION is higher than the stored version. Dropping the table deletes
     * every saved row before onCreate rebuilds it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPLATE);

        // create new tables
        onCreate(db);
    }

    /*
     * Inserts an empty template row
     */
    public long createTemplate(ArrayList<TemplateUtils> mTemplateListbean) {
        // On first use this may create or upgrade the database through onCreate or onUpgrade. The
        // helper keeps the connection open for later calls.
        SQLiteDatabase db = this.getWritableDatabase();

        // Every column except id gets an empty string; id is assigned by AUTOINCREMENT.
        ContentValues values = new ContentValues();
        values.put(KEY_TEMP_THUMB_PATH, "");
        values.put(KEY_TEMP_VIEW_PATH, "");
        values.put(KEY_TEMP_OPACITY, "");
        values.put(KEY_TEMP_ROTATION, "");
        values.put(KEY_TEMP_WIDTH, "");
        values.put(KEY_TEMP_HEIGHT, "");
        values.put(KEY_TEMP_X_POSITION, "");
        values.put(KEY_TEMP_Y_POSITION, "");
        values.put(KEY_CREATED_AT, "");
        // insert row
        long todo_id = db.insert(TABLE_TEMPLATE, null, values);

        // insert returns the new row id, or -1 if the insert fails.
        return todo_id;
    }



}
