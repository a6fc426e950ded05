/*
 * Sends byte bodies to urls by HTTP POST, one request at a time, on a single background thread.
 * upload wraps the url and bytes in an HttpTask, queues it and returns the task at once. execute
 * then runs on the worker thread. It builds a job through the shared DefaultHttpTaskHandler, posts
 * with a fresh client, records the status on the job and reports the outcome through the callback.
 * Requests run in the order they were queued, because the one executor thread is shared by all
 * callers of the singleton.
 */
package com.tencent.component.net.http.upload;

import com.tencent.component.net.http.DefaultHttpTaskHandler;
import com.tencent.component.net.http.HttpCallback;
import com.tencent.component.net.http.HttpJob;
import com.tencent.component.net.http.HttpTaskHandler;
import com.tencent.component.net.http.task.HttpTask;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Posts byte bodies one after another on its own thread. The callback hears: onCancelFor with the
 * job holding the reply body (job.getInfo().content) when the server answered 200; onErrorFor
 * with the job's failure (status, exception or filtered reply) otherwise; onCancel when the
 * request timed out; onComplete after each request.
 */
@SuppressWarnings("deprecation")
public class Uploader {
    private static final String TAG = "Uploader";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int SO_TIMEOUT = 30000;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile Uploader sInstance;

    /**
     * One worker thread, so posts never overlap. The thread is a daemon and does not keep the
     * process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "uploader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final HttpTaskHandler mHandler = new DefaultHttpTaskHandler();

    public static Uploader getInstance() {
        if (sInstance == null) {
            synchronized (Uploader.class) {
                if (sInstance == null) {
                    sInstance = new Uploader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns before the request is sent. The callback fires later, on the uploader thread, not on
     * the caller's thread.
     */
    public HttpTask upload(String url, byte[] data, final HttpCallback callback) {
        final HttpTask task = new HttpTask(url, data);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(task, callback);
            }
        });
        return task;
    }

    /**
     * Each call builds its own HttpClient, so no connection state carries over between uploads.
     */
    private void execute(HttpTask task, HttpCallback callback) {
        HttpJob job = mHandler.createJob(task.url);
        job.getState().markRunning();
        // Connect timeout is 15 s and read timeout is 30 s. Either one firing lands in the timeout
        // catch below.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpClient client = new DefaultHttpClient(params);
        try {
            HttpPost post = new HttpPost(task.url);
            post.setEntity(new ByteArrayEntity(task.data));
            HttpResponse resp = client.execute(post);
            int status = resp.getStatusLine().getStatusCode();
            job.getState().code = status;
            // Any status other than 200 (for example 204 or 302) fails the job with a StatusError,
            // and the body is never read.
            if (status != 200) {
                job.getState().markFailed(new HttpJob.StatusError(status));
                callback.onErrorFor(task, job);
            } else if (mHandler.handleResponse(resp, job, null, null)) {
                callback.onCancelFor(task, job);
            } else {
                callback.onErrorFor(task, job);
            }
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            UploadLog.w(TAG, "timeout " + task.url);
            callback.onCancel(task);
        } catch (Throwable e) {
            UploadLog.w(TAG, e.toString());
            job.getState().markFailed(new HttpJob.ExceptionError(e));
            callback.onErrorFor(task, job);
        } finally {
            // Releases the per-request client's connections whichever branch ran.
            client.getConnectionManager().shutdown();
        }
        // Runs after the try, so it follows the success, error and timeout paths alike.
        callback.onComplete(task);
    }
}
