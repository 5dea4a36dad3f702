/*
 * Installed by ScanManager on the event handler; on completion it detaches that handler when the
 * session is a ScanSession.
 */
package com.cyroza.engine.task;

final class ScanDoneCallback implements ScanCompletionCallback {
	final ScanManager manager;

	ScanDoneCallback(ScanManager scanManager) {
		this.manager = scanManager;
	}

	@Override
	public final void onComplete() {
		if (this.manager.session instanceof ScanSession) {
			((ScanSession) this.manager.session).detachHandler();
		}

	}
}
