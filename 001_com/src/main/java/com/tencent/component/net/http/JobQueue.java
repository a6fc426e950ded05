/*
 * Wraps a single Future of HttpJob that is given at construction and exposes nothing more.
 */
package com.tencent.component.net.http;

import com.tencent.component.utils.thread.Future;

public class JobQueue {
    private Future<HttpJob> queue;
    public JobQueue(Future<HttpJob> queueJob) {
        this.queue = queueJob;
    }

}
