/*
 * Implements AssetExtractor by passing each call straight to the shared AVLA native functions.
 * These calls only work once the native library has been loaded.
 */
package com.cyroza.engine.security;

import android.content.res.AssetManager;

import com.cyroza.engine.util.AssetExtractor;

import java.util.List;

/**
 * Asset helpers backed by the AVLA native functions.
 */
public final class PlatformAdapter implements AssetExtractor
{
    @Override
    public final String getCpuPlatform() {
        return AVLA.getInstance().getCpuPlatform();
    }

    @Override
    public final int unzipAssets( AssetManager mgr, String filePath, String outputDir, List list ) {
        return AVLA.getInstance().unzipAssetsFileEfficient(mgr, filePath, outputDir, list);
    }

    @Override
    public final String readAsset(AssetManager mgr, String filePath, String outputDir) {
        return AVLA.getInstance().readAssetsFileEfficient(mgr, filePath, outputDir);
    }
}
