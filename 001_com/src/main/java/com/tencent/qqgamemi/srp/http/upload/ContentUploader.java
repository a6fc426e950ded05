/*
 * Sends a file to the upload server as a chain of HTTP posts, one piece each, and parses each
 * reply to pick the next step. upload begins at offset 0. uploadPiece reads up to 131072 bytes
 * with UploadUtil, encodes them into a body behind a 16-byte header and posts it through Uploader
 * with the shared httpCallback. onCancelFor parses the reply and either posts the piece at the
 * offset the server returns or, on completion, notifies the listener and then runs
 * prepareFileHash, sendWhenReady, uploadThumbnail and the report to PBProxyManager, in that order.
 * Most failures end in task.abort with a code and a message.
 */
package com.tencent.qqgamemi.srp.http.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.net.http.HttpCallback;
import com.tencent.component.net.http.HttpJob;
import com.tencent.component.net.http.task.HttpTask;
import com.tencent.component.net.http.upload.UploadUtil;
import com.tencent.component.net.http.upload.Uploader;
import com.tencent.component.utils.SecurityUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.pbware.crypto.HexCodec;
import com.tencent.qqgamemi.srp.protocol.pbproxy.BaseProxy;
import com.tencent.qqgamemi.srp.protocol.pbproxy.PBProxyManager;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.upload.ByteUtils;
import com.tencent.qqgamemi.upload.ErrorCodeMapper;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Uploads file content in 128 KB pieces to the address in the apply result. Each server reply
 * either gives the offset of the next piece or marks the file complete. After completion come the
 * hash, the thumbnail and the task submission (the timeline report).
 */
public class ContentUploader {
    /**
     * May stay null. onCancelFor then skips onContentUploadFinish, but the same value is still
     * passed to reportUploadVideoRequest.
     */
    private ContentUploadListener listener;
    /**
     * Turns true at the first error seen by onErrorFor. That error aborts with true as the last
     * argument, and every later one with false. It is never reset.
     */
    private boolean failureReported = false;
    private VideoUploadTask task;
    private ApplyUpload.ApplyUploadResult applyResult;

