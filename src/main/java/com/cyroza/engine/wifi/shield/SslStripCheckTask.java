/*
 * Runs the core SSL-strip check on its own thread and keeps the result behind synchronized
 * accessors, so the waiting thread can read it after a timed join.
 */
package com.cyroza.engine.wifi.shield;

import android.util.Log;

import com.cyroza.engine.util.Logger;
import com.cyroza.engine.wifi2.DetectionConfig;
import com.cyroza.engine.wifi2.WifiInfoCollector;

final class SslStripCheckTask implements Runnable {
    private final WifiInfoCollector collector;
    private final DetectionConfig config;
    /**
     * -10086 means not yet finished; the caller maps it to 0.
     */
    private int result = -10086;

    public SslStripCheckTask(WifiInfoCollector collector, DetectionConfig config) {
        this.collector = collector;
        this.config = config;
    }

    @Override
    public final void run() {
        // Starting at 0 makes an exception inside the check report as no finding.
        int localResult = 0;
        try {
            localResult = SslStripChecker.checkSslStripCore(collector, config);
        }
        catch (Exception e) {
            Logger.debug("%s: %s eat a exception\n%s", "SSLStripShield", "acme", Log.getStackTraceString((Throwable)e));
        }
        setResult(localResult);
    }

    public synchronized int getResult() {
        return this.result;
    }

    private synchronized void setResult(int result) {
        this.result = result;
    }
}
