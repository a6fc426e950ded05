/*
 * Uploads a thumbnail image to a picture-upload server and reports the resulting image URL through
 * a caller-supplied Callback. upload() first looks in VideoCache under the video path derived from
 * the image path; on a hit it reports success at once, otherwise a ThreadPool job builds a CSHead
 * and a PicUploadReq and sendRequest posts both with the image as a multipart form. The reply
 * arrives as a Base64 protobuf in the ProtoBody response header, which parseResponse decodes,
 * caching the URL and deleting the local image on success. Every outcome goes through
 * internalListener, which reports failures before forwarding them.
 */
package com.tencent.qqgamemi.upload;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import zalmeto.CSHead;

import com.squareup.wire.Wire;
import com.tencent.component.utils.logging.Logger;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.pbware.core.MgcContext;
import com.tencent.qqgamemi.pbware.core.ProtoFactory;
import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.VideoCache;
import com.tencent.qqgamemi.srp.invite.ShareConfig;
import com.tencent.qqgamemi.srp.proxy.BaseProxy;
import com.tencent.qqgamemi.srp.proxy.BaseProxy.Callback;
import com.tencent.qqgamemi.srp.util.FileUtils;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import taltavex.AccountType;
import taltavex.BizIdDef;
import taltavex.CmdTypes;
import taltavex.PicUploadReq;
import taltavex.PicUploadRsp;
import taltavex.SubcmdTypes;

public class ThumbnailUploader {
    /**
     * One Wire parser is shared by all instances and used only to decode PicUploadRsp in
     * parseResponse.
     */
    private final static Wire wire = new Wire();
    /**
     * Shared across all uploaders and starting at 1, so each buildHead call anywhere takes the
     * next sequence number (1, 2, 3...).
     */
    private static volatile AtomicInteger seqCounter = new AtomicInteger(1);
    /**
     * Static but assigned in the constructor, so sendRequest posts to whatever URL the most
     * recently constructed uploader read from ShareConfig.
     */
    private static String serverUrl;
    private static String TAG = "ImageUploader";

    /**
     * May be null; internalListener checks before every forward.
     */
    private Callback callback;
    /**
     * Holds the constructor's videoPath argument, which the rest of the class treats as the image
     * file: it is read with BitmapFactory, uploaded, and mapped back to a video path through
     * RecordPathUtil.getVideoPathFromImage.
     */
    private String filePath;

    public ThumbnailUploader(String videoPath, Callback listener) {
        serverUrl = ShareConfig.getPicUploadUrl();
        Logger.i(TAG, "ip:" + serverUrl);

        callback = listener;
        filePath = videoPath;
    }

    /**
     * Single funnel for results: failures are reported as "thumbnail_upload"/"fail_upload" with
     * their code and then forwarded, while success is only forwarded because parseResponse reports
     * it.
     */
    private Callback internalListener = new Callback() {
        @Override
        public void onSuccess(Object object) {
            if (callback != null) {
                callback.onSuccess(object);
            }
        }

        @Override
        public void onError2(Integer errorCode, String errorMessage) {
            ReportManager.getInstance().reportWithParams("thumbnail_upload", "fail_upload", errorCode);

            if (callback != null) {
                callback.onError2(errorCode, errorMessage);
            }
        }
    };

