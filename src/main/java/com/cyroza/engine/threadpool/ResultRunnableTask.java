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
			// The latch is counted down only if run returns normally.
			future.result = result;
			future.latch.countDown();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

	}
}
