/*
 * Runs a plain Runnable given to submit, records any exception it throws on the future, and then
 * releases the future's latch.
 */
package com.cyroza.engine.threadpool;

final class RunnableTask implements Runnable {
	final ReusableThreadPool pool;
	final Runnable runnable;
	final TaskFuture future;

	RunnableTask(ReusableThreadPool pool, Runnable realTask, TaskFuture future) {
		this.pool = pool;
		runnable = realTask;
		this.future = future;
	}

	@Override
	public final void run() {
		try {
			runnable.run();
			// On success, get() then returns null.
			future.result = null;
		} catch (Exception failure) {
			failure.printStackTrace();
			future.failure = failure;
		} finally {
			// Released whatever the outcome, so get() returns or throws the failure.
			future.latch.countDown();
		}

	}
}
