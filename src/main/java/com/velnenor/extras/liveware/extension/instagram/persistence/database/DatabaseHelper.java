package com.velnenor.extras.liveware.extension.instagram.persistence.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;

/**
 * DatabaseHelper is class for creating database
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /** Desired database version */
    public static final int DATABASE_VERSION = 1;

    /** Database name */
    private static final String DATABASE_NAME = "instagram.db";

    /**
     * statement for dropping
     */
    private static final String DROP_TABLE_STATEMENT = "DROP TABLE IF EXISTS ";

    // Shared database helper instance
    private static DatabaseHelper mInstance = new DatabaseHelper();

    /**
     * Database helper.
     */
    public DatabaseHelper() {
        // The shared instance below is created when this class first loads, so the application
        // context must already be available by then.
        super(ApplicationData.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Get database helper singleton.
     * 
     * @return Shared database helper.
     */
    public static DatabaseHelper getInstance() {
        return mInstance;
    }

    /**
     * Database create's the required default tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Database update will drop and then create the required default tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored rows. Each table in TABLE_NAMES is dropped, then
        // every table is recreated from the current create statements.
        for (String tableName : DatabaseSchema.TABLE_NAMES) {
            db.execSQL(DROP_TABLE_STATEMENT + tableName);
        }
        onCreate(db);
    }

    /**
     * Create the required default tables.
     * 
     * @param db Current database.
     */
    private void createTables(final SQLiteDatabase db) {
        // Statements run in array order. Because of "if not exists", they also succeed on a
        // database that already holds some of the tables.
        for (String statement : DatabaseSchema.CREATE_TABLE_STATEMENTS) {
            db.execSQL(statement);
        }
    }
}
