/*
 * Result callback whose notify dispatches synchronously to onSucceed or onError.
 */
package com.pelbevik.tbulu.pgy.utils;

/**
 * 通用回调. notify 在调用线程上同步执行 onSucceed 或 onError.
 */
public abstract class Callback<T> {

	private Object tag;

	protected abstract void onSucceed(T data);

	protected abstract void onError(Object data);

	@SuppressWarnings("unchecked")
	public void notify(Object data, boolean success) {
		if (success) {
			// The cast is erased at runtime, so a mismatched type only fails later inside
			// onSucceed.
			onSucceed((T) data);
		} else {
			onError(data);
		}
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
