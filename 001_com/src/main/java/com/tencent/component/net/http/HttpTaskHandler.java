/*
 * Defines job creation for each URL and response handling that returns whether the job succeeded.
 */
package com.tencent.component.net.http;

import com.tencent.component.utils.thread.ThreadPool;

import org.apache.http.HttpResponse;

public interface HttpTaskHandler {

    HttpJob createJob(String url);

    boolean handleResponse(HttpResponse resp, HttpJob job, HttpJob.TaskError error, ThreadPool.JobContext jc);

}
