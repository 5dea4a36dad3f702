/*
 * Passes each scan event on to the matching AVLScanListener call, and a null listener turns every
 * event into a no-op.
 */
package com.cyroza.engine.task;

import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.task.adapter.VirusAppInfo;

/**
 * Forwards scan lifecycle callbacks to the public listener.
 */
public final class ScanEventDispatcher extends ScanEventHandler {
	private final AVLScanListener listener;

	public ScanEventDispatcher(AVLScanListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onScanStart() {
		if (listener != null) {
			listener.scanStart();
		}
	}

	@Override
	public final void onScanCount(int count) {
		if (listener != null) {
			listener.scanCount(count);
		}
	}

	@Override
	public final void onScanSingleIng(AvAppInfo appInfo) {
		if (listener != null) {
			// Only the package name, app name and path reach the listener at this point.
			listener.scanSingleIng(appInfo.getPackageName(), appInfo.getAppName(), appInfo.getPath());
		}
	}

	@Override
	public final void onScanSingleEnd(AvAppInfo appInfo) {
		if (listener != null) {
			// Each finished item is wrapped in a new VirusAppInfo built from the AvAppInfo.
			listener.scanSingleEnd(new VirusAppInfo(appInfo));
		}
	}

	@Override
	public final void onScanFinished() {
		if (listener != null) {
			listener.scanFinished();
		}
	}

	@Override
	public final void onScanStop() {
		if (listener != null) {
			listener.scanStop();
		}
	}

	@Override
	public final void onCrash() {
		if (listener != null) {
			listener.onCrash();
		}
	}
}
