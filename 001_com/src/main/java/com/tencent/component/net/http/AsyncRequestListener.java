/*
 * Callbacks an implementer receives as an asynchronous HTTP request moves through its lifecycle:
 * enqueued, started, then success, failure, cancellation or timeout.
 */
package com.tencent.component.net.http;

import com.tencent.component.net.http.request.AsyncHttpRequest;

public abstract interface AsyncRequestListener
{
  public abstract void onRequestEnqueque(AsyncHttpRequest paramAsyncHttpRequest);

  public abstract void onRequestStart(AsyncHttpRequest paramAsyncHttpRequest);

  /**
   * Success and failure both pass the result object along with the request.
   */
  public abstract void onRequestSuccess(AsyncHttpRequest paramAsyncHttpRequest, AsyncHttpResult paramAsyncHttpResult);

  public abstract void onRequestFailed(AsyncHttpRequest paramAsyncHttpRequest, AsyncHttpResult paramAsyncHttpResult);

  public abstract void onRequestCanceled(AsyncHttpRequest paramAsyncHttpRequest);

  public abstract void onRequestTimeout(AsyncHttpRequest paramAsyncHttpRequest);
}
