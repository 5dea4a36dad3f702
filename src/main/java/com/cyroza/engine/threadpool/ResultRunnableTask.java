package com.cyroza.engine.threadpool;

final class ResultRunnableTask implements Runnable {
	final TaskFuture future;
	final Object result;
	final Runnable runnable;
	final ReusableThreadPool pool;

	ResultRunnableTask(ReusableThreadPool pool, Runnable realTask,
			TaskFuture future, Object result) {
		this.pool = pool;
		runnable = realTask;
		this.future = future;
		this.result = result;

	}

	@Override
	public final void run() {
		try {
			runnable.run();
			future.result = result;
		} catch (Exception failure) {
			failure.printStackTrace();
			future.failure = failure;
		} finally {
			// Released whatever the outcome, so get() returns the result or throws the failure.
			future.latch.countDown();
		}

	}
}
