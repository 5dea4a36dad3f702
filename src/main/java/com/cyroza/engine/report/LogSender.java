/*
 * Uploads stored log files. send queues a SendTask on this sender's own worker only when a context
 * exists, networking is enabled in the module options and a network is available. SendTask reads
 * the fields here and calls sendFile once per file, and sendFile serializes uploads with a lock
 * chosen by the file's directory.
 */
package com.cyroza.engine.report;

import com.cyroza.engine.net.client.ApacheHttpClient;
import com.cyroza.engine.net.params.BasicParams;
import com.cyroza.engine.net.params.HttpParams;
import com.cyroza.engine.report.error.ReportException;
import com.cyroza.engine.report.message.ErrorCodes;
import com.cyroza.engine.report.message.ErrorRecord;
import com.cyroza.engine.report.message.ReportEntry;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.NetworkUtil;
import com.cyroza.engine.threadpool.ReusableThreadPool;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

public final class LogSender {

    final ReporterConfig config;
    final String logUrl;
    final LogStorage storage;
    final FileQuota quota;
    final SdkModule settings;
    private final Executor executor;

    public LogSender(LogStorage storage, ReporterConfig config) {
        executor = new ReusableThreadPool(1, 600000L, "log-sender-thread");
        settings = config.getSettings();
        this.storage = storage;
        this.config = config;
        FileQuota configuredQuota = config.getFileQuota();
        // A missing quota falls back to the daily byte budget.
        quota = configuredQuota == null ? new DailyByteQuota() : configuredQuota;
        logUrl = config.getLogUrl();
    }

    public void send(LogListener listener) {
        if (settings.getContext() != null) {
            if (settings.getModuleInfo().getOptions().isNetworkEnabled()) {
                if (NetworkUtil.isNetworkAvailable(settings.getContext())) {
                    executor.execute(new SendTask(this, listener));
                }
            }
        }
    }

    /**
     * Sets the entry's error code, using one code for a malformed URL and another for all other
     * failures.
     */
    static void reportError(Exception exception, ReportEntry entry) {
        String errorCode;
        if (exception instanceof MalformedURLException) {
            errorCode = ErrorCodes.concat("3", "0202");
        } else {
            errorCode = ErrorCodes.concat("3", "0201");
        }
        entry.setCode(errorCode);
        ErrorRecord record = new ErrorRecord();
        record.setTimestamp(System.currentTimeMillis());
        record.setThrowable(exception);
        record.setTag(errorCode);
    }

    void sendFile(String url, File file) throws IOException, ReportException {
        Lock lock;
        if (storage.belongsToTag(file)) {
            // Files under the log-tag directory use the network lock and all others use the file
            // lock, so uploading a default log cannot overlap appendLog writing to it.
            lock = LockPool.getNetLock();
        } else {
            lock = LockPool.getFileLock();
        }
        if (lock == null) {
            return;
        }
        lock.lock();
        try {
            String processName = storage.getProcessTag();
            BasicParams params = new BasicParams();
            // Connecting and the socket each time out after 5000 ms, and a new client is built for
            // every file.
            HttpParams.setConnectionTimeout(params, 5000);
            HttpParams.setSoTimeout(params, 5000);
            ApacheHttpClient client = new ApacheHttpClient(params);
            // LogUploader places the process tag, when it is non-empty, into the uploaded body.
            LogUploader.upload(client, url, file, processName);
        } finally {
            lock.unlock();
        }
    }
}
