package com.cyroza.engine.task;

import com.cyroza.engine.scan.ScanProcessor;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.dispatch.UpdateManager;
import com.cyroza.engine.dispatch.UpdateTaskBase;

import java.util.List;

/**
 * Antivirus scan module with two scan entry points, driving scans through a ScanManager.
 */
public final class ScanEngine extends BaseScanEngine {
	private final ScanProcessor ownEngine;
	private ScanManager scanManager;
	private int scanLevel = 2;

	/**
	 * The engine is its own ScanProcessor; ScanManager receives it as the result post-processor.
	 */
	public ScanEngine(AbstractSdkModule parent) {
		super(parent);
		ownEngine = this;
	}

	/**
	 * Synchronized so the throttle check, the running check and the ScanManager replacement happen
	 * atomically.
	 */
	private synchronized int runScan(ScanEventHandler msgHandler, AVLScanOption scanOpts,
									 List targetList, int filterType) {

		// Throttle: reject if < 500ms since last scan
		if (ScanThrottle.isTooFrequent()) {
			return -1;
		}

		// If scan manager exists and thread pool is still alive, scan is running → reject
		if (scanManager != null && scanManager.isExecutorAlive()) {
			return -1;
		}

		// Recreate scan manager to reset all state
		scanManager = null;
		System.gc();

		// A fresh manager per scan, so counters, flags and the session never carry over from an
		// earlier run.
		scanManager = new ScanManager(this, this.ownEngine);
		scanManager.setThreadCount(scanLevel);
		return scanManager.startScanTasks(msgHandler, scanOpts, targetList, filterType);
	}

	@Override
	public final int scanPaths(ScanEventHandler msgHandler, AVLScanOption scanOpts, List targetList, int filterType) {
		return this.runScan(msgHandler, scanOpts, targetList, filterType);
	}

	@Override
	public final int scanAll(ScanEventHandler msgHandler, AVLScanOption scanOpts, int filterType) {
		// Range bit 1 selects installed packages; this mutates the caller's option object.
		scanOpts.setScanRange(1);
		return this.runScan(msgHandler, scanOpts, null, filterType);
	}

	/**
	 * Stops the current scan; returns -1 when no scan was ever started.
	 */
	@Override
	public final synchronized int stopScan() {
		return this.scanManager != null ? this.scanManager.stopScanTasks() : -1;
	}

	@Override
	public final synchronized UpdateManager getUpdateManager(UpdateTaskBase taskBase) {
		return super.getUpdateManager(taskBase);
	}

	@Override
	public final String getModuleName() {
		return "av";
	}
}
