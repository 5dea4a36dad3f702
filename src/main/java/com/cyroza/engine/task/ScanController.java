/*
 * Scan session contract used by ScanManager and its tasks. Cache, handler and delay are set before
 * begin, pool tasks call scanPackage and notifyResult, and the task that finishes last calls
 * reportEnd. ScanStoppedException ends these calls on a stopped scan.
 */
package com.cyroza.engine.task;

import android.content.pm.PackageInfo;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.task.exception.ScanStoppedException;

/**
 * Lifecycle controller interface for managing scan sessions.
 * Abstracts scan start, progress reporting, and completion.
 */
public interface ScanController {

	void setScanCache(ScanCache scanCache);

	void setEventHandler(ScanEventHandler scanEventHandler);

	void begin();

	void reportProgress(int count);

	AvAppInfo scanPackage(AVLScanOption avlScanOption, PackageInfo packageInfo, String path) throws ScanStoppedException;

	void notifyResult(AvAppInfo avAppInfo) throws ScanStoppedException;

	void reportEnd(int reportCount) throws ScanStoppedException;

	void stop();

	void setScanDelay(long scanDelay);
}
