/*
 * Caches per-virus description JSON in a local SQLite table, keyed by family, type and variant
 * parsed from the virus name. One shared helper instance serves every caller. saveDescription
 * stores the language JSON after a reversible character transform, and queryDescription reverses
 * it. A counter of in-flight reads and writes lets close skip the real close while another
 * operation runs, so callers can call close after each use.
 */
package com.cyroza.engine.virdes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyroza.engine.util.Logger;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class VirDesDb extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade drop the table, discarding every cached description.
     */
    private static final int DB_VERSION = 3;
    private static final String TAG = "DesDB";
    /**
     * Counts queries and inserts in progress; close only closes the helper when this is zero.
     */
    private final AtomicInteger activeOps = new AtomicInteger(0);
    private static VirDesDb instance;

    private VirDesDb(Context context) {
        super(context, "vir_des", null, DB_VERSION);
    }

    /**
     * Creates the single instance on the first call, and later contexts are ignored; synchronized
     * keeps two threads from each building a helper.
     */
    public static synchronized VirDesDb getInstance(Context context) {
        if (instance == null) {
            instance = new VirDesDb(context);
        }
        return instance;
    }

    // Symmetric XOR obfuscation of the stored description text.
    private static String transform(String text, boolean encode) {
        // Null or empty text is returned unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int key1 = 94;
        int key2 = 42;
        // Both branches XOR each char with the same two keys, only in swapped order. Because XOR
        // is commutative, encode and decode are the same operation, and applying it twice returns
        // the original text.
        if (encode) {
            key1 = 42;
            key2 = 94;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) ((chars[i] ^ key1) ^ key2);
        }
        return new String(chars);
    }

    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE vir_des( _id INTEGER primary key autoincrement,family TEXT ,var TEXT ,type TEXT ,des TEXT );");
        db.execSQL("CREATE INDEX index_virdes on vir_des (family, type, var);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades drop and recreate the table rather than migrate it, so cached rows are lost and
        // must be fetched again.
        if (newVersion > oldVersion) {
            db.execSQL("drop table if exists vir_des");
            onCreate(db);
        }
    }

    /**
     * Returns null only when selection is null; both callers here always pass one.
     */
    private synchronized Cursor queryDes(String selection, String[] columns, String[] selectionArgs) {
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (selection != null) {
            cursor = readableDatabase.query("vir_des", columns, selection, selectionArgs, null, null, null);
        }
        return cursor;
    }

    // Splits a virus name into family, type and variant.
    private static String[] parseVirusKey(String virusKey) {
        // Example: "ab/cd.ef.gh[ij]" gives family "ab", type "ef" and var "gh"; group 2 and the
        // bracketed part are ignored. A name that does not match leaves all three as empty
        // strings.
        Matcher matcher = Pattern.compile("^(.+?)/(.+?)\\.(.+?)\\.(.+?)\\[(.+?)\\]$").matcher(virusKey);
        String family = "";
        String type = "";
        String var = "";
        if (matcher.find()) {
            family = matcher.group(1);
            type = matcher.group(3);
            var = matcher.group(4);
        }
        return new String[]{family, type, var};
    }

    public final String queryDescription(String virusKey) {
        String[] parsed = parseVirusKey(virusKey);
        String family = parsed[0];
        String type = parsed[1];
        String var = parsed[2];
        String selection = "family = ? and type = ? and var = ?";
        String[] selectionArgs = new String[]{family, type, var};
        String[] columns = new String[]{"des"};
        // The counter is raised before the query and lowered only after the cursor closes, so a
        // close from another thread in between leaves the database open.
        activeOps.getAndIncrement();
        Cursor queried = queryDes(selection, columns, selectionArgs);
        String description = "";
        // Only the first matching row is read; with no row the result stays an empty string.
        if (queried != null && queried.moveToNext()) {
            description = queried.getString(queried.getColumnIndex("des"));
            // A stored "none" is returned untransformed, which getVirDes treats like a miss.
            if (!TextUtils.isEmpty(description) && !"none".equals(description)) {
                description = transform(description, false);
            }
        }
        if (queried != null) {
            queried.close();
        }
        activeOps.getAndDecrement();
        return description;
    }

    private synchronized long insertVirDesDb(ContentValues contentValues) {
        return getWritableDatabase().replace("vir_des", null, contentValues);
    }

    /**
     * Stores the zh, en and in entries of map as one JSON object. Android's JSONObject.put drops a
     * key whose value is null, so missing languages are simply absent. A null or empty map stores
     * nothing.
     */
    public final void saveDescription(Map map, String virusKey) {
        String[] parsed = parseVirusKey(virusKey);
        String family = parsed[0];
        String type = parsed[1];
        String var = parsed[2];
        if (map != null && !map.isEmpty()) {
            ContentValues values = new ContentValues();
            JSONObject json = new JSONObject();
            try {
                json.put("zh", map.get("zh"));
                json.put("en", map.get("en"));
                json.put("in", map.get("in"));
            } catch (JSONException e) {
                Logger.log("%s: insertVirDes JSONException", TAG, e);
            }
            String description = json.toString();
            values.put("des", transform(description, true));
            values.put("family", family);
            values.put("type", type);
            values.put("var", var);
            activeOps.getAndIncrement();
            insertVirDesDb(values);
            activeOps.getAndDecrement();
        }
    }

    @Override
    public final synchronized void close() {
        // Skips the real close while any query or insert is counted as active. The helper stays
        // usable after a real close, since getReadableDatabase and getWritableDatabase reopen it.
        if (activeOps.get() == 0) {
            super.close();
        }
    }

}
