package com.cyroza.engine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.List;

/**
 * The SDK database that AVLProvider serves: cached scan verdicts.
 */
public final class DbHelper extends SQLiteOpenHelper {

    public static final String TABLE_SCAN_RESULT = "scan_result";

    public DbHelper(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which discards every cached verdict.
        super(context, "avl_sdk.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // ScanResultStore filters on the two version columns and buckets rows by option_hash.
        db.execSQL("CREATE TABLE scan_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, option_hash TEXT, file_hash TEXT,"
                + " virus_name TEXT, danger_level INTEGER, siglib_version TEXT, engine_version TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table instead of migrating it, so any upgrade empties the cache.
        db.execSQL("DROP TABLE IF EXISTS scan_result");
        onCreate(db);
    }

    public final List<String> getTableNames() {
        // The returned list is immutable.
        return Collections.singletonList(TABLE_SCAN_RESULT);
    }
}