    /**
     * One instance serves the post for every piece. Piece replies are read in onCancelFor from the
     * job's content. onComplete and onRetry do nothing, and onError and onCancel abort the task
     * with -9 and -6.
     */
    private HttpCallback httpCallback = new HttpCallback(){
        public void onRetry(HttpTask task) {
        }

        public void onError(HttpTask task) {
            ContentUploader.this.task.abort(-9, "上传任务被取消", "上传任务被取消", true);
        }

        // Maps the job's TaskError.code to a retCode: 2 gives -8, 5 gives -7 and 6 gives -1. Code
        // 3 runs the Integer payload through ErrorCodeMapper.toErrorCode, code 4 maps the
        // Throwable payload, and any other code keeps Integer.MIN_VALUE. With no error, nothing is
        // aborted. Example: code 3 with payload 404 gives -11000 - 404 = -11404.
        public void onErrorFor(HttpTask task, HttpJob runningJob) {
            if(runningJob != null) {
                int retCode = Integer.MIN_VALUE;
                HttpJob.TaskError error = runningJob.getState().getError();
                if(null != error) {
                    switch(error.code) {
                        case 2:
                            retCode = -8;
                            break;
                        case 3:
                            retCode = ((Integer)error.payload).intValue();
                            // -10900 is kept as it is; mapped, it would become -11000 + 10900 =
                            // -100.
                            if(retCode != -10900) {
                                retCode = ErrorCodeMapper.toErrorCode(retCode);
                            }
                            break;
                        case 4:
                            retCode = ErrorCodeMapper.exceptionToErrorCode((Throwable)error.payload);
                            break;
                        case 5:
                            retCode = -7;
                            break;
                        case 6:
                            retCode = -1;
                            break;
                        default:
                            break;
                    }

                    String message = String.format("上传失败(%s)", new Object[]{Integer.valueOf(retCode)});
                    LogUtil.i("ContentUploader", message);
                    // only the first failure is reported
                    if(!ContentUploader.this.failureReported) {
                        ContentUploader.this.failureReported = true;
                        ContentUploader.this.task.abort(retCode, message, message, true);
                    } else {
                        ContentUploader.this.task.abort(retCode, message, message, false);
                    }
                }
            }
        }

        public void onCancel(HttpTask task) {
            ContentUploader.this.task.abort(-6, "网络请求超时", "网络请求超时", true);
        }

        // Does nothing when the job is null or its content is null or empty. Otherwise a reply
        // with header retCode 0 is acted on by status: 0 continues, 1 completes, and any other
        // status is ignored without an abort.
        public void onCancelFor(HttpTask taskInfo, HttpJob runningJob) {
            if(null != runningJob) {
                byte[] data = (byte[])runningJob.getInfo().content;
                if(null != data && data.length > 0) {
                    try {
                        ContentUploadResponse response = this.parseResponse(data);
                        if(null != response) {
                            if(response.header.retCode == 0) {
                                switch(response.status) {
                                    case 0:
                                        // The chain continues only while getTaskStatus() is 3;
                                        // otherwise the reply is only logged and no further piece
                                        // is posted. Example: status 0 with offset 131072 records
                                        // 131072 bytes as sent and posts the second piece.
                                        if(ContentUploader.this.task.getTaskStatus() == 3) {
                                            ContentUploader.this.task.setSentFileSize(response.offset);
                                            ContentUploader.this.task.onUploadProgress(response.offset);
                                            ContentUploader.this.uploadPiece((int)response.offset);
                                        }else {
                                            LogUtil.i("ContentUploader", String.format("ignore continue upload flag as task state is note uploading (vid:%s |path:%s| state:%s)", new Object[]
                                                    {ContentUploader.this.task.videoId, ContentUploader.this.task.uploadFilePath, Integer.valueOf(ContentUploader.this.task.getTaskStatus())}));
                                       }
                                        break;
                                    case 1:
                                        LogUtil.i("ContentUploader", String.format("upload content success (vid:%s |path:%s)", new Object[]{ContentUploader.this.task.videoId, ContentUploader.this.task.uploadFilePath}));
                                        if(ContentUploader.this.listener != null) {
                                            ContentUploader.this.listener.onContentUploadFinish(true);
                                        }
                                        // The listener hears of completion before hashing starts.
                                        // prepareFileHash can run sendWhenReady on this very
                                        // thread before the next two lines set progress to
                                        // fileSize.
                                        ContentUploader.this.prepareFileHash();
                                        ContentUploader.this.task.setSentFileSize(ContentUploader.this.task.fileSize);
                                        ContentUploader.this.task.onUploadProgress(ContentUploader.this.task.fileSize);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // A non-zero server retCode is used unchanged as the abort code.
                                String message = String.format("上传失败(%s)", new Object[]{Integer.valueOf(response.header.retCode)});
                                ContentUploader.this.task.abort(response.header.retCode, message, message, true);
                            }
                        } else {
                            ContentUploader.this.task.abort(-102
                                    , "上传解包失败", "上传解包失败", true);
                        }
                    } catch (IOException exception) {
                        ContentUploader.this.task.abort(-103
                                , Log.getStackTraceString(exception), "解包异常", true);
                        LogUtil.e("ContentUploader", exception.getMessage(), exception);
                    }
                }
            }
        }

        public void onComplete(HttpTask info) {
        }

        // Reads 21 bytes in order: four big-endian 4-byte fields (magic, signed retCode, flag,
        // body length), then a 1-byte status and a 4-byte unsigned offset. magic and bodyLength
        // are stored but not checked. If data is shorter, read() returns -1 for each missing byte,
        // which becomes 0xFF, and no exception is thrown here.
        private ContentUploadResponse parseResponse(byte[] data) throws IOException {
            ContentUploadResponse response = new ContentUploadResponse();
            ContentUploadHeader header = new ContentUploadHeader();
            ByteArrayInputStream stream = new ByteArrayInputStream(data);

            // decode magic
            header.magic = ByteUtils.bytesToUint32(this.readFixed4(stream));
            // decode ret code
            header.retCode = ByteUtils.bytesToInt(this.readFixed4(stream));
            // decode flag
            header.flag = ByteUtils.bytesToUint32(this.readFixed4(stream));
            // decode body length
            header.bodyLength = ByteUtils.bytesToUint32(this.readFixed4(stream));

            // set header to response
            response.header = header;

            // decode status
            response.status = ((byte)stream.read());
            // decode offset
            response.offset = ByteUtils.bytesToUint32(this.readFixed4(stream));

            return response;
        }

        // Always returns 4 bytes, however much is left in the stream.
        private byte[] readFixed4(ByteArrayInputStream stream) {
            byte[] buffer = new byte[4];
            for(int index = 0; index < 4; ++index) {
                buffer[index] = ((byte)stream.read());
            }

            return buffer;
        }
    };

    /**
     * applyResult is read for every piece, so it must be non-null. A null uploadTask makes
     * uploadPiece return without posting.
     */
    public ContentUploader(VideoUploadTask uploadTask, ApplyUpload.ApplyUploadResult applyResult) {
        super();
        this.task = uploadTask;
        this.applyResult = applyResult;
    }

    public void setContentUploadListener(ContentUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Always starts at offset 0; the server's replies then steer the later offsets.
     */
    public void upload() {
        this.uploadPiece(0);
    }

    /**
     * The MD5 is computed on a ThreadPool thread only when videoMD5 is empty. sendWhenReady then
     * runs on that thread.
     */
    private void prepareFileHash() {
        if(!TextUtils.isEmpty(this.task.videoMD5)) {
            this.sendWhenReady();
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    task.videoMD5 = SecurityUtil.encrypt(task.uploadFilePath);
                    ContentUploader.this.sendWhenReady();
                }
            };
            ThreadPool.runOnNonUIThread(runnable);
        }
    }