    /**
     * 上传缩略图
     */
    public void upload() {
        boolean hasUploaded = false;
        String thumbnailUrl = null;

        // The cache key is the video path derived from the image path, the same key parseResponse
        // writes after a successful upload, so a second upload of the same thumbnail skips the
        // network.
        String cachedUrl = VideoCache.getVideoExtra(RecordPathUtil.getVideoPathFromImage(this.filePath));
        if ( cachedUrl != null) {
            Logger.i(TAG, "thumUrl ever has :" + cachedUrl);

            thumbnailUrl = cachedUrl;
            hasUploaded = true;
            // A cache hit delivers success synchronously on the caller's thread, whereas an actual
            // upload delivers its result later on a pool thread.
            internalListener.onSuccess(thumbnailUrl);
        }

        if (!hasUploaded) {//上传
            // The blocking HTTP work runs on the thread pool so upload() returns immediately.
            ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
                @Override
                public Object call(ThreadPool.JobContext jc) {
                    CSHead head = buildHead();
                    PicUploadReq request = buildRequest(filePath);

                    // buildRequest returns null only when the file exists but its info fails
                    // isValid; that case is reported as code 6 and nothing is sent.
                    if (request == null) {
                        internalListener.onError2(6, "PicUploadReq is null");
                    } else {
                        sendRequest(head, request, filePath);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * 发送请求
     */
    public void sendRequest(CSHead head, PicUploadReq request, String imgFilePath) {
        //初始化HTTP访问参数
        BasicHttpParams httpParams = new BasicHttpParams();
        // Up to 15 s to obtain a connection from the manager, 15 s to connect and 20 s of socket
        // inactivity while reading.
        ConnManagerParams.setTimeout(httpParams, 15 * 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(serverUrl);
        httpPost.setHeader("Pragma", "no-cache");
        httpPost.setHeader("Content-Type", "multipart/form-data;boundary=AaB03x");
        httpPost.setHeader("Charsert", "UTF-8");

        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.STRICT, "AaB03x\r\n", Charset.forName("UTF-8"));
        try {
            // Head and request are serialized protobufs, Base64-encoded without line breaks so
            // each fits a single text part; the image itself goes in the "MIME" file part.
            byte[] headBytes = Base64.encode(head.toByteArray(), Base64.NO_WRAP);
            byte[] requestBytes = Base64.encode(request.toByteArray(), Base64.NO_WRAP);

            multipartEntity.addPart("ProtoHead", new StringBody(new String(headBytes, Charset.forName("UTF-8")), Charset.forName("UTF-8")));
            multipartEntity.addPart("ProtoBody", new StringBody(new String(requestBytes, Charset.forName("UTF-8")), Charset.forName("UTF-8")));
            multipartEntity.addPart("MIME", new FileBody(new File(imgFilePath)));

            httpPost.setEntity(multipartEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int postResponseCode = httpResponse.getStatusLine().getStatusCode();

            Logger.i(TAG, "responeCode:" + postResponseCode);
            // Any other status is passed through as the error code, e.g. a 404 reply becomes
            // onError2(404, ...).
            if (postResponseCode == 200) {
                if (httpResponse.containsHeader("ProtoBody")) {
                    String rspBody = httpResponse.getFirstHeader("ProtoBody").getValue();
                    parseResponse(rspBody, imgFilePath);
                } else {
                    // A 200 reply without the ProtoBody header still goes to parseResponse, which
                    // reports it as code 5.
                    parseResponse(null, imgFilePath);
                }
            } else {
                internalListener.onError2(postResponseCode, "responeCode is not 200!");
            }
        } catch (UnsupportedEncodingException e) {
            internalListener.onError2(1, e.getMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            internalListener.onError2(2, e.getMessage());
            e.printStackTrace();
        } catch (ConnectException e) {
            internalListener.onError2(3, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            internalListener.onError2(4, e.getMessage());
            e.printStackTrace();
        } finally {
            // Each call creates its own client, so its connection manager is shut down here
            // whether the request succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 解析返回结果
     */
    private void parseResponse(String rspBody, String imgFilePath) {
        // A null or empty body is reported as code 5.
        if (!TextUtils.isEmpty(rspBody)) {
            try {
                byte[] rsp = Base64.decode(rspBody.getBytes("UTF-8"), Base64.NO_WRAP);
                // The header value is Base64 text; it is decoded to bytes before Wire parses them
                // as PicUploadRsp.
                PicUploadRsp response = wire.parseFrom(rsp, PicUploadRsp.class);

                // Wire.get substitutes defaults for absent fields: -1 for result and null for
                // errmsg and url.
                int result = Wire.get(response.result, -1);
                String errMsg = ProtoFactory.fromByteString(Wire.get(response.errmsg, null));
                String imgUrl = ProtoFactory.fromByteString(Wire.get(response.url, null));
                Logger.i(TAG, "result is " + result + ",imgUrl:" + imgUrl + ",imgFilePath: " + imgFilePath);

                // On success the URL is cached before the local image is deleted, so a later
                // upload() for this thumbnail is answered from the cache.
                if (result == PicUploadRsp.DEFAULT_RESULT) {
                    VideoCache.putVideoExtra(RecordPathUtil.getVideoPathFromImage(imgFilePath), imgUrl);
                    VideoThumbUtil.deleteFile(imgFilePath);
                    Logger.i(TAG, "onResponse：" + imgUrl);
                    internalListener.onSuccess(imgUrl);
                    ReportManager.getInstance().report("thumbnail_upload", "success_upload");
                } else {
                    // A non-success server result is passed through unchanged as the error code,
                    // with the server's message.
                    internalListener.onError2(result, errMsg);
                }
            } catch (UnsupportedEncodingException e) {
                internalListener.onError2(1, e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                internalListener.onError2(4, e.getMessage());
                e.printStackTrace();
            }
        } else {
            internalListener.onError2(5, "body is empty!");
        }
    }

    /**
     * 构建apphead
     */
    public CSHead buildHead() {
        CSHead.Builder builder = new CSHead.Builder();
        // Command and subcommand select the picture-upload service; the header also carries the
        // user id, client type and plugin version.
        builder.command(CmdTypes.CMD_PIC_UPLOAD_SVR.getValue());
        builder.subcmd(SubcmdTypes.SUBCMD_PIC_UPLOAD.getValue());
        builder.seq(seqCounter.getAndIncrement());
        builder.user_id(BaseProxy.stringToByteString(MgcContext.getConnectManager().getUserId()));
        // The client type code is shifted left by one bit, so a code of 3 is sent as 6.
        builder.client_type(MgcContext.getConnectManager().getClientType().getCode() << 1);
        builder.client_ver(SCRPlugin.getInstance().getScrPluginInfo().version);

        return builder.build();
    }

    /**
     * 构建请求
     */
    public PicUploadReq buildRequest(String videoPath) {
        PicUploadReq.Builder builder = new PicUploadReq.Builder();

        // The same user id is sent both as uuid and as qt_uuid below, together with the
        // connection's signature.
        builder.uuid(BaseProxy.stringToByteString(MgcContext.getConnectManager().getUserId()));
        builder.account_type(AccountType.QT_LOGIN_ST_OAUTH);
        ThumbnailInfo info = readFileInfo(videoPath);
        // When the file is missing readFileInfo returns null and the request is still built, just
        // without md5, size, dimensions or names; only an existing file with invalid info yields
        // null.
        if (info != null) {
            Logger.i(TAG, "info:" + info.toString());

            if (info.isValid()) {
                builder.md5(BaseProxy.stringToByteString(info.md5));
                builder.file_size(BaseProxy.integerOrDefault(info.fileSize, 0));
                builder.width(BaseProxy.integerOrDefault(info.width, 0));
                builder.height(BaseProxy.integerOrDefault(info.height, 0));
                builder.ext(BaseProxy.stringToByteString(info.ext));
                builder.picname(BaseProxy.stringToByteString(info.picName));
            } else {
                return null;
            }
        }
        builder.biz_id(BizIdDef.BIZID_SYRECORD_SMOBA);
        builder.qt_uuid(BaseProxy.stringToByteString(MgcContext.getConnectManager().getUserId()));
        builder.qt_signature(BaseProxy.stringToByteString(MgcContext.getConnectManager().getSignature()));

        return builder.build();
    }

    /**
     * Returns null when the path is null or the file does not exist; otherwise every field is
     * filled from the file.
     */
    public ThumbnailInfo readFileInfo(String videoPath) {
        ThumbnailInfo info = null;
        if (videoPath != null) {
            File file = new File(videoPath);
            if (file.exists()) {
                info = new ThumbnailInfo();
                info.md5 = FileUtils.getMd5(file);
                // File length is cast to int, so sizes beyond Integer.MAX_VALUE do not fit.
                info.fileSize = (int) file.length();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding reads the image's width and height without allocating pixel
                // memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(videoPath, options);
                info.width = options.outWidth;
                info.height = options.outHeight;
                // Keeps the dot, e.g. "/x/thumb.jpg" gives ".jpg"; the path must contain a dot,
                // since lastIndexOf returns -1 otherwise and substring(-1) throws.
                info.ext = videoPath.substring(videoPath.lastIndexOf("."));
                info.picName = file.getName();
            }
        }
        return info;
    }

    /**
     * Plain holder for the file metadata that buildRequest copies into PicUploadReq.
     */
    static class ThumbnailInfo {
        String md5;
        int fileSize;
        int width;
        int height;
        String ext;
        String picName;

        public String toString() {
            return "VideoThumnailInfo{" +
                    "MD5='" + md5 + '\'' +
                    ", file_size=" + fileSize +
                    ", width=" + width +
                    ", height=" + height +
                    ", ext='" + ext + '\'' +
                    ", picname='" + picName + '\'' +
                    '}';
        }

        /**
         * Requires every string non-empty and every number non-zero; a file that BitmapFactory
         * reports with zero width fails here and makes buildRequest return null.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(md5)
                    && fileSize != 0
                    && width != 0
                    && height != 0
                    && !TextUtils.isEmpty(ext)
                    && !TextUtils.isEmpty(picName);
        }
    }
}
