package com.cyroza.engine.util;

import android.content.res.AssetManager;

import java.util.List;

/**
 * Unpacks the SDK's asset archives; the native engine implements it through PlatformAdapter.
 */
public interface AssetExtractor {

    /**
     * Names the ABI whose native libraries are taken from the archive.
     */
    String getCpuPlatform();

    /**
     * Extracts the asset archive into outputDir, leaving out entries under the listed prefixes;
     * a negative result means failure.
     */
    int unzipAssets(AssetManager mgr, String filePath, String outputDir, List list);

    /**
     * Returns the text of one entry of the asset archive, or null.
     */
    String readAsset(AssetManager mgr, String filePath, String entryName);
}
