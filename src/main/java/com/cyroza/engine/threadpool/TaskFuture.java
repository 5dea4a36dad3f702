/*
 * Holds the outcome of one submitted task behind a latch of count one. The latch is released
 * either by the wrapper when the task finishes or by a successful cancel. get waits on the latch
 * and then checks, in this order, for cancellation, a recorded failure and finally the result.
 */
package com.cyroza.engine.threadpool;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class TaskFuture implements Future {
	/**
	 * The wrapper writes result or failure before counting down, and CountDownLatch makes those
	 * writes visible to threads that return from await.
	 */
	final CountDownLatch latch;
	Object result;
	Exception failure;
	Runnable task;
	private volatile boolean cancelled;

	final ReusableThreadPool pool;

	TaskFuture(ReusableThreadPool p) {
		pool = p;
		latch = new CountDownLatch(1);
	}


	
	@Override
	public final boolean cancel(boolean interruptIfRunning) {
		// cancel succeeds only if the task was still queued or was found running and interrupted;
		// then get() no longer waits for it and throws CancellationException.
		cancelled = pool.removeTask(task, interruptIfRunning);
		if (cancelled) {
			latch.countDown();
		}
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
	public final Object get() throws InterruptedException, ExecutionException {
		latch.await();
		return outcome();
	}

	@Override
	public final Object get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		if (!latch.await(timeout, unit)) {
			throw new TimeoutException();
		}
		return outcome();
	}

	private Object outcome() throws ExecutionException {
		if (cancelled) {
			throw new CancellationException();
		}
		if (failure != null) {
			throw new ExecutionException(failure);
		}
		return result;
	}
}
