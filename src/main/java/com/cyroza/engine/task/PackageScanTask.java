/*
 * Scans one package or file on a pool thread, processes and reports its result, then updates the
 * manager's shared counters. The task that brings pendingCount to zero shuts the pool down and
 * reports the end of the scan with the finished count.
 */
package com.cyroza.engine.task;

import android.content.pm.PackageInfo;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.task.exception.ScanStoppedException;

final class PackageScanTask implements Runnable {
	private String path;
	private final AVLScanOption scanOption;
	final ScanManager manager;
	private PackageInfo packageInfo;

	public PackageScanTask(ScanManager scanManager, PackageInfo info, AVLScanOption option) {
		manager = scanManager;
		packageInfo = info;
		scanOption = option;
	}

	public PackageScanTask(ScanManager scanManager, String filePath, AVLScanOption option) {
		manager = scanManager;
		path = filePath;
		scanOption = option;
	}

	@Override
	public final void run() {
		// A stop request between steps throws ScanStoppedException. That skips the remaining steps
		// but still falls through to the counter updates below.
		try {
			AvAppInfo avAppInfo = this.manager.session.scanPackage(this.scanOption, this.packageInfo, this.path);
			this.checkStopped();
			if (avAppInfo != null) {
				AvAppInfo processedInfo = this.manager.resultProcessor.process(avAppInfo, this.scanOption);
				this.checkStopped();
				this.manager.session.notifyResult(processedInfo);
			}
		} catch (ScanStoppedException scanStoppedException) {
			scanStoppedException.getMessage();
		}

		// An atomic increment, as tasks finish on several pool threads at once.
		this.manager.finishedCount.incrementAndGet();
		// finishedCount counts every task that ran, including those that found nothing or were
		// stopped, and that total is what reportEnd receives.
		if (this.manager.pendingCount.decrementAndGet() == 0) {
			this.manager.executor.shutdown();

			try {
				this.manager.session.reportEnd(this.manager.finishedCount.get());
			} catch (ScanStoppedException scanStoppedException) {
				scanStoppedException.getMessage();
			}
		}

	}

	private void checkStopped() throws ScanStoppedException {
		if (this.manager.stopped) {
			throw new ScanStoppedException("call stop scan");
		}
	}
}