    private void sendWhenReady(){
        LogUtil.d("ContentUploader", "mUploadTask.uploadFilePath is null ="+TextUtils.isEmpty(this.task.uploadFilePath));
        // Thumbnail upload and task submission happen only when the video path is non-null.
        if(this.task.uploadFilePath != null) {
            // When the nickname or picture URL is missing, getUserInfo is called first. The
            // main-looper handler goes on to uploadThumbnail only for message what 0, so any other
            // reply ends the chain without a report.
            if(QMiCommon.getCurNickName() == null || QMiCommon.getCurPicUrl() == null) {
                // Bound to the main looper, so handleMessage runs on the main thread even when
                // sendWhenReady was reached from a ThreadPool thread.
                Handler handler = new Handler(Looper.getMainLooper()) {
                    public void handleMessage(Message msg) {
                        LogUtil.i("ContentUploader", "sendToServer what is " + msg.what);
                        if(msg.what == 0) {
                            ContentUploader.this.uploadThumbnail();
                        }
                    }
                };

                PBProxyManager.getInstance().getUserInfo(handler);
            } else {
                LogUtil.i("ContentUploader", "try to sendToServer  ");
                this.uploadThumbnail();
            }
        }
    }

    private void uploadThumbnail() {
        // A failed thumbnail upload does not block submission. The task is submitted either way,
        // keeping its old thumnailUrl on error or on a null URL.
        BaseProxy.Callback callback = new BaseProxy.Callback() {
            public void onResponse(final Object vobject) {
                if(vobject != null) {
                    String url = (String)vobject;
                    LogUtil.i("ContentUploader", "uploadThumbnailUrl:" + url);
                    ContentUploader.this.task.thumnailUrl = url;
                }
                PBProxyManager.getInstance().reportUploadVideoRequest(listener, task);
            }

            public void onError(final Integer code, final String message) {
                LogUtil.i("ContentUploader", "缩略图上传失败！");
                PBProxyManager.getInstance().reportUploadVideoRequest(listener, task);
            }

            // A cancelled thumbnail upload reports nothing, so the task is not submitted on this
            // path.
            public void onCancel() {
            }
        };
        VideoThumbUtil.uploadVideoThumbnail(this.task.uploadFilePath, callback);
    }

    /**
     * Rebuilds the URL from applyResult on every call; only the offset changes from one piece to
     * the next.
     */
    private void uploadPiece(int offset) {
        String actionUrl = "http://" + this.applyResult.ip + ":" + this.applyResult.port + "/ftn_handler";
        String checkKey = this.applyResult.checkkey;

        if(null != this.task) {
            // read a 128 KB piece starting at offset
            UploadUtil.RetrieveSendDataResult result = UploadUtil.getPieceData(this.task, offset, 131072);

            // A null read result aborts with -105. A non-zero retrieveResult is passed on as the
            // abort code, with its description.
            if(null == result) {
                this.task.abort(-105, "读取分片数据失败", "读取分片数据失败", true);
                return;
            }

            if(result.retrieveResult == 0) {
                ContentUploadPacket packet = new ContentUploadPacket();
                // checkkey and sha1 are hex text decoded to bytes. Their short length fields are 0
                // for null or empty arrays, which matches what encodeRequest writes.
                packet.checkKey = checkKey == null ? null : HexCodec.decode(checkKey);
                packet.checkKeyLength = (short)(packet.checkKey != null && packet.checkKey.length != 0 ? packet.checkKey.length : 0);
                packet.offset = (long)offset;
                packet.sendData = result.sendData;
                // A missing piece gives dataLength 0, and encodeRequest then writes no data bytes.
                packet.dataLength = packet.sendData == null ? 0: (long)packet.sendData.length;
                packet.fileSize = this.task.fileSize;
                packet.sha1 = this.task.sha1 == null ? null : HexCodec.decode(this.task.sha1);
                packet.sha1Length = (short)(packet.sha1 != null && packet.sha1.length != 0 ? packet.sha1.length: 0);
                byte[] body = this.encodeRequest(packet);
                // encodeRequest returns null only after an IOException, which leads to abort -104.
                if(body != null) {
                    ContentUploadHeader header = new ContentUploadHeader();
                    header.bodyLength = (long)body.length;
                    // Every request carries command id 1000 and this fixed magic. flag stays 0,
                    // and bodyLength must equal the length of the body.
                    header.commandId = 1000L;
                    header.magic = -1412589450L;

                    byte[] postData = this.packWithHeader(header, body);
                    if(null != postData) {
                        Uploader.getInstance().upload(actionUrl, postData, this.httpCallback);
                    }
                    return;
                }

                this.task.abort(-104, "组包失败", "组包失败", true);
                return;
            }

            this.task.abort(result.retrieveResult, result.description, result.description, true);
        }
    }

