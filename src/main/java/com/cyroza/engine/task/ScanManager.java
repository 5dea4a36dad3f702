/*
 * Runs one scan at a time. startScanTasks checks the key, builds a fresh pool, session and
 * counters, and launches a ScanTask that submits a PackageScanTask for each package. The task that
 * drops pendingCount to zero shuts the pool down and reports the end, and every task polls
 * stopped.
 */
package com.cyroza.engine.task;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.scan.ScanProcessor;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.threadpool.ReusableThreadPool;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages scan task threads and coordinates concurrent APK scanning.
 */
public final class ScanManager {
	final Context context;
	final AtomicInteger finishedCount = new AtomicInteger(0);
	ReusableThreadPool executor;
	volatile boolean stopped;
	private Thread scanThread;
	ScanController session;
	final ScanProcessor resultProcessor;
	private int threadCount = 2;
	volatile AtomicInteger pendingCount;
	private long scanDelay = 0L;

	public ScanManager(SdkModule module, ScanProcessor processor) {
		this.context = module.getContext();
		this.resultProcessor = processor;
		// When present and numeric, the configured value becomes the session's scan delay. An
		// unparsable one is printed and leaves the delay at 0, which is never passed on.
		String minBatch = module.getConfigReader().get("av.scanMinimum.batch");
		if (!TextUtils.isEmpty(minBatch)) {
			try {
				this.scanDelay = Long.parseLong(minBatch);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	public final int setThreadCount(int count) {
		if (count <= 0) {
			return -1;
		} else {
			this.threadCount = count;
			return 0;
		}
	}

	public final boolean isExecutorAlive() {
		return this.executor != null && !this.executor.isShutdown();
	}

	public final int startScanTasks(ScanEventHandler messageHandler, AVLScanOption scanOptions, List targetList, int scanFlags) {
		AVLA avl = AVLA.getInstance();
		int ret = avl.checkKey();
		if (ret <= 0) {
			Logger.error("%s: checkKey fail, ret = %s", "AVLScanSub", Integer.valueOf(ret));
			return -2;
		} else if (this.executor != null && !this.executor.isShutdown()) {
			return -1;
		} else {
			this.executor = new ReusableThreadPool(this.threadCount, 500L, "AVLScanManager");
			this.pendingCount = new AtomicInteger(0);
			this.finishedCount.set(0);
			this.stopped = false;
			this.session = new ScanSession(this.context);
			if (this.scanDelay > 0L) {
				this.session.setScanDelay(this.scanDelay);
			}

			if (messageHandler != null) {
				this.session.setEventHandler(messageHandler);
				messageHandler.setCompletionCallback(new ScanDoneCallback(this));
			}

			this.session.setScanCache(new ScanCacheImpl(this.context));
			ScanTask task = new ScanTask(this, scanOptions, targetList, scanFlags);
			// With one thread, the ScanTask runs on its own thread and is deactivated, so only its
			// package tasks count in pendingCount and report the end. Otherwise it goes through
			// submitTask, keeping the count above zero until it has enqueued everything.
			if (this.threadCount == 1) {
				if (this.scanThread != null && this.scanThread.isAlive()) {
					this.scanThread.interrupt();
				}

				task.deactivate();
				this.scanThread = new Thread(task);
				this.scanThread.start();
			} else {
				this.submitTask(task);
			}

			return 0;
		}
	}

	public final int stopScanTasks() {
		if (this.executor != null && !this.executor.isShutdown()) {
			// The flag is set before the session stop and pool shutdown so that running tasks see
			// it at their next check.
			this.stopped = true;
			if (this.scanThread != null && this.scanThread.isAlive()) {
				this.scanThread.interrupt();
			}

			this.session.stop();
			this.executor.shutdown();
			return 0;
		} else {
			return -1;
		}
	}

	int submitTask(Runnable task) {
		if (task != null) {
			// The count rises before execute, so a quickly finished task never decrements a count
			// that does not yet include it.
			int count = this.pendingCount.incrementAndGet();
			this.executor.execute(task);
			return count;
		} else {
			return -1;
		}
	}
}
