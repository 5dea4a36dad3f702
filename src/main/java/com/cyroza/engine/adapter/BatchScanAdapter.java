/*
 * Runs whole-device and path-list scans and stops them by looking up the "av" module in
 * ModuleRegistry and handing the work to it as a BaseScanEngine. Every public method first calls
 * isReady. When the module is missing or reports a negative options code, it returns -5. A scan
 * therefore starts only once initialization has left a code of zero or above.
 */
package com.cyroza.engine.adapter;

import com.cyroza.engine.scan.AvScanner;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.support.ModuleInfo;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.task.BaseScanEngine;
import com.cyroza.engine.task.ScanEventHandler;
import com.cyroza.engine.util.Logger;

import java.util.List;

public final class BatchScanAdapter extends VirusScanAdapter {

    /**
     * This is the same lookup as the base class. A null result is logged and passed on, and every
     * caller here treats it as not ready.
     */
    @Override
    protected final AvScanner getVirusDetector() {
        final AvScanner detector = (AvScanner) ModuleRegistry.getModule("av");
        if (detector == null) {
            Logger.error("getVirusDetector() is null");
        }
        return detector;
    }

    /**
     * 针对已有路径集合扫描
     *
     * @param paths   指定的路径集合
     * @param options 扫描的选项，指定扫描的模式、扫描的级别
     * @return 结果码
     */
    public final int scanPaths(ScanEventHandler handler, AVLScanOption options, List paths, int ignoreFlag) {
        // This cast assumes the av module is a BaseScanEngine; another AvScanner type would throw
        // ClassCastException.
        final BaseScanEngine scanEngine = (BaseScanEngine) getVirusDetector();
        if (!isReady(scanEngine)) {
            return -5;
        }
        return scanEngine.scanPaths(handler, options, paths, ignoreFlag);
    }

    /**
     * 根据选项内的扫描范围选择不同的扫描对象
     *
     * @param options 扫描的选项
     * @return 结果码
     */
    public final int scanAll(ScanEventHandler handler, AVLScanOption options, int ignoreFlag) {
        final BaseScanEngine scanEngine = (BaseScanEngine) getVirusDetector();
        if (!isReady(scanEngine)) {
            return -5;
        }
        return scanEngine.scanAll(handler, options, ignoreFlag);
    }

    /**
     * Stops a running scan. It returns -5 under the same readiness rule, and otherwise the
     * engine's own result code.
     */
    public final int stopScan() {
        final BaseScanEngine scanEngine = (BaseScanEngine) getVirusDetector();
        if (!isReady(scanEngine)) {
            return -5;
        }
        return scanEngine.stopScan();
    }

    private static boolean isReady(SdkModule module) {
        if (module == null) {
            return false;
        }
        ModuleInfo info = module.getModuleInfo();
        // A null module and a negative options code both yield false, but only the second is
        // logged.
        if (info.getOptions().getCode() < 0) {
            Logger.warn("%s: sdk not init", "AvBatchAdapter");
            return false;
        }
        return true;
    }

}
