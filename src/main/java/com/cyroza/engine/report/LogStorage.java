/*
 * Writes log records to size-capped, rolling files in the configured directory and lists them for
 * upload. The constructor resolves the process name once and derives both file paths from it.
 * appendLog then prunes old files, rolls over to the next numbered file at 20480 bytes, and
 * appends encoded text under the shared file lock. writeHeartbeat replaces a single heartbeat file
 * that SendTask uploads when no regular log was sent. Writing only happens when bit 1 of the
 * configured flags is set.
 */
package com.cyroza.engine.report;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.report.codec.LogCodec;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.CharsetUtil;
import com.cyroza.engine.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;

public final class LogStorage {

    private final SdkModule settings;
    private final String logTag;
    private final String defaultTag;
    private final String processName;
    private final String logDir;
    private final int maxFiles;
    private final String processTag;
    private final ReporterConfig config;
    private String defaultLogPath;
    private String tagLogPath;

    public LogStorage(ReporterConfig config) {
        settings = config.getSettings();
        this.config = config;
        logTag = config.getLogTag();
        defaultTag = config.getDefaultTag();
        logDir = config.getLogDir();
        int maxFilesValue = config.getMaxLogFiles();
        // A configured limit of 0 means 100 files.
        int maxFilesLimit = maxFilesValue == 0 ? 100 : maxFilesValue;
        maxFiles = maxFilesLimit;
        String currentProcessName = currentProcessName(settings.getContext());
        processName = currentProcessName;
        // Both paths are built from the process name, so it must be resolved first.
        tagLogPath = buildLogPath(logTag);
        defaultLogPath = buildLogPath(defaultTag);
        // Computed once here and used for every upload.
        processTag = this.config.getProcessName(settings.getContext());
    }

    // Log files roll over at 20 KB; the number after the last '_' is the part index.
    private static String nextLogFileName(String directory, String fileName) {
        // Returns the name unchanged while the file is missing or under the limit, or when the
        // name has no '_'. Otherwise the digits between the last '_' and the last '.' are parsed
        // and incremented, and the first name that is free or not yet full is taken. For
        // 'app_X_.log' the empty suffix fails to parse and index stays 0, so 'app_X_0.log' is
        // tried, then 'app_X_1.log' if that one is full too.
        File file = new File(directory, fileName);
        long fileSize = file.length();
        long maxLogSize = 20480L;
        if (file.exists() && fileSize >= maxLogSize) {
            int underscore = fileName.lastIndexOf(95);
            if (underscore == -1) {
                return fileName;
            }
            String prefix = fileName.substring(0, underscore + 1);
            // Assumes a '.' follows the last '_', as in the names buildLogPath creates.
            String suffix = fileName.substring(underscore + 1, fileName.lastIndexOf(46));
            int index = 0;
            try {
                index = Integer.parseInt(suffix);
                index++;
            } catch (NumberFormatException e) {
                Logger.error("%s: getLogFileName meets exception", "LogStorage", e);
            }
            String candidate;
            File candidateFile;
            for (;;) {
                StringBuilder sb = new StringBuilder();
                sb.append(prefix).append(index).append(".log");
                candidate = sb.toString();
                candidateFile = new File(directory, candidate);
                if (!candidateFile.exists() || candidateFile.length() < maxLogSize) {
                    break;
                }
                index++;
            }
            return candidate;
        }
        return fileName;
    }

