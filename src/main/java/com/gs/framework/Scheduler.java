/*
 * Runs commands on a fixed thread pool in two ways: synchronously with a bounded wait through run,
 * or asynchronously through submit, which registers each task with an AsyncTimer under a key.
 * Completion, exception, waken and cancel each try to remove that key, and only a call that gets a
 * non-null task back acts, so an outcome is reported at most once by those paths. wait parks a
 * command on a per-Condition list without running it. waken swaps that list for a fresh one and
 * resubmits every parked task. Emptied lists are recycled through caches.
 */
package com.gs.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

public final class Scheduler<T> {
	private ExecutorService executor;
	private AsyncTimer<AsyncTask> scheduler;
	private ConcurrentLinkedQueue<List<AsyncTask>> caches;
	private ConcurrentMap<Condition, List<AsyncTask>> queues;

	/**
	 * Runs the command in the caller's thread and reports completion or the exception itself;
	 * returns null on failure. wait uses it when the condition has already fired.
	 */
	private T doRun(AsyncCommand<T> command) {
		try {
			T result = command.run();
			command.complete(result);

			return result;
		} catch (CommandException e) {
			return doException(command, e);
		} catch (Exception e) {
			return doException(command, e);
		}
	}

	private void doTimeout(AsyncCommand<T> command) {
		try {
			command.timeout();
		} catch (Exception e) {
			doException(command, e);
		}
	}

	/**
	 * A failure inside the command's own exception handler is only logged, so reporting never
	 * throws back into a pool thread; always returns null.
	 */
	private T doException(AsyncCommand<T> command, Throwable e) {
		try {
			command.exception(e);
		} catch (Exception ex) {
			Logger.getLogger(Scheduler.class.getCanonicalName()).severe(
					Thrower.toString(ex));
		}

		return null;
	}

	/**
	 * Plain callable for the synchronous run path; it has no timer key.
	 */
	private class Task implements Callable<T> {
		private Command<T> command;

		public Task(Command<T> command) {
			this.command = command;
		}

		@Override
		public T call() throws Exception {
			return command.run();
		}
	}

	/**
	 * 异步任务：注册到定时器中等待超时；等待中的任务被唤醒后重新提交到执行线程池中执行，而不是在waken的调用线程中执行
	 */
	private class AsyncTask implements Callable<T>, Timeout {
		private Long key;
		private long timeout;
		private Future<T> future;
		private AsyncCommand<T> command;

		public AsyncTask(AsyncCommand<T> command, long timeout, boolean isWait) {
			this.timeout = timeout;
			this.command = command;

			// The key is registered before the executor submit, so call's contains(key) check
			// always sees it; with isWait true the task is only timed and runs later through
			// waken.
			key = scheduler.schedule(this, timeout);

			if (!isWait)
				future = executor.submit(this);
		}

		public T call() {
			try {
				T result = null;
				// If the key is already gone (timed out or cancelled) the command is skipped and
				// result stays null.
				if (scheduler.contains(key))
					result = command.run();

				// If timeout or cancel already took the key, the result is dropped unreported.
				if (scheduler.cancel(key) != null)
					command.complete(result);

				return result;
			} catch (Exception e) {
				// 与complete一样，只有抢到定时器的key才报告，否则超时已经报告过
				if (scheduler.cancel(key) != null)
					return doException(command, e);

				return null;
			}
		}

		/**
		 * Interrupts a running future, if any, then reports the timeout through the command.
		 */
		public void timeout() {
			if (future != null) {
				future.cancel(true);
				future = null;
			}

			doTimeout(command);
		}

		/**
		 * Resubmits as a new task with a new key and the full timeout again, e.g. a 5000 ms wait
		 * woken after 4000 ms gets another 5000 ms to run.
		 */
		private void waken() {
			if (scheduler.cancel(key) != null)
				submit(command, timeout);
		}

		private void cancel() {
			if (future != null) {
				future.cancel(true);
				future = null;
			}
		}
	}

	public Scheduler(int scheduler, int executor) {
		// The assert also wants executor >= scheduler, but the checks below only enforce positive
		// sizes.
		assert scheduler > 0 && executor > 0 && executor >= scheduler;
		if (scheduler <= 0)
			throw new IllegalArgumentException("Scheduler pool size must > 0");

		if (executor <= 0)
			throw new IllegalArgumentException("Executor pool size must > 0");

		this.scheduler = new AsyncTimer<AsyncTask>(scheduler);
		this.executor = Executors.newFixedThreadPool(executor);

		this.caches = new ConcurrentLinkedQueue<List<AsyncTask>>();
		this.queues = new ConcurrentHashMap<Condition, List<AsyncTask>>();
	}

	private List<AsyncTask> alloc() {
		List<AsyncTask> queue = caches.poll();
		if (queue == null)
			queue = new ArrayList<AsyncTask>();

		return queue;
	}

	/**
	 * Cleared before pooling so alloc always hands out an empty list.
	 */
	private void free(List<AsyncTask> queue) {
		queue.clear();

		caches.offer(queue);
	}

	public void waken(Condition condition) {
		assert condition != null;
		// replace only acts when the condition already has a list, so waken on a condition nobody
		// waited on adds no entry.
		List<AsyncTask> queue = queues.replace(condition, alloc());
		if (queue != null) {
			// 保证所有的waken不会不一致
			synchronized (queue) {
				for (AsyncTask waiter : queue)
					waiter.waken();
			}

			free(queue);
		}
	}

	public void wait(AsyncCommand<T> who, Condition condition, long timeout) {
		assert who != null && condition != null && timeout > 0;
		List<AsyncTask> queue = queues.get(condition);
		if (queue == null) {
			queue = alloc();
			// putIfAbsent and re-get make two racing first waiters share one list.
			queues.putIfAbsent(condition, queue);

			queue = queues.get(condition);
		}

		boolean isInserted = false;
		synchronized (queue) {
			if (queues.get(condition) == queue) {
				queue.add(new AsyncTask(who, timeout, true));
				isInserted = true;
			}
		}

		// queue已经被唤醒替换，条件已经满足，直接执行
		if (!isInserted)
			doRun(who);
	}

	/**
	 * On timeout the worker is interrupted; every failure is wrapped in SchedulerException.
	 */
	public T run(Command<T> command, long timeout) throws SchedulerException {
		assert command != null && timeout > 0;
		Future<T> future = null;
		try {
			future = executor.submit(new Task(command));

			return future.get(timeout, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			future.cancel(true);

			throw new SchedulerException(e);
		} catch (ExecutionException e) {
			throw new SchedulerException(e);
		} catch (InterruptedException e) {
			throw new SchedulerException(e);
		} catch (CancellationException e) {
			throw new SchedulerException(e);
		}
	}

	public Long submit(AsyncCommand<T> command, long timeout) {
		assert command != null && timeout > 0;
		AsyncTask task = new AsyncTask(command, timeout, false);

		// The returned key is what cancel accepts.
		return task.key;
	}

	/**
	 * Returns the command only while the key is still held; null once it completed, timed out, was
	 * woken or cancelled.
	 */
	public AsyncCommand<T> cancel(Long key) {
		assert key != null;
		AsyncTask task = scheduler.cancel(key);
		if (task != null) {
			task.cancel(); // 杀掉后台线程，防止无谓的调度操作
			return task.command;
		}

		return null;
	}
}
