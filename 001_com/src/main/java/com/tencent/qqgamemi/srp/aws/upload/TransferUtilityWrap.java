/*
 * Runs the S3 uploads of the upload line. refreshTransferUtility builds a TransferManager from the
 * identity and token the server handed out. upload starts a put on the current manager and keeps
 * it under an int id, which pause, resume and cancle use to find it. Each run gets its own
 * ProgressListener, which turns S3 events into UploadState changes and byte counts. post writes
 * these into the UploaderTask and then tells the listener on the main thread. A replaced manager
 * is shut down only once no running transfer uses it, either at refresh or when a transfer on it
 * ends or pauses.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressEventType;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.PauseResult;
import com.amazonaws.services.s3.transfer.PauseStatus;
import com.amazonaws.services.s3.transfer.PersistableUpload;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.amazonaws.services.s3.transfer.Upload;
import com.tencent.component.utils.log.LogUtil;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The S3 transfer client of the upload line. Each authorization builds it anew from the identity
 * and token the server handed out; every started transfer is kept under an int id, so it can be
 * paused, resumed and cancelled by id. Transfer events reach the listener on the main thread, after
 * the task's state and sizes are updated.
 */
public class TransferUtilityWrap {
    private static final String TAG = "TransferUtilityWrap";

    /** The object store: settings and tests point these at another server. */
    public static String endpoint = "http://s3.example";
    public static String region = "us-east-1";
    /**
     * Read at each fresh start and by getObjectUrl, so changing it affects later uploads and
     * addresses, not running ones.
     */
    public static String bucket = "qmi-video";

    interface TransferListener {
        void onStateChanged(int id, UploadState state);

        void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

        void onError(int id, Exception e);
    }

    /**
     * One upload across its pauses and restarts; its fields are shared by S3 callback threads and
     * the caller, hence volatile.
     */
    private static class Transfer {
        final String key;
        final File file;
        final String contentType;
        final UploaderTask task;
        final TransferListener listener;
        volatile Upload upload;
        volatile TransferManager manager;
        /**
         * Set only when tryPause succeeded; resume continues from it, otherwise the whole file is
         * sent again.
         */
        volatile PersistableUpload pausedUpload;
        volatile boolean stopped;
        /** Counts the starts, so events of a stopped (paused) run are not taken for the new one's. */
        volatile int run;
        /**
         * Bytes counted for the current run; start resets it, and it can stray outside 0..file
         * length until post clamps it.
         */
        volatile long bytesSent;

        Transfer(String key, File file, String contentType, UploaderTask task, TransferListener listener) {
            this.key = key;
            this.file = file;
            this.contentType = contentType;
            this.task = task;
            this.listener = listener;
        }
    }

    private volatile TransferManager transferUtility;
    private final Map<Integer, Transfer> transfers = new ConcurrentHashMap<Integer, Transfer>();
    /**
     * Starts at 1, so an id is always positive and never equals the -1 failure value.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Null until the first authorization. */
    public TransferManager getTransferUtility() {
        return transferUtility;
    }

