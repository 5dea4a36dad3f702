package com.cyroza.engine.threadpool;

import java.util.concurrent.Callable;

final class CallableTask implements Runnable {
	final TaskFuture future;
	final Callable callable;
	final ReusableThreadPool pool;

	CallableTask(ReusableThreadPool pool, Callable realTask, TaskFuture future) {
		this.pool = pool;
		callable = realTask;
		this.future = future;
	}

	@Override
	public final void run() {
		try {
			Object result = callable.call();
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
