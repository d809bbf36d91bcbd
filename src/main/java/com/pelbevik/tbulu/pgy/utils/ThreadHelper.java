/*
 * Runs background tasks on two process-wide daemon pools, a fixed pool of five threads and a
 * single thread, and reports each task's outcome to an optional callback. Both public entry points
 * go through execute. execute calls the task on a pool thread and then calls notify on that same
 * thread, either with the result and true, or with the thrown exception and false after logging
 * it.
 */
package com.pelbevik.tbulu.pgy.utils;

import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池: Q 池执行一般后台任务, T 池执行临时文件清理等杂务.
 * 任务结果在池线程上通过 Callback.notify 返回 (成功 true, 异常 false).
 */
public class ThreadHelper {

	/**
	 * At most five tasks run at once here and the rest wait in the queue; the threads are named
	 * pgy-q-1, pgy-q-2 and so on.
	 */
	private static final ExecutorService Q_POOL = Executors.newFixedThreadPool(5, new NamedFactory("pgy-q-"));
	/**
	 * A single thread, so tasks submitted here run one after another in submission order.
	 */
	private static final ExecutorService T_POOL = Executors.newSingleThreadExecutor(new NamedFactory("pgy-t-"));

	public static void executeInQThreadPool(Executable<?> task, Callback<?> callback) {
		execute(Q_POOL, task, callback);
	}

	public static void executeInTThreadPool(Executable<?> task, Callback<?> callback) {
		execute(T_POOL, task, callback);
	}

	private static void execute(ExecutorService pool, final Executable<?> task, final Callback<?> callback) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					result = task.execute();
				} catch (Exception e) {
					Logger.e(e);
					if (callback != null) {
						callback.notify(e, false);
					}
					// Returning here means a failed task notifies once, with false, and never also
					// with true.
					return;
				}
				if (callback != null) {
					callback.notify(result, true);
				}
			}
		});
	}

	private static class NamedFactory implements ThreadFactory {
		private final String prefix;
		private final AtomicInteger count = new AtomicInteger();

		NamedFactory(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, prefix + count.incrementAndGet());
			// Daemon threads do not keep the JVM alive, so queued tasks are not waited for at
			// exit.
			t.setDaemon(true);
			return t;
		}
	}
}
