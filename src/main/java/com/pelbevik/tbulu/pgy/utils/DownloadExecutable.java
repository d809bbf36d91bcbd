/*
 * Executable with a volatile cancel flag, so an execute running on a worker thread sees a cancel
 * made from any other thread.
 */
package com.pelbevik.tbulu.pgy.utils;

/**
 * 可取消的下载任务. 子类在 execute 中检查 isCancelled().
 */
public abstract class DownloadExecutable extends Executable<Object> {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
