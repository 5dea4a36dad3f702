/*
 * Starts update checks and downloads as tasks on a shared pool, or runs an update on the caller's
 * thread. The return code tells callers why nothing started: 0 started, -1 busy, -2 updates not
 * allowed by isNewVersion, -4 no network, and from runSyncUpdate also -3 for a failed update. A
 * start is claimed with getAndSet on checkRunning or syncRunning, and a recorded checkTask or
 * downloadTask blocks another start of its kind until checkEnded or downloadEnded clears it. One
 * Updater is shared, so a check is refused while it updates and a download while it checks.
 */
package com.cyroza.engine.dispatch;

import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.threadpool.ReusableThreadPool;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateManager {

    private final ReusableThreadPool executor =
            new ReusableThreadPool(2, 600000L, "update-manager-thread");
    private final UpdateTaskBase config;
    final AtomicBoolean syncRunning;
    final AtomicBoolean checkRunning;
    ReleaseTask downloadTask;
    final Updater worker;
    ConnectTask checkTask;

    public UpdateManager(UpdateTaskBase config) {
        this.config = config;
        this.worker = new Updater(config);
        this.checkRunning = new AtomicBoolean(false);
        this.syncRunning = new AtomicBoolean(false);
    }

    public UpdateManager(SdkModule sdkModule) {
        this.config = new DefaultUpdateConfig(sdkModule);
        this.worker = new Updater(config);
        this.checkRunning = new AtomicBoolean(false);
        this.syncRunning = new AtomicBoolean(false);
    }

    public final int startCheck(UpdateHandler handler) {
        // Early refusal only; the getAndSet below is what stops two callers from both starting.
        if (checkRunning.get()) {
            return -1;
        }

        if (!config.isNewVersion()) {
            return -2;
        }

        if (!config.isNetworkAvailable()) {
            return -4;
        }

        int result = -1;
        // With a task still recorded or the worker updating, result stays -1 and checkRunning is
        // not set.
        if (checkTask == null && !worker.isUpdating()) {
            if (!checkRunning.getAndSet(true)) {
                checkTask = new ConnectTask(this, handler);
                executor.execute(checkTask);
                result = 0;
            } else {
                result = -1;
            }
        }
        if (result == 0) {
            config.flushLogs();
        }
        return result;
    }

    public final int startDownload(UpdateHandler handler) {
        if (syncRunning.get()) {
            return -1;
        }

        if (!config.isNewVersion()) {
            return -2;
        }

        if (!config.isNetworkAvailable()) {
            return -4;
        }

        int result = -1;
        if (downloadTask == null && !worker.isChecking()) {
            if (!syncRunning.getAndSet(true)) {
                downloadTask = new ReleaseTask(this, handler);
                executor.execute(downloadTask);
                result = 0;
            } else {
                result = -1;
            }
        }
        if (result == 0) {
            config.flushLogs();
        }
        return result;
    }

    public final int runSyncUpdate() {
        if (syncRunning.get()) {
            return -1;
        }

        if (!config.isNewVersion()) {
            return -2;
        }

        if (!config.isNetworkAvailable()) {
            return -4;
        }

        // getAndSet, as in startDownload, so only one caller past the get() runs the update.
        if (syncRunning.getAndSet(true)) {
            return -1;
        }
        int result;

        try {
            if (worker.isChecking()) {
                result = -1;
            } else {
                // Negative worker results become -3; zero and positive ones pass through
                // unchanged.
                result = worker.update(null);
                if (result < 0) {
                    result = -3;
                } else if (result == 0) {
                    result = 0;
                }
            }
            config.flushLogs();
        } finally {
            syncRunning.set(false);
        }
        return result;
    }

    public final int cancel() {
        return worker.requestCancel();
    }

    /**
     * Called when a check task ends, so that a later check can start.
     */
    final void checkEnded() {
        checkTask = null;
    }

    /**
     * Called when a download task ends, so that a later update can start.
     */
    final void downloadEnded() {
        downloadTask = null;
    }
}
