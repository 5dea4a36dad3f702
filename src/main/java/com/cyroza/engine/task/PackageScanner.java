/*
 * Walks installed packages or file paths, handing each item to an optional ScanListener, and
 * returns how many items it handed over, or how many it counted when no listener is set.
 * isCancelled is polled before each item, so a cancel ends the walk with the count so far. For
 * packages, filterMode decides which ones pass; paths are descended recursively through
 * ScanFileFilter.
 */
package com.cyroza.engine.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyroza.engine.scan.AppInfoHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PackageScanner {

    private final PackageManager packageManager;
    private int filterMode;
    private ScanListener listener;

    public PackageScanner(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public final void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public final void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public final int scanInstalledPackages() {
        List<PackageInfo> packageInfos =
                AppInfoHelper.getInstalledPackages(packageManager);

        List<PackageInfo> filteredInfos;
        // An empty package list still reports a total of 0, while a listener that is already
        // cancelled gets no total.
        if (packageInfos == null || packageInfos.isEmpty()) {
            if (listener != null) {
                listener.onTotalCount(0);
            }
            filteredInfos = Collections.emptyList();
        } else if (listener != null && listener.isCancelled()) {
            filteredInfos = Collections.emptyList();
        } else {
            filteredInfos = new ArrayList<PackageInfo>();
            boolean cancelled = false;
            for (PackageInfo packageInfo : packageInfos) {
                if (listener != null && listener.isCancelled()) {
                    cancelled = true;
                    break;
                }

                ApplicationInfo info = packageInfo.applicationInfo;
                // Mode 0 keeps everything; a mode with bit 1 set, such as 1 or 3, keeps only
                // non-system apps, and other modes, such as 2, keep all.
                if (filterMode == 0) {
                    filteredInfos.add(packageInfo);
                    continue;
                }

                // Filter bit 1 excludes system apps
                if ((filterMode != 1 && (filterMode & 1) == 0)
                        || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    filteredInfos.add(packageInfo);
                }
            }

            // A cancel during filtering skips the total, and while the cancel holds the loop below
            // returns 0 at its first check.
            if (!cancelled && listener != null) {
                listener.onTotalCount(filteredInfos.size());
            }
        }

        int objCount = 0;
        // Without a listener, every kept package is counted.
        for (PackageInfo packageInfo : filteredInfos) {
            if (listener != null) {
                if (listener.isCancelled()) {
                    return objCount;
                }
                listener.onPackageScanned(packageInfo);
            }
            ++objCount;
        }
        filteredInfos.clear();
        return objCount;
    }

    /**
     * Sums the files reported for each path; a null or empty list, or a cancelled listener, gives
     * 0.
     */
    public final int scanPaths(List<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            return 0;
        }

        if (listener != null && listener.isCancelled()) {
            return 0;
        }

        int objCount = 0;
        FileFilter filter = new ScanFileFilter();
        for (String path : pathList) {
            if (listener != null && listener.isCancelled()) {
                return objCount;
            }
            objCount += scanDirectory(path, filter);
        }
        return objCount;
    }

    /**
     * A plain file counts 1, a directory adds its accepted regular files and recurses into its
     * subdirectories, and a missing path gives 0.
     */
    private int scanDirectory(String path, FileFilter filter) {
        int objCount = 0;
        File dir = new File(path);
        if (!dir.exists()) {
            return 0;
        }

        if (dir.isDirectory()) {
            // listFiles gives null when the directory cannot be read, which then counts 0.
            File[] files = dir.listFiles(filter);
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (listener != null) {
                            if (listener.isCancelled()) {
                                // Returns the partial count; enclosing calls report nothing more
                                // while the cancel holds, since each file is checked before it is
                                // reported.
                                return objCount;
                            }
                            listener.onFileScanned(file.getAbsolutePath());
                        }
                        ++objCount;
                    } else if (file.isDirectory()) {
                        objCount += scanDirectory(file.getAbsolutePath(), filter);
                    }
                }
            }
        } else if (dir.isFile()) {
            if (listener != null) {
                if (listener.isCancelled()) {
                    return 0;
                }
                listener.onFileScanned(dir.getAbsolutePath());
            }
            ++objCount;
        }
        return objCount;
    }
}
