/*
 * Runs tasks on a bounded set of worker threads that all take from one shared blocking queue.
 * execute queues each task and then, under the workers-list lock, starts one more worker if fewer
 * than maxThreads are alive. Workers remove themselves from the list when a poll comes back empty.
 * The submit methods wrap each task together with a TaskFuture and pass the wrapper to execute.
 * shutdown and shutdownNow empty the queue, interrupt the workers and set the flag that the
 * workers check.
 */
package com.cyroza.engine.threadpool;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReusableThreadPool implements ExecutorService {
	
	final BlockingQueue taskQueue;
	
	/**
	 * Every add, remove and scan of this list happens inside synchronized(workers).
	 * awaitTermination also waits on it until a leaving worker finds it empty and calls notifyAll.
	 */
	final List workers = new LinkedList();

	private final AtomicInteger threadCounter = new AtomicInteger(0);

	private final int maxThreads;
	
	private final String threadNamePrefix;

	boolean shutdown;

	/**
	 * Above zero, an idle worker waits this long for a task before retiring; at zero or below it
	 * retires as soon as the queue is empty.
	 */
	final long keepAliveMillis;

	public ReusableThreadPool() {
		this(3, 0, null);
	}

	public ReusableThreadPool(final int maxThreads, final long keepAliveMillis, String threadNamePrefix) {
		this(maxThreads, new LinkedBlockingQueue(), keepAliveMillis, threadNamePrefix);
	}

	private ReusableThreadPool(final int maxThreadCount,
			final BlockingQueue taskQueue, final long keepAliveTimeMillis,
			String threadNamePrefix) {
		maxThreads = maxThreadCount;
		this.taskQueue = taskQueue;
		keepAliveMillis = keepAliveTimeMillis;
		this.threadNamePrefix = threadNamePrefix;
	}

	@Override
	public final void execute(Runnable task) {
		if (shutdown) {
			return;
		}
		// The task is queued before the size check, so either the worker started below or an
		// already polling worker picks it up. At the limit, the task just waits in the queue.
		taskQueue.add(task);
		synchronized (workers) {
			if (workers.size() < maxThreads) {
				final WorkerThread newRecyclableThread;
				if (threadNamePrefix != null) {
					newRecyclableThread = new WorkerThread(this,
							threadNamePrefix + "-"
									+ threadCounter.getAndIncrement());
				} else {
					newRecyclableThread = new WorkerThread(this);
				}
				workers.add(newRecyclableThread);
				newRecyclableThread.start();
			}
		}

	}

	public final boolean removeTask(Runnable task, boolean interruptOfBusy) {
		if (interruptOfBusy) {
			synchronized (workers) {
				for (Object worker : workers) {
					WorkerThread thd = (WorkerThread) worker;
					// The task is matched by identity, so for submitted tasks the wrapper held by
					// the future is what gets compared. True is returned once the interrupt is
					// sent, not once the task stops.
					if (thd.currentTask == task) {
						thd.interrupt();
						return true;
					}
				}
			}
		}
		return taskQueue.remove(task);
	}

	@Override
	public final void shutdown() {
		taskQueue.clear();
		synchronized (workers) {
			for (Thread thd : (List<Thread>) workers) {
				thd.interrupt();
			}
		}

		shutdown = true;
	}

	@Override
	public final List shutdownNow() {
		List remainingTasks = new LinkedList();
		// For tasks given to submit, the returned entries are the wrapper tasks, not the caller's
		// own objects.
		taskQueue.drainTo(remainingTasks);
		taskQueue.clear();
		synchronized (workers) {
			for (Thread thd : (List<Thread>) workers) {
				thd.interrupt();
			}
		}
		shutdown = true;
		return remainingTasks;
	}

	@Override
	public final boolean isShutdown() {
		return shutdown;
	}

	@Override
	public final boolean isTerminated() {
		return shutdown && workers.isEmpty();
	}

	@Override
	public final boolean awaitTermination(long timeout, TimeUnit unit)
			throws InterruptedException {
		// One limit for all wake-ups, counted from the start; a zero timeout does not wait.
		long startTime = System.currentTimeMillis();
		// For example, with a 500 ms timeout and a wake-up after 200 ms, the next wait is 300 ms.
		// wait releases the lock, so workers can remove themselves meanwhile.
		long limit = unit.toMillis(timeout);
		synchronized (workers) {
			while (!workers.isEmpty()) {
				long milliseconds = limit - (System.currentTimeMillis() - startTime);
				if (milliseconds <= 0) {
					return false;
				}
				workers.wait(milliseconds);
			}
			return true;
		}
	}

	@Override
	public final Future submit(Callable task) {
		if (shutdown) {
			throw new RejectedExecutionException(
					"This executive service is shut down already.");
		}
		TaskFuture future = new TaskFuture(this);
		CallableTask realTask = new CallableTask(this, task, future);
		// The wrapper is linked before execute, so cancel can already find it, whether it is still
		// in the queue or running on a worker.
		future.task = realTask;
		execute(realTask);
		return future;
	}

	@Override
	public final Future submit(Runnable task, Object result) {
		if (shutdown) {
			throw new RejectedExecutionException(
					"This executive service is shut down already.");
		}
		TaskFuture future = new TaskFuture(this);
		ResultRunnableTask realTask = new ResultRunnableTask(this, task,
				future, result);
		future.task = realTask;
		execute(realTask);
		return future;
	}

	@Override
	public final Future submit(Runnable task) {
		if (shutdown) {
			throw new RejectedExecutionException(
					"This executive service is shut down already.");
		}

		TaskFuture future = new TaskFuture(this);
		RunnableTask realTask = new RunnableTask(this, task, future);
		future.task = realTask;
		execute(realTask);
		return future;
	}

	@Override
	public final List invokeAll(Collection tasks) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final List invokeAll(Collection tasks, long timeout, TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Object invokeAny(Collection tasks) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Object invokeAny(Collection tasks, long timeout, TimeUnit unit) {
		throw new UnsupportedOperationException();
	}
}
