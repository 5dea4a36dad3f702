package com.cyroza.engine.threadpool;

import com.cyroza.engine.util.Logger;

import java.util.concurrent.TimeUnit;

final class WorkerThread extends Thread {
	final ReusableThreadPool pool;

	Runnable currentTask;

	WorkerThread(ReusableThreadPool owner) {
		super();
		pool = owner;
	}

	WorkerThread(ReusableThreadPool owner, String name) {
		super(name);
		pool = owner;
	}

	@Override
	public final void run() {
		while (!pool.shutdown) {
			try {
				// Clears a stale interrupt so the next poll does not fail immediately.
				Thread.interrupted();
				// With no keep-alive, a worker exits as soon as the queue is empty.
				if (pool.keepAliveMillis > 0) {
					currentTask = (Runnable) pool.taskQueue.poll(
							pool.keepAliveMillis, TimeUnit.MILLISECONDS);
				} else {
					currentTask = (Runnable) pool.taskQueue.poll();
				}
				if (currentTask != null) {
					currentTask.run();
					currentTask = null;
				} else {
					// An empty poll ends the worker, but only once it has left the list under the lock
					// that execute takes after queueing: a task queued before that is run here, and
					// one queued after it finds the list short and starts a new worker.
					synchronized (pool.workers) {
						if (pool.taskQueue.isEmpty()) {
							pool.workers.remove(WorkerThread.this);
							break;
						}
					}
				}

			} catch (InterruptedException ex) {
				// An interrupt during poll is logged and the loop rechecks shutdown.
				Logger.error("%s: RecyclableThread meats: ", "Util", ex);
			}
		}
		// Removal and notification under the lock let awaitTermination see the last exit.
		synchronized (pool.workers) {
			pool.workers.remove(WorkerThread.this);
			if (pool.workers.isEmpty()) {
				pool.workers.notifyAll();
			}
		}
	}
}
