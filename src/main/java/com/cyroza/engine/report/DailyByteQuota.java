/*
 * Limits log uploads on mobile data to a daily byte budget. Wi-Fi uploads are always allowed, and
 * uploads on any other connection are refused. canSend checks a file against the running total and
 * remembers its size by path. recordSent later adds that remembered size to the total and saves it
 * in preferences under a key built from today's date, so a new day starts from whatever its own
 * key holds.
 */
package com.cyroza.engine.report;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.support.AvlContext;
import com.cyroza.engine.support.PrefsStore;
import com.cyroza.engine.util.NetworkUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DailyByteQuota implements FileQuota {

    /**
     * Holds file sizes captured in canSend, keyed by absolute path, so recordSent adds the size
     * seen at check time.
     */
    private final Map fileSizes = new HashMap();
    private String currentDay;
    // Bytes sent on the current day, stored in prefs under log_send_bytes_<yyyyMMdd>.
    private static long dailyBytes = -1L;

    @Override
    public boolean canSend(File file) {
        Context context = AvlContext.getInstance();
        if (NetworkUtil.isWifiConnected(context)) {
            return true;
        }
        if (!NetworkUtil.isMobileConnected(context)) {
            return false;
        }
        loadDailyBytes(context);
        long fileSize = file.length();
        fileSizes.put(file.getAbsolutePath(), fileSize);
        // The budget is 102400 bytes. With 90000 already sent, a 12000-byte file passes (102000),
        // but a 15000-byte one does not (105000).
        return dailyBytes + fileSize < 102400L;
    }

    @Override
    public void recordSent(File file) {
        Context context = AvlContext.getInstance();
        if (!NetworkUtil.isMobileConnected(context)) {
            return;
        }
        loadDailyBytes(context);
        Long fileSize = (Long) fileSizes.get(file.getAbsolutePath());
        long bytes = fileSize == null ? 0L : fileSize;
        dailyBytes += bytes;
        saveDailyBytes(context);
    }

    private synchronized void loadDailyBytes(Context context) {
        long now = System.currentTimeMillis();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(now));
        // The cached total is reused until the date string changes.
        if (TextUtils.equals(currentDay, today) && dailyBytes != -1L) {
            return;
        }
        currentDay = today;
        PrefsStore store = new PrefsStore(context);
        dailyBytes = store.getLong(String.format("log_send_bytes_%s", today));
    }

    private synchronized void saveDailyBytes(Context context) {
        PrefsStore store = new PrefsStore(context);
        long now = System.currentTimeMillis();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(now));
        store.putLong(String.format("log_send_bytes_%s", today), dailyBytes);
        String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(now - 24L * 60L * 60L * 1000L));
        store.remove(String.format("log_send_bytes_%s", yesterday));
    }
}
