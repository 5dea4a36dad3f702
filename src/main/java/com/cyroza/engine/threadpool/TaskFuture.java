package com.cyroza.engine.threadpool;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

final class TaskFuture implements Future {
	final CountDownLatch latch;
	Object result;
	Runnable task;
	private boolean cancelled;

	final ReusableThreadPool pool;

	TaskFuture(ReusableThreadPool p) {
		pool = p;
		latch = new CountDownLatch(1);
	}


	
	@Override
	public final boolean cancel(boolean interruptIfRunning) {
		// cancel succeeds only if the task was still queued or was found running and interrupted.
		cancelled = pool.removeTask(task, interruptIfRunning);
		return cancelled;
	}

	@Override
	public final boolean isCancelled() {
		return cancelled;
	}

	@Override
	public final boolean isDone() {
		return latch.getCount() == 0;
	}

	@Override
	public final Object get() throws InterruptedException {
		latch.await();
		return result;
	}

	@Override
	public final Object get(long timeout, TimeUnit unit)
			throws InterruptedException {
		// On timeout this returns the current result, null if unfinished, without throwing
		// TimeoutException.
		latch.await(timeout, unit);
		return result;
	}
}
