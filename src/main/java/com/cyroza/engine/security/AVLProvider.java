/*
 * Serves the SDK database's tables through a ContentProvider. onCreate registers two URI patterns
 * for each table that DbHelper reports. Each query, insert, update and delete method finds the
 * table from the URI, runs against DbHelper's database and notifies observers of the URI. Match
 * codes carry meaning: a plain table URI gets an odd code and its "table/#" URI the next even
 * code, so rowSelection and rowArgs add an _id filter only for even codes. A URI that matches
 * nothing returns null or 0 and never touches the database.
 */
package com.cyroza.engine.security;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import android.util.SparseArray;

import com.cyroza.engine.db.DbHelper;
import com.cyroza.engine.support.ProviderUris;

import java.util.List;

/**
 * Exposes the tables of the SDK database; each table is matched by
 * "table" and "table/#".
 */
public class AVLProvider extends ContentProvider
{
    /**
     * Maps each match code to its table name; every table is stored twice, under two consecutive
     * codes.
     */
    private final SparseArray tableNames = new SparseArray();
    /**
     * -1 is the code match returns for a URI that fits no pattern, which getTableName tests for.
     */
    private final UriMatcher  uriMatcher = new UriMatcher(-1);;
    private DbHelper          dbHelper;
    
    @Override
    public boolean onCreate()
    {
        Context app = getContext().getApplicationContext();
        this.dbHelper = new DbHelper(app);

        String authority = ProviderUris.getAuthority(app);
        List tableNames = dbHelper.getTableNames();

        // Codes start at 1, so the first table gets 1 and 2 and the second gets 3 and 4. This
        // keeps plain URIs odd and "table/#" URIs even.
        int matchCode = 1;
        for (Object table : tableNames) {
            this.tableNames.put(matchCode, (String) table);
            uriMatcher.addURI(authority, (String) table, matchCode);
            matchCode++;

            this.tableNames.put(matchCode, (String) table);
            uriMatcher.addURI(authority, table + "/#", matchCode);
            matchCode++;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String tableName = this.getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        qb.setTables(tableName);
        Cursor ret = qb.query(db, projection, rowSelection(uri, selection), rowArgs(uri, selectionArgs), null, null, sortOrder);
        // Registering the URI lets this cursor's observers receive the notifyChange calls made by
        // insert, update, delete and bulkInsert.
        ret.setNotificationUri(this.getContext().getContentResolver(), uri);
        return ret;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        String tableName = this.getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();

        Uri insertUri;
        try {
            // insert yields -1 when no row is written, and that -1 is appended to the URI
            // unchanged. An exception skips setTransactionSuccessful, so endTransaction rolls back
            // and the exception propagates.
            long rowId = db.insert(tableName, null, values);
            insertUri = ContentUris.appendId(uri.buildUpon(), rowId).build();
            db.setTransactionSuccessful();
            this.getContext().getContentResolver().notifyChange(insertUri, null);
        }
        finally {
            db.endTransaction();
        }
        return insertUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        String tableName = this.getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            // All rows share one transaction, and a notification is sent for each row before the
            // commit.
            for (ContentValues cvs : values) {
                long rowId = db.insert(tableName, null, cvs);
                Uri insertUri = ContentUris.appendId(uri.buildUpon(), rowId).build();
                this.getContext().getContentResolver().notifyChange(insertUri, null);
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        // Returns the array length whatever row ids the individual inserts produced.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        String tableName = this.getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            int rows = db.delete(tableName, rowSelection(uri, selection), rowArgs(uri, selectionArgs));
            // The number appended here is the count of affected rows, not a row id; update builds
            // its URI the same way.
            Uri deletedUri = ContentUris.appendId(uri.buildUpon(), rows).build();
            db.setTransactionSuccessful();
            this.getContext().getContentResolver().notifyChange(deletedUri, null);
            return rows;
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        String tableName = this.getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            int rows = db.update(tableName, values, rowSelection(uri, selection), rowArgs(uri, selectionArgs));
            Uri updatedUri = ContentUris.appendId(uri.buildUpon(), rows).build();
            db.setTransactionSuccessful();
            this.getContext().getContentResolver().notifyChange(updatedUri, null);
            return rows;
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public void shutdown()
    {
        super.shutdown();
        this.dbHelper.close();
    }

    private String getTableName(Uri uri) {
        int code = this.uriMatcher.match(uri);
        if (code == -1) {
            return null;
        }
        return (String) this.tableNames.get(code);
    }

    /**
     * A "table/#" URI (an even match code) narrows the selection to the row with that id.
     */
    private String rowSelection(Uri uri, String selection) {
        // For example, a URI ending in "t/5" matches code 2. Selection "a = ?" then becomes "(a =
        // ?) AND (_id = ?)", and a null selection becomes just "_id = ?".
        return this.uriMatcher.match(uri) % 2 == 0 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private String[] rowArgs(Uri uri, String[] selectionArgs) {
        // Uses the same parity test as rowSelection, so the id lands on the placeholder
        // rowSelection added. For "t/5", args ["x"] become ["x", "5"].
        return this.uriMatcher.match(uri) % 2 == 0
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }
}
