package com.cyroza.engine.task;

/**
 * Callback for notifying when a scan session has fully completed.
 */
public interface ScanCompletionCallback {

	/**
	 * Called at most once per registration, after a finish or stop message.
	 */
	void onComplete();
}
