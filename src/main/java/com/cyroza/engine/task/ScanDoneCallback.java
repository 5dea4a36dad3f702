package com.cyroza.engine.task;

/**
 * Detaches the session's handler once the scan has finished or stopped.
 */
final class ScanDoneCallback implements ScanCompletionCallback {
	final ScanManager manager;

	private ScanDoneCallback(ScanManager scanManager) {
		this.manager = scanManager;
	}

	/**
	 * The byte parameter only selects this constructor; its value is ignored.
	 */
	ScanDoneCallback(ScanManager scanManager, byte unused) {
		this(scanManager);
	}

	@Override
	public final void onComplete() {
		if (this.manager.scanTaskHandler instanceof ScanSession) {
			((ScanSession) this.manager.scanTaskHandler).detachHandler();
		}

	}
}