    public synchronized void refreshTransferUtility(Context context, String token, String identityId) {
        // A null token keeps the current client, so later uploads use the old credentials, or
        // return -1 if there was never a client.
        if (token == null) {
            return;
        }
        ClientConfiguration config = new ClientConfiguration();
        config.getApacheHttpClientConfig().setSslSocketFactory(new TlsSocketFactory());
        AmazonS3 s3 = AmazonS3ClientBuilder.standard()
                .withClientConfiguration(config)
                .withCredentials(new AWSStaticCredentialsProvider(
                        new BasicAWSCredentials(identityId == null ? "" : identityId, token)))
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, region))
                .withPathStyleAccessEnabled(true)
                .disableChunkedEncoding()
                .build();
        TransferManager old = transferUtility;
        transferUtility = TransferManagerBuilder.standard().withS3Client(s3).build();
        // An old manager still running a transfer is kept; releaseIfIdle shuts it down once that
        // transfer ends or pauses.
        if (old != null && !isRunningOn(old)) {
            old.shutdownNow(true);
        }
    }

    /**
     * @return the transfer id, or -1 when there is no client yet or no such file
     */
    int upload(String key, File file, String contentType, UploaderTask task, TransferListener listener) {
        TransferManager manager = transferUtility;
        if (manager == null || key == null || !file.isFile()) {
            return -1;
        }
        int id = nextId.getAndIncrement();
        Transfer transfer = new Transfer(key, file, contentType, task, listener);
        transfers.put(id, transfer);
        if (task != null) {
            // The task's sizes are set before start, so the first progress event already has the
            // full size to compare against.
            task.fileSize = file.length();
            task.sendSize = 0;
        }
        // Uses the manager read at the top, so a refresh during this call cannot give a null one.
        start(manager, id, transfer);
        return id;
    }

    /**
     * Also used by resume when no paused state was kept; it resets bytesSent, so a restarted
     * upload counts from 0.
     */
    private void start(TransferManager manager, int id, Transfer transfer) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(transfer.contentType);
        PutObjectRequest request = new PutObjectRequest(bucket, transfer.key, transfer.file).withMetadata(metadata);
        request.setGeneralProgressListener(progressListener(id, transfer));
        transfer.bytesSent = 0;
        transfer.manager = manager;
        transfer.upload = manager.upload(request);
    }

    private ProgressListener progressListener(final int id, final Transfer transfer) {
        // Bumps the run count: the first start gets run 1, a restart gets run 2, and late events
        // from the run 1 listener then fail the check below and are dropped.
        final int run = ++transfer.run;
        return new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent event) {
                ProgressEventType type = event.getEventType();
                // After pause, cancle or a failure, the events of the aborted request are dropped,
                // so the listener gets only the one state posted for it.
                if (transfer.stopped || transfer.run != run) {
                    return;
                }
                if (type == ProgressEventType.TRANSFER_STARTED_EVENT) {
                    post(id, transfer, UploadState.UPOADING, null);
                } else if (type == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT) {
                    transfer.bytesSent += event.getBytesTransferred();
                    post(id, transfer, null, null);
                } else if (type == ProgressEventType.HTTP_REQUEST_CONTENT_RESET_EVENT) {
                    // When a retried request resends its body, the bytes already counted are taken
                    // back off.
                    transfer.bytesSent -= event.getBytes();
                } else if (type == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
                    // Pinned to the file length, so the final progress reads 100%.
                    transfer.bytesSent = transfer.file.length();
                    post(id, transfer, UploadState.SUCCESS, null);
                } else if (type == ProgressEventType.TRANSFER_FAILED_EVENT) {
                    // Marked stopped before posting, so isRunningOn no longer counts it and resume
                    // can start it again.
                    transfer.stopped = true;
                    LogUtil.e(TAG, "upload failed: " + transfer.key);
                    post(id, transfer, UploadState.FAIL, new Exception("upload failed: " + transfer.key));
                } else if (type == ProgressEventType.TRANSFER_CANCELED_EVENT) {
                    transfer.stopped = true;
                    post(id, transfer, UploadState.CANCEL, null);
                }
            }
        };
    }

    /** Updates the task, then tells the listener on the main thread: a state, the progress, or an error. */
    private void post(final int id, final Transfer transfer, final UploadState state, final Exception error) {
        final long total = transfer.file.length();
        // With a 1000-byte file, a bytesSent of 1030 reports 1000 and one of -20 reports 0.
        final long current = Math.max(0, Math.min(transfer.bytesSent, total));
        if (transfer.task != null) {
            transfer.task.sendSize = current;
            if (state != null) {
                transfer.task.uploadState = state.getValue();
            }
        }
        // A transfer that ends or pauses may leave a replaced manager with nothing to run.
        if (state == UploadState.SUCCESS || state == UploadState.FAIL || state == UploadState.CANCEL || state == UploadState.PAUSE) {
            releaseIfIdle(transfer.manager);
        }
        // The task is updated on the calling thread first, so it is already current when the
        // main-thread callback runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An error takes precedence, so a FAIL reaches only onError and never
                // onStateChanged.
                if (error != null) {
                    transfer.listener.onError(id, error);
                } else if (state != null) {
                    transfer.listener.onStateChanged(id, state);
                } else {
                    transfer.listener.onProgressChanged(id, current, total);
                }
            }
        });
    }

    public void pause(int id) {
        Transfer transfer = transfers.get(id);
        // Nothing happens for an unknown id, a transfer that is already stopped, or one not
        // started or already finished.
        if (transfer == null || transfer.stopped || transfer.upload == null || transfer.upload.isDone()) {
            return;
        }
        // Set before tryPause, so the cancel events of a forced pause are dropped by the run's
        // listener.
        transfer.stopped = true;
        // A transfer that cannot be paused (a single request) is cancelled and starts over on resume.
        PauseResult<PersistableUpload> result = transfer.upload.tryPause(true);
        transfer.pausedUpload = result.getPauseStatus() == PauseStatus.SUCCESS ? result.getInfoToResume() : null;
        post(id, transfer, UploadState.PAUSE, null);
    }

    public void resume(int id) {
        Transfer transfer = transfers.get(id);
        TransferManager manager = transferUtility;
        // Any stopped transfer restarts here, whether it was paused, failed or cancelled; there
        // must be a client.
        if (transfer == null || !transfer.stopped || manager == null) {
            return;
        }
        transfer.stopped = false;
        if (transfer.pausedUpload != null) {
            // Resumes on the current manager, which may hold newer credentials than the one the
            // transfer started on.
            transfer.manager = manager;
            transfer.upload = manager.resumeUpload(transfer.pausedUpload);
            // A new listener with a new run number, so events of the paused run are still ignored.
            transfer.upload.addProgressListener(progressListener(id, transfer));
            transfer.pausedUpload = null;
        } else {
            start(manager, id, transfer);
        }
        // RESUME is posted at once, before the new run reports any events.
        post(id, transfer, UploadState.RESUME, null);
    }

    public void cancle(int id) {
        Transfer transfer = transfers.get(id);
        // A finished upload is left as it is; a transfer without a task skips that check, because
        // && binds before ||.
        if (transfer == null || transfer.task != null && transfer.task.uploadState == UploadState.SUCCESS.getValue()) {
            return;
        }
        transfer.stopped = true;
        if (transfer.upload != null) {
            // The abort's own events are dropped because stopped is already set, so only the
            // CANCEL below is posted.
            transfer.upload.abort();
        }
        post(id, transfer, UploadState.CANCEL, null);
    }

    /** The tasks of every transfer of this run, done ones included (with their state). */
    public List<UploaderTask> getUploaderTasks() {
        List<UploaderTask> tasks = new ArrayList<UploaderTask>();
        // The concurrent map can be walked while transfers are added, with no lock.
        for (Transfer transfer : transfers.values()) {
            if (transfer.task != null) {
                tasks.add(transfer.task);
            }
        }
        return tasks;
    }

    /** Shuts down a replaced manager, with its client, once nothing runs on it any more. */
    private synchronized void releaseIfIdle(TransferManager manager) {
        // The current manager is never shut down here, only one that has been replaced.
        if (manager != null && manager != transferUtility && !isRunningOn(manager)) {
            manager.shutdownNow(true);
        }
    }

    private boolean isRunningOn(TransferManager manager) {
        for (Transfer transfer : transfers.values()) {
            // A transfer counts as running when it is on this manager, not stopped, started and
            // not done.
            if (transfer.manager == manager && !transfer.stopped && transfer.upload != null && !transfer.upload.isDone()) {
                return true;
            }
        }
        return false;
    }

    /** The address of an uploaded object (path style: endpoint/bucket/key). */
    public String getObjectUrl(String key) {
        // A null key gives null.
        return key == null ? null : endpoint + "/" + bucket + "/" + key;
    }

    /**
     * The client's https sockets from the platform's TLS and host name check: Android's own copy of
     * org.apache.http lacks what the client's default TLS factory needs.
     */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            // A plain socket; TLS is layered on top only after the connect below.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
            // A socket that is already TLS is returned as is; otherwise the handshake runs on the
            // connected socket.
            return sock instanceof SSLSocket ? sock : createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose is true, so closing the TLS socket also closes the plain socket under it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            ssl.startHandshake();
            // The handshake alone does not check the host name, so the platform's verifier checks
            // it against the session, and a mismatch closes the socket and throws.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLException("host name does not match the certificate: " + target);
            }
            return ssl;
        }
    }
}
