/*
 * Base task whose single execute method returns a typed result or throws.
 */
package com.pelbevik.tbulu.pgy.utils;

/**
 * 可在线程池中执行的任务, 见 ThreadHelper.
 */
public abstract class Executable<T> {

	public Executable() {
	}

	public abstract T execute() throws Exception;
}
