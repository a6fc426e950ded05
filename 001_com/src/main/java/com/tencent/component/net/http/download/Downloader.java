/*
 * Runs url-to-file downloads on ThreadPool and shares each one among its listeners. download keys
 * a Task by the url key plus path, creates and submits it only when the table has none, and
 * attaches the listener; cancel detaches a listener and cancels the future once none remain.
 * Task.run fetches with a fresh Apache HttpClient and streams the body through onResponseReceived
 * into a temporary file that is renamed onto the path. It then removes itself from the table and
 * reports success, timeout or failure. The table and listener lists change only under the mTasks
 * lock, and all callbacks except onRequestEnqueque run outside it on copies.
 */
package com.tencent.component.net.http.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.net.http.AsyncHttpResult;
import com.tencent.component.net.http.AsyncResponseHandler;
import com.tencent.component.net.http.HttpFuture;
import com.tencent.component.net.http.request.AsyncHttpRequest;
import com.tencent.component.utils.HttpUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads a url into a file over http on the shared thread pool. One download runs per url and
 * path; a second listener for the same pair joins the running one. The body goes to a temporary
 * file beside path first and is renamed to path once complete, so path never holds a part of the file.
 */
public class Downloader {

    private static final String TAG = "Downloader";

    protected final Context mContext;

    /**
     * Timeouts for every client newClient builds; a null constructor argument falls back to
     * default ClientOptions.
     */
    private final HttpUtil.ClientOptions mOptions;

    /** url + path -> running download. Guarded by itself. */
    private final HashMap<String, Task> mTasks = new HashMap<String, Task>();

    /** Numbers the temporary files so that two downloads of one path never share one. */
    private static final AtomicInteger sTmpSeq = new AtomicInteger();

    public Downloader(Context context) {
        this(context, null);
    }

    protected Downloader(Context context, HttpUtil.ClientOptions options) {
        mContext = context;
        mOptions = options != null ? options : new HttpUtil.ClientOptions();
    }

