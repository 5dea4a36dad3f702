/*
 * Turns Handler messages into scan callbacks by their what code: 1 start, 2 count from arg1, 3 and
 * 4 per-item progress with the AvAppInfo in obj, 5 finished, 6 stopped and 7 crash. Subclasses
 * supply the callbacks, and other codes are ignored.
 */
package com.cyroza.engine.task;

import android.os.Handler.Callback;
import android.os.Message;

import com.cyroza.engine.content.AvAppInfo;

/**
 * Handler for processing scan-related messages and callbacks.
 */
public abstract class ScanEventHandler implements Callback {
	private ScanCompletionCallback completionCallback;

	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case 1:
				this.onScanStart();
				break;
			case 2:
				this.onScanCount(msg.arg1);
				break;
			case 3:
				this.onScanSingleIng((AvAppInfo) msg.obj);
				break;
			case 4:
				this.onScanSingleEnd((AvAppInfo) msg.obj);
				break;
			case 5:
				this.onScanFinished();
				this.finishCallback();
				break;
			case 6:
				this.onScanStop();
				this.finishCallback();
				break;
			case 7:
				this.onCrash();
		}

		// Every message is reported as handled, including unknown codes.
		return true;
	}

	public abstract void onScanStart();

	public abstract void onScanCount(int count);

	public abstract void onScanSingleIng(AvAppInfo appInfo);

	public abstract void onScanSingleEnd(AvAppInfo appInfo);

	public abstract void onScanFinished();

	public abstract void onScanStop();

	public abstract void onCrash();

	public final void setCompletionCallback(ScanCompletionCallback scanCompletionCallback) {
		this.completionCallback = scanCompletionCallback;
	}

	/**
	 * Runs after finish or stop and then clears the callback, so it fires at most once per
	 * registration.
	 */
	private void finishCallback() {
		if (this.completionCallback != null) {
			this.completionCallback.onComplete();
			this.completionCallback = null;
		}

	}
}
