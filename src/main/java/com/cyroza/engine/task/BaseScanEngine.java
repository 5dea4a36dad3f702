package com.cyroza.engine.task;

import com.cyroza.engine.scan.AvScanner;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.support.AbstractSdkModule;

import java.util.List;

/**
 * Scanner base exposing scans of a path list and of all installed apps, and their stop; each scan
 * takes its own event handler and option.
 */
public abstract class BaseScanEngine extends AvScanner {

    /**
     * The SDK module is passed on to AvScanner.
     */
    public BaseScanEngine(AbstractSdkModule sdkModule) {
        super(sdkModule);
    }

    /**
     * Handler and option come with each call, and this class holds no state of its own between
     * scans.
     */
    public abstract int scanPaths(ScanEventHandler handler, AVLScanOption option,
            List list, int scanType);

    public abstract int scanAll(ScanEventHandler handler, AVLScanOption option, int scanType);

    public abstract int stopScan();
}
