package com.tencent.component.net.http;

import com.tencent.component.annotation.PluginApi;
import com.tencent.component.net.http.request.AsyncHttpRequest;
import com.tencent.component.utils.thread.ThreadPool;

import org.apache.http.HttpResponse;

/**
 * 用于解析http Response的Handler
 */
@PluginApi(since=8)
public interface AsyncResponseHandler
{

    /**
     * 根据URL生成AsyncHttpResult，由AsyncHttpEngine调用，用户不需要关注此接口
     * @param url 传入的url
     * @return 生成的AsyncHttpResult对象
     */
    @PluginApi(since=8)
    public AsyncHttpResult generateAsyncHttpResult(String url);

    /**
     * 该接口用于解析Http的结果，解析后的结果写入result参数，用户不需要关注此接口
     * 
     * @param httpResponse Http的响应
     * @param result 用于存储解析结果
     * @param request Http请求对象
     * @param jobContext 当前JobContext
     * @return 是否继续执行AsyncHttpTarget中的后续请求过程，true:继续执行，false:终止执行
     */
    @PluginApi(since=8)
    public boolean onResponseReceived(HttpResponse httpResponse, AsyncHttpResult result, AsyncHttpRequest request,
            ThreadPool.JobContext jobContext) throws Exception;

}
