/*
 * Wraps the thread pool's Future for one HTTP job so callers can cancel it, poll its state, or
 * fetch its AsyncHttpResult. Every method forwards directly to that single wrapped future.
 */
package com.tencent.component.net.http;

import com.tencent.component.annotation.PluginApi;
import com.tencent.component.utils.thread.Future;

@PluginApi(since=8)
public class HttpFuture
{
    @PluginApi(since=8)
    private Future<AsyncHttpResult> mFuture;

    @PluginApi(since=8)
    public HttpFuture(Future<AsyncHttpResult> future)
    {
        mFuture = future;
    }

    /**
     * 取消队列执行
     */
    @PluginApi(since=8)
    public void cancel()
    {
        mFuture.cancel();
    }

    /**
     * 该方法用于检测队列是否取消
     * 
     * @return true表示队列被取消
     */
    @PluginApi(since=8)
    public boolean isCancelled()
    {
        return mFuture.isCancelled();
    }

    /**
     * 该方法用于检测是否执行完毕
     * 
     * @return true表示已执行完毕
     */
    @PluginApi(since=8)
    public boolean isDone()
    {
        return mFuture.isDone();
    }

    /**
     * 获取队列执行结果
     * 
     * @return 队列执行的结果
     */
    @PluginApi(since=8)
    public AsyncHttpResult get()
    {
        return mFuture.get();
    }

    /**
     * 该方法用于阻塞等待队列执行完毕
     */
    @PluginApi(since=8)
    public void waitDone()
    {
        // Makes the same get call as get() but discards the result, so it waits exactly as get
        // does.
        mFuture.get();
    }
}
