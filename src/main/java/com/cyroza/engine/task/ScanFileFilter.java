package com.cyroza.engine.task;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories, to walk into, and .apk files.
 */
final class ScanFileFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        // Locale.US keeps ".APK" matching under locales, such as Turkish, that lowercase letters
        // differently.
        return file.isDirectory() || file.getName().toLowerCase(java.util.Locale.US).endsWith(".apk");
    }
}
