/*
 * Drives one scan's reporting and caching: begin, then scanPackage per item, notifyResult for
 * items the caller scanned, then reportEnd, with stop callable from another thread at any point.
 * Events reach the ScanEventHandler as main-thread messages with codes 1 to 6. Every send is made
 * under lock and, apart from stop's, only while not stopped, so nothing but the stop message
 * follows a stop. After a stop, each later step throws ScanStoppedException at its next
 * checkStopped. The ScanCache, when set, is loaded at begin, consulted and fed per item, and saved
 * at reportEnd or stop.
 */
package com.cyroza.engine.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.scan.AppInfoHelper;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.task.exception.ScanStoppedException;

import java.io.File;

public final class ScanSession implements ScanController {

    /**
     * Guards handler together with the stopped check, so no message is sent to a handler that
     * detachHandler has already cleared.
     */
    private final Object lock = new Object();
    private final Context context;

    private Handler handler;
    private long scanDelay;
    /**
     * Volatile so a stop from another thread is seen by the scanning thread without taking the
     * lock.
     */
    private volatile boolean stopped;
    private ScanCache cache;
    private String sigLibVersion;
    private String engineVersion;

    public ScanSession(Context context) {
        this.context = context;
    }

    @Override
    public final void setScanDelay(long delay) {
        this.scanDelay = delay;
    }

    @Override
    public final void setScanCache(ScanCache cache) {
        this.cache = cache;
    }

    @Override
    public final void setEventHandler(ScanEventHandler eventHandler) {
        // Wraps the callback in a main-looper Handler, so events run on the main thread whatever
        // thread the scan runs on.
        this.handler = new Handler(Looper.getMainLooper(), eventHandler);
    }

    @Override
    public final void begin() {
        // A stop that came before the listing task began stays in force: no start message follows
        // it.
        synchronized (lock) {
            if (handler != null && !stopped) {
                // 1: scan started
                handler.sendEmptyMessage(1);
            }
        }

        // Read once per session and stamped onto every item, so all items of one session carry the
        // same pair.
        AVLA engine = AVLA.getInstance();
        sigLibVersion = engine.getSigLibVersion();
        engineVersion = engine.getEngineVersion();

        if (cache != null) {
            cache.loadCache();
        }
    }

    @Override
    public final void reportProgress(int progress) {
        synchronized (lock) {
            if (handler != null && !stopped) {
                // 2: progress update
                Message msg =
                        handler.obtainMessage(2, progress, 0);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds the item's AvAppInfo, reports it as being detected, stamps option hash, file hash and
     * versions, then lets the cache settle it. A settled item is reported as scanned here. A
     * non-null return means the caller must scan the item and pass it to notifyResult.
     */
    @Override
    public final AvAppInfo scanPackage(AVLScanOption option, PackageInfo packageInfo,
            String filePath) {
        checkStopped();
        long targetTime = System.currentTimeMillis();
        AvAppInfo appInfo;
        if (packageInfo != null) {
            appInfo = AppInfoHelper.toAppInfo(packageInfo, context.getPackageManager());
            appInfo.setArchive(false);
        } else {
            appInfo = AppInfoHelper.getArchiveAppInfo(context, filePath);
            appInfo.setArchive(true);
        }
        synchronized (lock) {
            if (handler != null && !stopped) {
                // 3: item is being detected
                Message msg = handler.obtainMessage(3,
                        appInfo);
                handler.sendMessage(msg);
            }
        }

        appInfo.setOptionHash(option.getOptionHash());
        String appPath = appInfo.getPath();
        String md5Str = null;
        File file = new File(appPath);
        if (file.exists()) {
            long lastModifyTime = file.lastModified();
            long fileSize = file.length();
            // Identity key built from path, size and modification time
            StringBuilder keyBuilder = new StringBuilder(appPath);
            // E.g. size 255 and modification time 4096 append ff and 1000 to the path, so a
            // changed size or time gives a different key and hash.
            keyBuilder.append(Long.toHexString(fileSize)).append(Long.toHexString(
                    lastModifyTime));
            String key = keyBuilder.toString();
            md5Str = AVLA.getInstance().getStringMD5(key, 32);
        }
        appInfo.setFileHash(md5Str);
        appInfo.setSigLibVersion(sigLibVersion);
        appInfo.setEngineVersion(engineVersion);

        // Checked again before touching the cache, since a stop may have come during the hashing.
        checkStopped();
        if (cache != null) {
            // True for an item the cache trusts (the host app itself, a whitelisted package): it is
            // reported clean at once, and null is returned so the caller does not scan it.
            if (cache.shouldSkip(appInfo)) {
                appInfo.setVirusName(null);
                appInfo.setDangerLevel(0);
                throttle(targetTime);
                sendAppInfo(appInfo);
                return null;
            }

            checkStopped();
            AvAppInfo cached = cache.findCached(appInfo);
            // A cache hit copies the cached verdict: virus name and danger level.
            if (cached != null) {
                appInfo.setVirusName(cached.getVirusName());
                appInfo.setDangerLevel(cached.getDangerLevel());
                throttle(targetTime);
                sendAppInfo(appInfo);
                return null;
            }
        }

        checkStopped();
        throttle(targetTime);
        return appInfo;
    }

    /**
     * Reports the caller's result first, then queues it in the cache; after a stop the report is
     * dropped and checkStopped throws before the cache is touched.
     */
    @Override
    public final void notifyResult(AvAppInfo appInfo) {
        sendAppInfo(appInfo);

        checkStopped();
        if (cache != null) {
            cache.addPending(appInfo);
        }
    }

    @Override
    public final void reportEnd(int resultCode) {
        synchronized (lock) {
            if (handler != null && !stopped) {
                // 5: scan finished
                Message msg =
                        handler.obtainMessage(5, resultCode, 0);
                handler.sendMessage(msg);
            }
        }

        // When stopped, the throw skips this save, which stop has already made.
        checkStopped();
        if (cache != null) {
            cache.saveCache();
        }
    }

    @Override
    public final void stop() {
        // Set before taking the lock, so any send still waiting on the lock sees stopped and drops
        // its message, leaving the stop message as the last one posted.
        stopped = true;

        synchronized (lock) {
            if (handler != null) {
                // 6: scan stopped
                handler.sendEmptyMessage(6);
            }
        }

        if (cache != null) {
            cache.saveCache();
        }
    }

    /**
     * Clears the handler so no further event is posted, the stop message included.
     */
    public final void detachHandler() {
        synchronized (lock) {
            handler = null;
        }
    }

    private void checkStopped() {
        if (stopped) {
            // sneakyThrow lets this checked exception leave methods that declare none, unwinding
            // the scan from any of these calls.
            throw sneakyThrow(new ScanStoppedException("call stop scan"));
        }
    }

    private void sendAppInfo(AvAppInfo appInfo) {
        synchronized (lock) {
            if (handler != null && !stopped) {
                // 4: item scanned
                Message msg = handler.obtainMessage(4, appInfo);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Sleeps the rest of scanDelay, measured from targetTime: with a delay of 200, 50 ms already
     * spent sleeps 150, while 250 ms spent sleeps nothing. An interrupt just ends the sleep early.
     */
    private void throttle(long targetTime) {
        if (scanDelay > 0) {
            long operationTakenTime = System.currentTimeMillis() - targetTime;
            if (operationTakenTime < scanDelay) {
                try {
                    long delaySpan = scanDelay - operationTakenTime;
                    Thread.sleep(delaySpan);
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
