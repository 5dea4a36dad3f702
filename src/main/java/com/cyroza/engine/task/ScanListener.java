/*
 * Receives items and the total from PackageScanner, which polls isCancelled before each item to
 * stop early.
 */
package com.cyroza.engine.task;

import android.content.pm.PackageInfo;

public interface ScanListener {

    void onPackageScanned(PackageInfo packageInfo);

    void onFileScanned(String filePath);

    void onTotalCount(int count);

    boolean isCancelled();
}
