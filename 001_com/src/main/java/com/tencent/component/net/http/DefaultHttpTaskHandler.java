/*
 * Creates plain HttpJob instances and turns an HTTP response into results on the job.
 * handleResponse first copies the length, type and encoding into the job's ResponseInfo. It then
 * asks the optional ResponseFilter through acceptResponse. A rejected response marks the job
 * failed with a MessageError that carries the content type. An accepted one is read fully into
 * memory by readEntity and stored as the job's content.
 */
package com.tencent.component.net.http;

import com.tencent.component.utils.thread.ThreadPool;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;

public class DefaultHttpTaskHandler implements HttpTaskHandler {
    private ResponseFilter responseFilter;

    public DefaultHttpTaskHandler() {

    }

    @Override
    public HttpJob createJob(String url) {
        return new HttpJob(url);
    }

    @Override
    public boolean handleResponse(HttpResponse resp, HttpJob job, HttpJob.TaskError error, ThreadPool.JobContext jc) {
        HttpEntity entity = resp.getEntity();
        // A missing entity or an unknown length gives -1, which triggers the header fallback
        // below.
        long contentLength = entity == null ? -1 : entity.getContentLength();
        if (contentLength == -1) {
            Header[] headers = resp.getHeaders("Content-Length");
            if (headers != null && headers.length > 0) {
                // Only the first Content-Length header is used, and a non-numeric value throws
                // NumberFormatException out of this method.
                contentLength = Long.valueOf(headers[0].getValue());
            }
        }
        job.getInfo().contentLength = contentLength;
        Header contentType = entity == null ? null : entity.getContentType();
        if (contentType != null) {
            job.getInfo().contentType = contentType.getValue();
        }
        Header contentEncoding = entity == null ? null : entity.getContentEncoding();
        if (contentEncoding != null) {
            job.getInfo().contentEncoding = contentEncoding.getValue();
        }

        boolean success = false;

        // The metadata above is recorded before filtering, so a rejected job still reports its
        // length and type.
        if (!acceptResponse(job, resp)) {
            job.getState().markFailed(new HttpJob.MessageError(job.getInfo().contentType));
        } else {
            byte[] result = readEntity(entity);
            job.getInfo().content = result;
            // A null entity yields null content and a body length of 0, yet still counts as
            // success.
            job.getInfo().bodyLength = result == null ? 0 : result.length;
            success = true;
        }

        return success;
    }

    /**
     * Reads the whole entity into memory and closes its stream, returning null for a null entity
     * or null stream; any exception, checked or not, leaves unwrapped through sneakyThrow.
     */
    byte[] readEntity(HttpEntity entity) {
        byte[] buffer = null;
        if (entity != null) {
            InputStream instream = null;
            try {
                instream = entity.getContent()  ;
                if (instream != null) {
                    long len = entity.getContentLength();
                    if (len > Integer.MAX_VALUE) {
                        throw new IllegalArgumentException(
                                "HTTP entity too large to be buffered in memory");
                    }
                    // The length only sets the starting capacity, and the buffer grows as data
                    // arrives; for example, a 10000-byte body starts at 4096.
                    if (len < 0 || len > 4096) {
                        len = 4096;
                    }
                    ByteArrayBuffer bab = new ByteArrayBuffer((int)len);
                    int offset = 0;
                    try {
                        int read;
                        buffer = new byte[4096];
                        while ((read = instream.read(buffer)) != -1) {
                            bab.append(buffer, offset, read);
                        }
                    } finally {
                        // Closing in finally releases the stream even when a read throws.
                        instream.close();
                    }
                    // Replaces the 4096-byte scratch array with exactly the bytes that were read.
                    buffer = bab.toByteArray();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        return buffer;
    }

    /**
     * With no filter set, every response is accepted.
     */
    private boolean acceptResponse(HttpJob job, HttpResponse resp) {
        if (responseFilter != null) {
            return responseFilter.accept(job, resp);
        }

        return true;
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
