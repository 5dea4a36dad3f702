package com.cyroza.engine.whitelist;

import com.cyroza.engine.scan.AvScanner;

/**
 * Reloads the whitelist from the scanner's data dir before its data is updated.
 */
public final class ScanPreloader {

    private final AvScanner scanner;

    public ScanPreloader(AvScanner scanner) {
        this.scanner = scanner;
    }

    public final void preload() {
        ScanWhitelist whitelist = ScanWhitelist.getInstance();
        // An empty sub-dir name points the whitelist at the scanner's data dir itself.
        whitelist.setPath(scanner.getSubDir(""));
        // load replaces all entries; without the file the whitelist is empty and every package is
        // scanned.
        whitelist.load();
    }
}
