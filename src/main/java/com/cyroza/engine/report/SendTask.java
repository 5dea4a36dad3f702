/*
 * Uploads every stored log file in one pass and reports a summary entry to the listener. It needs
 * a log URL and at least one file. When bit 2 of the flags is set, each large-enough file the
 * quota allows is sent and recorded, and if none went out a heartbeat file is written and sent
 * instead. The entry keeps the code of the last failure, or 00000 if there was none, plus the
 * elapsed time.
 */
package com.cyroza.engine.report;

import com.cyroza.engine.report.error.ReportException;
import com.cyroza.engine.report.message.ReportEntry;
import com.cyroza.engine.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;

final class SendTask implements Runnable {

    private final LogListener listener;
    final LogSender sender;

    public SendTask(LogSender sender, LogListener listener) {
        this.sender = sender;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (sender.logUrl == null) {
            return;
        }
        ArrayList files = sender.storage.listAllLogs(3);
        if (files.isEmpty()) {
            return;
        }
        ReportEntry entry = new ReportEntry();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setDetail(sender.settings.getModuleInfo().getName());
        entry.setNetworkType(NetworkUtil.getNetworkType(sender.settings.getContext()));
        entry.setStep(16);
        entry.setUrl(sender.logUrl);
        entry.setCode("00000");
        long startTime = System.currentTimeMillis();
        int sentCount = 0;
        if ((sender.config.getFlags() & 2) != 0) {
            Iterator it = files.iterator();
            while (it.hasNext()) {
                File file = (File) it.next();
                // Files of 100 bytes or less stay on disk and are not sent.
                if (!file.exists() || file.length() <= 100L) {
                    continue;
                }
                if (!sender.quota.canSend(file)) {
                    continue;
                }
                try {
                    sender.sendFile(sender.logUrl, file);
                    // Counted against the quota only after a successful upload, which has also
                    // deleted the file.
                    sender.quota.recordSent(file);
                    sentCount++;
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                    LogSender.reportError(ex, entry);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LogSender.reportError(ex, entry);
                } catch (ReportException ex) {
                    // A server rejection keeps the code and message set by LogUploader.
                    entry.setCode(ex.getCode());
                    entry.setErrorMessage(ex.getMessage());
                }
            }
            // Nothing was uploaded: send a heartbeat file instead.
            if (sentCount == 0) {
                File heartbeatFile = sender.storage.writeHeartbeat("heart_beat");
                if (heartbeatFile != null && heartbeatFile.exists()
                        && (sender.config.getFlags() & 2) != 0) {
                    if (sender.quota.canSend(heartbeatFile)) {
                        try {
                            sender.sendFile(sender.logUrl, heartbeatFile);
                            sender.quota.recordSent(heartbeatFile);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (ReportException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        // Measures the whole upload pass. When uploads are disabled, no files are sent, yet the
        // entry still goes out.
        long duration = System.currentTimeMillis() - startTime;
        entry.setDuration(duration);
        if (listener != null) {
            // With LogReporter as the listener, the entry is queued and written to the log like
            // any other record.
            listener.onReport(entry);
        }
    }
}
