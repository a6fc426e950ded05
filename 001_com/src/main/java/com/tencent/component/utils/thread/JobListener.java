/*
 * Callbacks around a job's run; each receives that job's future.
 */
package com.tencent.component.utils.thread;

public abstract interface JobListener<T> {
	public abstract void onStart(Future<T> future);

	public abstract void onEnd(Future<T> future);
}
