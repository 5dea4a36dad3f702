package com.cyroza.engine.whitelist;

import android.text.TextUtils;

import com.cyroza.engine.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages known to be clean, each with the size of its file, read from "whitelist.conf" in the av
 * data dir: one "package size" pair a line.
 */
public final class ScanWhitelist {

    private static final ScanWhitelist INSTANCE = new ScanWhitelist();
    private volatile String path;
    /**
     * Volatile and only ever replaced whole, so shouldScan sees either the old set or the new one.
     */
    private volatile Set<String> entries = new HashSet<String>();

    public static ScanWhitelist getInstance() {
        return INSTANCE;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * Replaces the entries with those of the file; a missing file leaves none.
     */
    public final void load() {
        Set<String> loaded = new HashSet<String>();
        // With no path set there is no file to read and the list ends up empty.
        String text = path == null ? null : FileUtil.readText(new File(path, "whitelist.conf").getAbsolutePath());
        if (text != null) {
            // Splits on "\n"; a trailing "\r" is removed by the trim below.
            for (String line : text.split("\n")) {
                // Any run of whitespace separates the fields; blank lines and lines without
                // exactly two fields are skipped.
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2) {
                    // Stored as "package size" with one space to match the key shouldScan builds.
                    // The size stays text, so "0123" never matches size 123.
                    loaded.add(parts[0] + ' ' + parts[1]);
                }
            }
        }
        entries = loaded;
    }

    /**
     * False for a listed package whose file has the listed size.
     */
    public final boolean shouldScan(String packageName, long size) {
        // An empty package name is always scanned. "com.example.a 4096" in the file makes
        // ("com.example.a", 4096) false.
        return TextUtils.isEmpty(packageName) || !entries.contains(packageName + ' ' + size);
    }
}
