/*
 * Handle to an asynchronous result that can be awaited, cancelled and watched for completion.
 */
package com.tencent.component.utils.thread;

public interface Future<T> {
    T get();

    void cancel();

    boolean isDone();

    boolean isCancelled();

    void setDoneListener(Future.DoneListener paramDoneListener);

    public interface DoneListener {
        void onDone();
    }
}
