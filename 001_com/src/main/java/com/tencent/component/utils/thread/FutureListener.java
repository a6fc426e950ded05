/*
 * Callbacks fired when a Future of T begins and when it is done.
 */
package com.tencent.component.utils.thread;

public abstract interface FutureListener<T>
{
  public abstract void onFutureBegin(Future<T> paramFuture);

  public abstract void onFutureDone(Future<T> paramFuture);
}