    /**
     * Body layout: a 2-byte key length and the key, a 2-byte SHA-1 length and the SHA-1, then file
     * size, offset and data length as big-endian uint32, then the data. Example: a 16-byte key, a
     * 20-byte SHA-1 and a full 131072-byte piece give 2+16+2+20+12+131072 = 131124 bytes.
     */
    private byte[] encodeRequest(ContentUploadPacket packet) {
        byte[] retBytes = null;
        if(packet != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            try {
                // encode key
                if(packet.checkKey == null) {
                    // A null key and an empty key both produce a 0 length with no key bytes.
                    stream.write(ByteUtils.shortToBytes(0));
                } else {
                    stream.write(ByteUtils.shortToBytes(packet.checkKeyLength));
                    stream.write(packet.checkKey);
                }

                // encode sha1
                if(packet.sha1 == null) {
                    stream.write(ByteUtils.shortToBytes(0));
                } else {
                    stream.write(ByteUtils.shortToBytes(packet.sha1Length));
                    stream.write(packet.sha1);
                }

                // encode file size
                stream.write(ByteUtils.uint32ToBytes(packet.fileSize));
                // encode offset
                stream.write(ByteUtils.uint32ToBytes(packet.offset));
                // encode data length
                stream.write(ByteUtils.uint32ToBytes(packet.dataLength));

                // encode send data
                if(packet.sendData != null && packet.dataLength > 0L) {
                    stream.write(packet.sendData);
                }

                retBytes = stream.toByteArray();
            } catch (IOException exception) {
                LogUtil.e("ContentUploader", exception.getMessage(), exception);
            } finally {
                Utility.closeQuietly(stream);
            }
        }

        return retBytes;
    }

    /**
     * Puts magic, command id, flag and body length, 4 bytes each, in front of the body, and
     * returns null if either argument is null. Example: a 131124-byte body becomes a 131140-byte
     * post.
     */
    private byte[] packWithHeader(ContentUploadHeader header, byte[] body) {
        byte[] retBytes = null;

        if(header != null && body != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            try {
                // encode magic
                stream.write(ByteUtils.uint32ToBytes(header.magic));
                // encode command id
                stream.write(ByteUtils.uint32ToBytes(header.commandId));
                // encode flag
                stream.write(ByteUtils.uint32ToBytes(header.flag));
                // encode body length
                stream.write(ByteUtils.uint32ToBytes(header.bodyLength));
                // encode body
                stream.write(body);

                retBytes = stream.toByteArray();
            } catch (IOException exception) {
                LogUtil.e("ContentUploader", exception.getMessage(), exception);
            } finally {
                Utility.closeQuietly(stream);
            }
        }

        return retBytes;
    }

    /**
     * Used in both directions: requests fill commandId, while parseResponse reads the same second
     * field into retCode as a signed int.
     */
    public static class ContentUploadHeader {
        public long magic;
        public long commandId;
        public long flag;
        public long bodyLength;
        public int retCode;

        public ContentUploadHeader() {
            super();
        }
    }

    /**
     * status 0 asks for the piece at offset and 1 marks the file complete; other values are
     * ignored.
     */
    public static class ContentUploadResponse {
        public ContentUploadHeader header;
        public byte status;
        public long offset;

        public ContentUploadResponse() {
            super();
        }
    }

    public static class ContentUploadPacket {//请求包封装对象
        public short checkKeyLength;
        public byte[] checkKey; //长度不定
        public short sha1Length;
        public byte[] sha1; //长度不定
        public long fileSize;
        public long offset;
        public long dataLength;
        public byte[] sendData;

        public ContentUploadPacket() {
            super();
        }
    }

    /**
     * Only onContentUploadFinish(true) is called in this class; the listener is also handed to
     * reportUploadVideoRequest.
     */
    public interface ContentUploadListener {
        void onUploadFinish(boolean success);

        void onContentUploadFinish(boolean success);
    }
}
