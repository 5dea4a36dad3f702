/*
 * Runs one Wi-Fi security scan: start() creates a pool, a main-looper Handler wrapping the
 * caller's WifiMessageHandler and a fresh WifiReport, then submits four CheckTasks sharing a
 * countdown set to 4. Each check method posts its result as a message code (1 connection info, 2
 * ARP, 3 SSL strip, 4 evil device) under the lock, skipping it once stopped or once the handler is
 * cleared. The last task to finish reports the WifiReport and posts code 5; stop() instead sets
 * stopped, posts code 6, shuts the pool and reports. Either end message triggers
 * HandlerResetListener, which nulls the handlers.
 */
package com.cyroza.engine.wifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyroza.engine.report.LogManager;
import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.SdkModuleDelegate;
import com.cyroza.engine.threadpool.ReusableThreadPool;
import com.cyroza.engine.wifi2.DetectionConfig;
import com.cyroza.engine.wifi2.WifiFlags;
import com.cyroza.engine.wifi2.WifiInfoCollector;
import com.cyroza.engine.wifi2.WifiReport;
import com.cyroza.engine.wifi2.WifiSecurityDetector;
import com.cyroza.engine.wifi.shield.ArpShield;
import com.cyroza.engine.wifi.shield.EvilDeviceDetector;
import com.cyroza.engine.wifi.shield.SslStripChecker;

import java.util.concurrent.atomic.AtomicInteger;

public final class WifiDetector extends SdkModuleDelegate {
    /**
     * Guards handler and messageHandler: each post checks them under this lock, and
     * HandlerResetListener clears them under it.
     */
    final Object lock = new Object();

    ReusableThreadPool executor;
    /**
     * Recreated by each start(); tasks decrement it and the one reaching zero closes the run.
     */
    volatile AtomicInteger taskCounter;
    WifiMessageHandler messageHandler;
    Handler handler;
    /**
     * Set by stop(), cleared by start(); volatile so pool threads see a stop without holding the
     * lock.
     */
    volatile boolean stopped;
    WifiReport resultReporter;
    
    long startTime;

    private final int poolSize = 3;
    
    /**
     * Report tags indexed by the security type; index 4 is used for any negative type.
     */
    private static final String[] sSecurityArray = {
            "NONE",
            "WEP",
            "PSK",
            "EAP",
            "ERROR",
    };

    private DetectionConfig config;

    public WifiDetector(AbstractSdkModule module, DetectionConfig config) {
        super(module);
        this.config = config;
        executor = null;
    }

    @Override
    public final String getModuleName() {
        return "wifi";
    }
    
    public WifiMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Returns -1 while a previous pool is still running, or while the tasks of a stopped run have
     * yet to end (they would count down and post into the new run). Otherwise it resets state,
     * posts code 0 and submits four tasks, then returns 0.
     */
    public synchronized int start(WifiMessageHandler listener) {
        if (executor != null && (!executor.isShutdown() || stopped && !executor.isTerminated())) {
            return -1;
        }

        executor = new ReusableThreadPool();
        taskCounter = new AtomicInteger(0);
        stopped = false;

        messageHandler = listener;
        // Bound to the main looper, so all WifiMessageHandler callbacks run on the main thread.
        handler = new Handler(Looper.getMainLooper(), messageHandler);
        // Set per run so the handler clears the detector's handlers after code 5 or 6.
        messageHandler.setCompletionListener(new HandlerResetListener(this));
        startTime = System.currentTimeMillis();
        resultReporter = new WifiReport();

        synchronized (lock) {
            if (handler != null && !stopped) {
                handler.sendEmptyMessage(0);
            }
        }
        
        // 提交任务
        CheckTask connectionChecker = new CheckTask(this, CheckTask.CHECK_CONNECTION_INFO);
        CheckTask sslStripChecker = new CheckTask(this, CheckTask.CHECK_SSL_STRIP);
        CheckTask evilDeviceChecker = new CheckTask(this, CheckTask.CHECK_EVIL_DEVICE);
        CheckTask arpChecker = new CheckTask(this, CheckTask.CHECK_ARP);
        
        // The counter holds all four tasks before the first runs, so a fast task cannot bring it
        // to zero while later ones are still to be submitted.
        taskCounter.set(4);
        submitTask(connectionChecker);
        submitTask(arpChecker);
        submitTask(evilDeviceChecker);
        submitTask(sslStripChecker);
        
        return 0;
    }

    public int stop() {
        // Returns -1 when no pool exists or it is already shut down, so a second stop() neither
        // posts nor reports again.
        if (executor != null && !executor.isShutdown()) {
            stopped = true;
            if (handler != null) {
                handler.sendEmptyMessage(6);
            }
            // shutdown() lets running tasks finish; they see stopped and skip their posts, and the
            // last one does not report a second time.
            executor.shutdown();
            LogManager.report(resultReporter);
            return 0;
        }
        return -1;
    }
    
    private int submitTask(DetectionTask task) {
        if (executor != null) {
            // Returns the counter value read before submission, or -1 without a pool; start()
            // ignores the value.
            int counter = taskCounter.get();
            executor.execute(task);
            return counter;
        }
        
        return -1;
    }

    int reportConnectionInfo() {
        WifiFlags result = new WifiFlags();
        WifiInfoCollector collector = new WifiInfoCollector(getContext());

        result.setEnabled(collector.isWifiEnabled());
        // Busy means connected and the reachability probe answered within the configured timeout.
        result.setBusy(collector.isWifiConnected()
                && WifiInfoCollector.probeBaiduReachable(config.getReachabilityTimeout()));

        // A stop during the probe drops the result before the security type is read or the tag is
        // set.
        if (stopped) {
            return -1;
        }

        int securityType = -1;
        if (result.getEnabled()) {
            securityType = WifiSecurityDetector.getSecurityType(getContext());
        }
        result.setLevel(securityType);
        // Example: type 2 tags the report PSK; -1, from the detector or because Wi-Fi is off, tags
        // it ERROR.
        if (securityType < 0) {
            resultReporter.setTag(sSecurityArray[4]);
        } else {
            resultReporter.setTag(sSecurityArray[securityType]);
        }

        synchronized (lock) {
            if (handler != null && !stopped) {
                Message message = handler.obtainMessage(1);
                message.obj = result;
                handler.sendMessage(message);
            }
        }

        return 0;
    }
    
    int runArpCheck() {
        int result = ArpShield.checkArp(this, config, resultReporter);
        
        synchronized (lock) {
            // -2 from ArpShield means ARP checking is disabled in the config, so no code 2 message
            // is posted.
            if (handler != null && !stopped && result != -2) {
                Message message = handler.obtainMessage(2, result, 0);
                handler.sendMessage(message);
            } else {
                return -1;
            }
        }
        
        return 0;
    }
    
    int runSslStripCheck() {
        int result = SslStripChecker.checkSslStrip(this, config, resultReporter);
        synchronized (lock) {
            if (handler != null && !stopped) {
                Message message = handler.obtainMessage(3, result, 0);
                handler.sendMessage(message);
            } else {
                return -1;
            }
        }

        return 0;
    }
    
    int runEvilDeviceCheck() {
        int result = EvilDeviceDetector.detect(this, config, resultReporter);
        synchronized (lock) {
            if (handler != null && !stopped) {
                Message message = handler.obtainMessage(4, result, 0);
                handler.sendMessage(message);
            } else {
                return -1;
            }
        }
        
        return 0;
    }

}
