package com.cyroza.engine.task;

import com.cyroza.engine.scan.AvScanner;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.support.AbstractSdkModule;

import java.util.List;

/**
 * Scanner base exposing list-based and counted scans; each call takes its own event handler and
 * option.
 */
public abstract class ScanEngine2 extends AvScanner {

    public ScanEngine2(AbstractSdkModule sdkModule) {
        super(sdkModule);
    }

    public abstract int scanList(ScanEventHandler handler, AVLScanOption option,
            List list, int scanType);

    public abstract int scanCount(ScanEventHandler handler, AVLScanOption option, int scanType);

    public abstract int countItems();
}
