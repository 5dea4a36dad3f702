package com.cyroza.engine.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.db.DbHelper;
import com.cyroza.engine.support.ProviderClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scan verdicts kept through AVLProvider, valid for one siglib and engine version.
 */
public final class ScanResultStore {

    private final ProviderClient client;

    public ScanResultStore(Context context) {
        this.client = new ProviderClient(context);
    }

    /**
     * Verdicts of the given versions, as lists keyed by the cache key (the option hash).
     */
    public final HashMap loadResults(String sigLibVersion, String engineVersion) {
        // The return type is raw; callers receive Strings mapped to Lists of AvAppInfo.
        HashMap<String, List<AvAppInfo>> results = new HashMap<String, List<AvAppInfo>>();
        Cursor cursor = client.query(DbHelper.TABLE_SCAN_RESULT, "siglib_version = ? AND engine_version = ?",
                new String[]{sigLibVersion, engineVersion});
        // A null cursor gives an empty map, the same as having no cached verdicts.
        if (cursor == null) {
            return results;
        }
        try {
            while (cursor.moveToNext()) {
                AvAppInfo info = new AvAppInfo();
                // Only these four columns are read. The version fields stay null, because the
                // query has already fixed them.
                info.setOptionHash(cursor.getString(cursor.getColumnIndexOrThrow("option_hash")));
                info.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("file_hash")));
                info.setVirusName(cursor.getString(cursor.getColumnIndexOrThrow("virus_name")));
                info.setDangerLevel(cursor.getInt(cursor.getColumnIndexOrThrow("danger_level")));
                // Rows with the same option hash share one list. A null option hash is a valid
                // HashMap key and gets its own bucket.
                List<AvAppInfo> bucket = results.get(info.getCacheKey());
                if (bucket == null) {
                    bucket = new ArrayList<AvAppInfo>();
                    results.put(info.getCacheKey(), bucket);
                }
                bucket.add(info);
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    /**
     * Drops the verdicts of any other siglib or engine version.
     */
    public final int dropOtherVersions(String sigLibVersion, String engineVersion) {
        // Example: keeping "5"/"2" deletes rows with "5"/"3" or "4"/"2". Rows whose version
        // columns are NULL are kept, since a SQL comparison with NULL is never true. Returns the
        // number of rows deleted.
        return client.delete(DbHelper.TABLE_SCAN_RESULT, "siglib_version != ? OR engine_version != ?",
                new String[]{sigLibVersion, engineVersion});
    }

    /**
     * Every element must be an AvAppInfo; anything else throws ClassCastException.
     */
    public final int saveResults(List infos) {
        ContentValues[] rows = new ContentValues[infos.size()];
        for (int i = 0; i < rows.length; i++) {
            AvAppInfo info = (AvAppInfo) infos.get(i);
            rows[i] = new ContentValues();
            rows[i].put("option_hash", info.getCacheKey());
            rows[i].put("file_hash", info.getFileHash());
            rows[i].put("virus_name", info.getVirusName());
            rows[i].put("danger_level", info.getDangerLevel());
            rows[i].put("siglib_version", info.getSigLibVersion());
            rows[i].put("engine_version", info.getEngineVersion());
        }
        // An empty list returns 0 without calling the provider.
        return rows.length == 0 ? 0 : client.bulkInsert(DbHelper.TABLE_SCAN_RESULT, rows);
    }
}