    private static String currentProcessName(Context context) {
        // The package name is the fallback when no running process matches this pid.
        String currentProcessName = context.getPackageName();
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        if (manager != null) {
            List processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (Object object : processes) {
                    ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) object;
                    if (info == null) {
                        continue;
                    }
                    if (info.pid == pid) {
                        currentProcessName = info.processName;
                        break;
                    }
                }
            }
        }
        return currentProcessName;
    }

    /**
     * Recurses into subdirectories. Bit 1 of includeFlags keeps files whose path contains the log
     * tag and bit 2 keeps the rest, so 3 returns everything and 0 returns nothing. A missing or
     * unreadable directory yields an empty list.
     */
    private ArrayList listLogFiles(File root, int includeFlags) {
        ArrayList files = new ArrayList();
        File[] fileArray = root.listFiles();
        if (fileArray == null) {
            return files;
        }
        for (File child : fileArray) {
            if (child.isDirectory()) {
                files.addAll(listLogFiles(child, includeFlags));
            } else {
                String path = child.getAbsolutePath();
                if ((includeFlags & 1) != 0 && path.contains(logTag)) {
                    files.add(child);
                }
                if ((includeFlags & 2) != 0 && !path.contains(logTag)) {
                    files.add(child);
                }
            }
        }
        return files;
    }

    public ArrayList listAllLogs(int includeFlags) {
        File root = new File(logDir);
        return listLogFiles(root, includeFlags);
    }

    /**
     * A file counts as tagged when its parent path contains the log tag; null files and files
     * without a parent do not.
     */
    public boolean belongsToTag(File file) {
        if (file != null) {
            String parentPath = file.getParent();
            return !TextUtils.isEmpty(parentPath) && parentPath.contains(logTag);
        }
        return false;
    }

    public String getProcessTag() {
        return processTag;
    }

    public void appendLog(String logLine) {
        if ((config.getFlags() & 1) != 0 && !TextUtils.isEmpty(logLine)) {
            // Only untagged files count toward the limit, and only they are pruned.
            ArrayList files = listAllLogs(2);
            if (files.size() >= maxFiles) {
                ArrayList toDelete = files;
                Collections.sort(toDelete, new FileAgeComparator(this));
                // Deletes the oldest tenth, rounding down. With maxFiles 100 and 105 files, 10 are
                // removed, and with fewer than 10 files none are.
                int deleteCount = toDelete.size() / 10;
                for (int i = 0; i < deleteCount; i++) {
                    ((File) toDelete.get(i)).delete();
                }
            }
            // Decided before the lock is taken, from the line's char count plus the current file
            // size. For example, 20000 bytes on disk plus a 500-char line rolls over.
            boolean rollOver = logLine.length() + new File(defaultLogPath).length() >= 20480L;
            if (rollOver) {
                File defaultLogFile = new File(defaultLogPath);
                String nextName = nextLogFileName(defaultLogFile.getParent(), defaultLogFile.getName());
                defaultLogPath = defaultLogFile.getParent() + File.separator + nextName;
            }
            Lock lock = LockPool.getFileLock();
            if (lock == null) {
                return;
            }
            lock.lock();
            try {
                // Whether the file exists decides the format: an existing file only gets the
                // encoded line appended.
                boolean fileExists = new File(defaultLogPath).exists();
                byte[] data;
                if (fileExists) {
                    StringBuffer sb = new StringBuffer();
                    data = LogCodec.encode(sb.append(logLine).append("\n").toString());
                } else {
                    // A new file starts with the header line.
                    String heartbeat = getHeartbeatInfo();
                    StringBuffer sb = new StringBuffer();
                    String content = sb.append(heartbeat).append("\n").append(logLine).append("\n").toString();
                    byte[] encoded = LogCodec.encode(content);
                    data = LogCodec.pack(encoded);
                }
                // Appends to the file. IO and other failures are printed, and the lock is still
                // released in finally.
                CharsetUtil.writeBytes(data, new File(defaultLogPath), true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Overwrites heart_beat.log in the log directory with the header and the given line, packed.
     * Returns that file even when the write failed, and returns null when bit 1 of the flags is
     * clear or the line is empty.
     */
    public File writeHeartbeat(String heartbeatLine) {
        if ((config.getFlags() & 1) != 0 && !TextUtils.isEmpty(heartbeatLine)) {
            Lock lock = LockPool.getFileLock();
            if (lock == null) {
                return null;
            }
            File dir = new File(logDir);
            File heartbeatFile = new File(dir, "heart_beat.log");
            lock.lock();
            try {
                String heartbeatInfo = getHeartbeatInfo();
                StringBuffer sb = new StringBuffer();
                String content = sb.append(heartbeatInfo).append("\n").append(heartbeatLine).append("\n").toString();
                byte[] data = LogCodec.pack(LogCodec.encode(content));
                CharsetUtil.writeBytes(data, heartbeatFile, false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            return heartbeatFile;
        }
        return null;
    }

    private String getHeartbeatInfo() {
        return config.getHeartbeatInfo();
    }

    /**
     * Creates the log directory if needed and builds the file name from the process name with '.'
     * and ':' turned into '_', then the tag, then '_.log'. Process 'app.demo:sync' with tag 'X'
     * gives 'app_demo_sync_X_.log', or a numbered successor if that file is full. An empty tag
     * falls back to the default tag.
     */
    private String buildLogPath(String tag) {
        String directory = logDir;
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String safeTag = TextUtils.isEmpty(tag) ? defaultTag : tag;
        String namePrefix = processName.replaceAll("[.:]", "_") + "_" + safeTag + "_.log";
        String fileName = nextLogFileName(directory, namePrefix);
        return directory + File.separator + fileName;
    }
}
