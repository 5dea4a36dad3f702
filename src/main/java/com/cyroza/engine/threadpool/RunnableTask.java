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
			// On an exception the latch is never released, so get() blocks.
			future.result = null;
			future.latch.countDown();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

	}
}
