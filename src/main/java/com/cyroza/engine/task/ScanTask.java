/*
 * Finds what to scan and fans it out. run starts the session, then scans installed packages and
 * the given paths according to the scan-range bits. Each package or file reported back through the
 * listener methods becomes a PackageScanTask on the manager's pool.
 */
package com.cyroza.engine.task;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.task.exception.ScanStoppedException;

import java.util.List;

final class ScanTask implements ScanListener, Runnable {
	private final List paths;
	private boolean active;
	private final AVLScanOption scanOption;
	private final PackageScanner scanner;
	final ScanManager manager;

	public ScanTask(ScanManager scanManager, AVLScanOption option, List targetList, int filterMask) {
		manager = scanManager;
		active = true;
		scanOption = option;
		paths = targetList;
		scanner = new PackageScanner(scanManager.context);
		scanner.setFilterMode(filterMask);
		scanner.setListener(this);
	}

	/**
	 * Returns the field after clearing it, so the result is always false.
	 */
	public final boolean deactivate() {
		this.active = false;
		return this.active;
	}

	@Override
	public final void run() {
		this.manager.session.begin();
		if (this.manager.stopped) {
			return;
		}

		int scanRange = 0;
		// A null option leaves the range at 0, so neither installed packages nor paths are
		// scanned.
		if (this.scanOption != null) {
			scanRange = this.scanOption.getScanRange();
		}

		int packageCount = 0;
		// Bit 1 selects installed packages and bit 16 the path list; with a range of 17 both run,
		// installed packages first.
		if ((scanRange & 1) != 0) {
			packageCount += this.scanner.scanInstalledPackages();
		}

		// Once stopped, path scanning is skipped but the pending counter is still released
		if (!this.manager.stopped) {
			if ((scanRange & 16) != 0) {
				packageCount += this.scanner.scanPaths(this.paths);
			}
		}

		// An active task went through submitTask and holds one share of pendingCount. If its
		// release is the last one, every package task has finished, so it shuts the pool and
		// reports packageCount.
		if (this.active && this.manager.pendingCount.decrementAndGet() == 0) {
			this.manager.executor.shutdown();

			try {
				this.manager.session.reportEnd(packageCount);
			} catch (ScanStoppedException scanStoppedException) {
				scanStoppedException.getMessage();
			}
		}

	}

	@Override
	public final void onTotalCount(int count) {
		this.manager.session.reportProgress(count);
	}

	@Override
	public final void onPackageScanned(PackageInfo packageInfo) {
		PackageScanTask packageScanTask = new PackageScanTask(this.manager, packageInfo, this.scanOption);
		this.manager.submitTask(packageScanTask);
	}

	@Override
	public final void onFileScanned(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			PackageScanTask packageScanTask = new PackageScanTask(this.manager, filePath, this.scanOption);
			this.manager.submitTask(packageScanTask);
		}
	}

	@Override
	public final boolean isCancelled() {
		return this.manager.stopped;
	}
}