    /**
     * Returns null with no callback for an empty url, and null after an onRequestFailed storage
     * failure when checkParameter rejects the pair. Otherwise it returns the shared future of the
     * download for this url and path.
     */
    public HttpFuture download(String url, String path, ThreadPool.Priority priority, DownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!DownloadRequest.checkParameter(url, path)) {
            if (listener != null) {
                DownloadResult result = new DownloadResult(url);
                result.getStatus().setFailed(new AsyncHttpResult.StorageFailDescription());
                listener.onRequestFailed(null, result);
            }
            return null;
        }
        // The newline separates the url key from the path so each pair maps to one table entry;
        // cancel builds its key the same way and must stay in step.
        String key = DownloadRequest.generateUrlKey(url) + '\n' + path;
        Task task;
        boolean created = false;
        synchronized (mTasks) {
            task = mTasks.get(key);
            if (task == null) {
                task = new Task(key, new DownloadRequest(url, path));
                mTasks.put(key, task);
                created = true;
            }
            // A listener already attached is not added twice, so calling download again with it
            // only repeats onRequestEnqueque.
            if (listener != null && !task.listeners.contains(listener)) {
                task.listeners.add(listener);
            }
            if (listener != null) {
                listener.onRequestEnqueque(task.request);
            }
            // Only the caller that created the task submits it, with NORMAL for a null priority;
            // because this happens inside the lock, a joining caller never gets a task whose
            // future is still unset.
            if (created) {
                task.future = new HttpFuture(ThreadPool.getInstance().submit(task,
                        priority != null ? priority : ThreadPool.Priority.NORMAL));
            }
            return task.future;
        }
    }

    /**
     * The listener hears no more of this download; the download stops when no listener is left.
     */
    public void cancel(String url, String path, DownloadListener listener) {
        // Returns without any callback when no task matches or the listener was not attached to
        // it.
        Task task;
        boolean stop = false;
        synchronized (mTasks) {
            task = mTasks.get(DownloadRequest.generateUrlKey(url) + '\n' + path);
            if (task == null || !task.listeners.remove(listener)) {
                return;
            }
            // The last listener out removes the task from the table, so a later download of the
            // same pair starts a new task even while this one is still winding down.
            if (task.listeners.isEmpty()) {
                mTasks.remove(task.key);
                stop = true;
            }
        }
        // The future is cancelled outside the lock. Once the job context reports cancelled, run
        // stops at its next read and skips the listener callbacks.
        if (stop && task.future != null) {
            task.future.cancel();
        }
        // The removed listener is told even when other listeners keep the download running.
        if (listener != null) {
            listener.onRequestCanceled(task.request);
        }
    }

    /**
     * Each download gets its own client, which run shuts down when it ends.
     */
    private HttpClient newClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, mOptions.connectTimeout);
        HttpConnectionParams.setSoTimeout(params, mOptions.soTimeout);
        return new DefaultHttpClient(params);
    }

    /**
     * Copies the listeners under the lock so callers can notify them without holding it. With
     * finished set it also drops the task from the table, but only if the entry is still this
     * task, because after a cancel a newer task may hold the same key.
     */
    private List<DownloadListener> listenersOf(Task task, boolean finished) {
        synchronized (mTasks) {
            if (finished && mTasks.get(task.key) == task) {
                mTasks.remove(task.key);
            }
            return new ArrayList<DownloadListener>(task.listeners);
        }
    }

    /**
     * Serves as both the pool job and the response handler of one download; listeners and future
     * are shared with download and cancel.
     */
    private final class Task implements ThreadPool.Job<AsyncHttpResult>, AsyncResponseHandler {
        final String key;
        final DownloadRequest request;
        final ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
        volatile HttpFuture future;

        Task(String key, DownloadRequest request) {
            this.key = key;
            this.request = request;
        }

        @Override
        public AsyncHttpResult run(ThreadPool.JobContext jc) {
            // onRequestStart reaches the listeners attached when the job starts; a listener
            // joining later gets only onRequestEnqueque.
            for (DownloadListener l : listenersOf(this, false)) {
                l.onRequestStart(request);
            }
            AsyncHttpResult result = generateAsyncHttpResult(request.getUrl());
            long start = System.currentTimeMillis();
            boolean timeout = false;
            HttpClient client = newClient();
            try {
                onResponseReceived(client.execute(new HttpGet(request.getUrl())), result, request, jc);
            } catch (InterruptedIOException e) {
                timeout = true;
                result.getStatus().setFailed(new AsyncHttpResult.NetworkExceptionDescription(e));
            } catch (Throwable e) {
                LogUtil.w(TAG, "download failed: " + request.getUrl(), e);
                result.getStatus().setFailed(new AsyncHttpResult.NetworkExceptionDescription(e));
            }
            // Both catches swallow the error, so shutdown runs after success and failure alike.
            client.getConnectionManager().shutdown();
            result.getProcess().setDuration(start, System.currentTimeMillis());

            // Removing the task before the callbacks lets a listener start a fresh download of the
            // same pair from inside its callback.
            List<DownloadListener> ls = listenersOf(this, true);
            // A cancelled download returns silently; cancel has already sent onRequestCanceled to
            // each listener it removed.
            if (jc.isCancelled()) {
                return result;
            }
            for (DownloadListener l : ls) {
                // Success is checked first, and timeout is set only when an exception was caught,
                // so the two never both hold.
                if (result.getStatus().isSucceed()) {
                    l.onRequestSuccess(request, result);
                } else if (timeout) {
                    l.onRequestTimeout(request);
                } else {
                    l.onRequestFailed(request, result);
                }
            }
            return result;
        }

        @Override
        public AsyncHttpResult generateAsyncHttpResult(String url) {
            return new DownloadResult(url);
        }

        /**
         * Writes a 2xx body to the request's path. Returns false, with the status failed, for any
         * other status, an empty response or a cancel.
         */
        @Override
        public boolean onResponseReceived(HttpResponse httpResponse, AsyncHttpResult result,
                AsyncHttpRequest req, ThreadPool.JobContext jc) throws Exception {
            // The code is recorded before the 2xx check, so a failed result still carries, for
            // example, 404.
            int code = httpResponse.getStatusLine().getStatusCode();
            result.getStatus().httpStatus = code;
            if (code / 100 != 2) {
                result.getStatus().setFailed(new AsyncHttpResult.NetworkFailDescription(code));
                return false;
            }
            HttpEntity entity = httpResponse.getEntity();
            if (entity == null) {
                result.getStatus().setFailed(new AsyncHttpResult.NetworkFailDescription(
                        AsyncHttpResult.NetworkFailDescription.ERROR_NO_RESPONSE_DATA));
                return false;
            }
            AsyncHttpResult.Content content = result.getContent();
            // getContentLength gives -1 when the length is unknown, and progress then stays at 0.
            long total = entity.getContentLength();
            content.contentLength = total;
            content.type = entity.getContentType() == null ? null : entity.getContentType().getValue();
            content.encoding = entity.getContentEncoding() == null ? null : entity.getContentEncoding().getValue();
            Header cacheControl = httpResponse.getFirstHeader("Cache-Control");
            // Set when Cache-Control contains no-cache or no-store anywhere in its value.
            content.noCache = cacheControl != null && (cacheControl.getValue().contains("no-cache")
                    || cacheControl.getValue().contains("no-store"));

            String path = ((DownloadRequest) req).getPath();
            File target = new File(path);
            File parent = target.getParentFile();
            // A missing parent directory is created; failing to create it is a storage failure,
            // not a network one.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                result.getStatus().setFailed(new AsyncHttpResult.StorageFailDescription());
                return false;
            }
            // The name is path plus a process-wide sequence number, for example a.jpg.7.tmp, so
            // overlapping downloads to one path write separate files.
            File tmp = new File(path + "." + sTmpSeq.incrementAndGet() + ".tmp");
            long read = 0;
            float reported = 0f;
            boolean complete = false;
            InputStream in = entity.getContent();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (jc.isCancelled()) {
                        // A cancel leaves the status failed with no description, and the finally
                        // deletes the partial temp file.
                        result.getStatus().setFailed(null);
                        return false;
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    // A report fires after growth of at least one hundredth, or on reaching 1.
                    // With total 1000000 and full 8192-byte reads, 8192 gives 0.008 and is
                    // skipped; 16384 gives about 0.016 and is the first report.
                    float percent = total > 0 ? (float) read / total : 0f;
                    if (percent - reported >= 0.01f || percent >= 1f) {
                        reported = percent;
                        for (DownloadListener l : listenersOf(this, false)) {
                            l.onDownloadProgress(req.getUrl(), read, percent);
                        }
                    }
                }
                complete = true;
            } finally {
                out.close();
                in.close();
                // Any exit before the loop ends, by cancel or by an I/O error, removes the temp
                // file.
                if (!complete) {
                    tmp.delete();
                }
            }
            // The existing file is deleted before the rename, so for a moment path holds no file.
            if (target.exists()) {
                target.delete();
            }
            // A failed rename removes the temp file and reports a storage failure, leaving path
            // without a file.
            if (!tmp.renameTo(target)) {
                tmp.delete();
                result.getStatus().setFailed(new AsyncHttpResult.StorageFailDescription());
                return false;
            }
            // receivedLength and the path are set only after the rename succeeds, so a successful
            // result points at a complete file.
            content.receivedLength = read;
            ((DownloadResult) result).setPath(path);
            result.getStatus().setSucceed();
            return true;
        }
    }
}
