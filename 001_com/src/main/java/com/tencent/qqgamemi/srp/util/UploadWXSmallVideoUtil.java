/*
 * Posts a local video file together with a CSHead and a ShortVideoShareReq to the share address,
 * and returns the video and picture URLs from the reply as a Param. upload() runs the work on a
 * ThreadPool worker: getFillHeader and getFillShortVideoUploadReq build the messages,
 * httpClientPost sends them as Base64 form fields in a multipart POST, and handleResult parses the
 * ShortVideoShareRsp from the ProtoBody response header. The request needs VideoMapListCache to
 * hold a record with a video id for the path, and it takes pic_url from the thumbnail URL cached
 * under the video's file name. The running post is kept in a static field guarded by sLock, so
 * cancelCurrentShare can abort it from any thread.
 */
package com.tencent.qqgamemi.srp.util;

import android.text.TextUtils;
import android.util.Base64;

import zalmeto.CSHead;

import com.squareup.wire.Wire;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.pbware.pb.ProtoUtils;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.protocol.pbproxy.BaseProxy;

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
import org.apache.http.params.HttpParams;

import taltavex.CmdTypes;
import taltavex.ShortVideoShareReq;
import taltavex.ShortVideoShareRsp;
import taltavex.SubcmdTypes;

public class UploadWXSmallVideoUtil {
    private static final String TAG = "UploadWXSmallVideoUtil";

    private static final String boundaryKey = "AaB03x";

    private static final String newLine = "\r\n";

    private static final String boundary = boundaryKey + newLine;

    /**
     * Static and overwritten by each constructor, so every instance posts to the address set by
     * the most recently constructed one; httpClientPost reads it when it builds the HttpPost.
     */
    private static String ip;

    private static final int CONNECT_TIMEOUT = 15000; // 连接超时时间

    private static final int SO_TIMEOUT = 20000; // 读取超时时间

    private static final Wire sWire = new Wire();

    /**
     * Separate from UploadThumUtil's counter; it starts at 1 and is shared by all instances of
     * this class.
     */
    private static volatile AtomicInteger sSeqNoGen = new AtomicInteger(1);
    /**
     * Tracks at most one post across all instances. httpClientPost sets it before execute, and it
     * stays set after the request ends until cancelCurrentShare clears it.
     */
    private static HttpPost sHttpPost;
    /**
     * Every read and write of sHttpPost happens inside a synchronized block on this object.
     */
    private static volatile Object sLock = new Object();

    private BaseProxy.Callback mUploadListener;
    private String mVideoPath;

    /**
     * Passed to the listener's onResponse on success, carrying the video and picture URLs decoded
     * from the reply.
     */
    public static class Param {
        public String videoUrl;
        public String picUrl;

        public Param(String videoUrl, String picUrl) {
            this.videoUrl = videoUrl;
            this.picUrl = picUrl;
        }
    }

    public UploadWXSmallVideoUtil(String path, BaseProxy.Callback listener) {

        ip = PathUtil.CommonUrl.getWXShareUrl();
        LogUtil.i(TAG, "upload ip:" + ip);

        mVideoPath = path;
        mUploadListener = listener;
    }

    public void upload() {
        // An empty path returns without any callback, so the listener is never told anything in
        // that case.
        if (TextUtils.isEmpty(mVideoPath)) {
            return;
        }
        ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
            public Object run(ThreadPool.JobContext jc) {
                CSHead header = getFillHeader();
                ShortVideoShareReq reqBody = getFillShortVideoUploadReq(mVideoPath);
                // Null means VideoMapListCache has no record with a video id for this path; this
                // is reported as code 6 and nothing is posted.
                if (reqBody == null) {
                    mUploadCallback.onError(6, "VideoUploadReq is null");
                } else {
                    httpClientPost(header, reqBody, mVideoPath);
                }

                return null;
            }
        });
    }

    private CSHead getFillHeader() {
        CSHead.Builder builder = new CSHead.Builder();
        // Same command as the thumbnail upload in UploadThumUtil; only the subcmd differs,
        // selecting the short-video share.
        builder.command(CmdTypes.CMD_PIC_UPLOAD_SVR.getValue());
        builder.subcmd(SubcmdTypes.SUBCMD_SHORT_VIDEO_SHARE.getValue());
        builder.seq(sSeqNoGen.getAndIncrement());
        builder.user_id(BaseProxy.safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
        builder.client_type(MGCContext.getConnectionManager().getAuthType().getCode() << 1);
        builder.client_ver(SCRPlugin.getInstance().getScrPluginInfo().version);
        return builder.build();
    }

    public ShortVideoShareReq getFillShortVideoUploadReq(String path) {
        ShortVideoShareReq req = null;
        ShortVideoShareReq.Builder builder = new ShortVideoShareReq.Builder();
        VideoInfo upload_info = VideoMapListCache.getVideoUploadInfoByPath(path);
        // Both the record and a non-empty videoId are required; without them the method returns
        // null before any other field is looked up.
        if (upload_info != null && !TextUtils.isEmpty(upload_info.videoId)) {
            builder.videoid(BaseProxy.safeEncodeUtf8(upload_info.videoId));

            String video_name = getVideoName(path);
            // getVideoName returns null when the file is missing, and that name is still used for
            // the lookup; the URL found is the one UploadThumUtil caches after a successful
            // thumbnail upload.
            String imgUrl = VideoMapListCache.getVideoThumbnailByVideoName(video_name);
            builder.pic_url(BaseProxy.safeEncodeUtf8(imgUrl));

            String wxOpenId = getLoginUserWXOpenId();
            builder.wechat_openid(BaseProxy.safeEncodeUtf8(wxOpenId));

            LogUtil.i(TAG, "videoId:" + upload_info.videoId + ", imgUrl:" + imgUrl + ", openId:" + wxOpenId);
            req = builder.build();
        }

        return req;
    }

    private String getLoginUserWXOpenId() {
        String openid = null;
        // Uses the cached login bean and asks QMiLoginManager to fetch one only when none is
        // cached; the openid stays null if the bean is still missing or fails the checks below.
        QMiLoginManager.MsdkLoginBean loginBean = QMiLoginManager.getInstance().getMsdkLoginBean();
        if (loginBean == null) {
            loginBean = QMiLoginManager.getInstance().reqMsdkLoginInfo();
        }
        // 仅在msdkLoginType为1时取openid
        if (loginBean != null && loginBean.validated() && loginBean.msdkLoginType == 1) {
            openid = loginBean.msdkOpenID;
        }
        return openid;
    }

    private String getVideoName(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                return file.getName();
            }
        }
        return null;
    }

    /**
     * 上传结果的回调监听
     */
    private BaseProxy.Callback mUploadCallback = new BaseProxy.Callback() {

        public void onResponse(Object result) {
            if (mUploadListener != null) {
                mUploadListener.onResponse(result);
            }
        }

        // Only forwards; unlike UploadThumUtil, failures are not sent to ReportManager here.
        public void onError(Integer errCode, String errStr) {
            if (mUploadListener != null) {
                mUploadListener.onError(errCode, errStr);
            }
        }

        @Override
        public void onCancel() {
            LogUtil.i(TAG, "callback onCancel called.");
            if (mUploadListener != null) {
                mUploadListener.onCancel();
            }
        }
    };

    /**
     * MultipartEntity
     *
     * @param header
     * @param bodyRequest
     * @param videoPath
     */
    @SuppressWarnings("deprecation")
    public void httpClientPost(CSHead header, ShortVideoShareReq bodyRequest, String videoPath) {
        // Aborts any post still registered by any instance before a new one starts, so an earlier
        // share that is still running is cut off.
        cancelCurrentShare();  //防止上次的未结束

        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

        // A new client is used for each call, with the same 15 s connect and 20 s read timeouts as
        // the thumbnail uploader, and it is shut down in finally.
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(ip);
        // 禁止使用缓存
        httpPost.setHeader("Pragma", "no-cache");
        // 设置表单头（使用multipart/form-data上传文件）
        httpPost.setHeader("Content-Type", "multipart/form-data;boundary=" + boundaryKey);
        httpPost.setHeader("Charsert", "UTF-8");
        /* 创建MultipartEntity对象，在其中设置分割边界标识，并设置模式为严格模式 */
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.STRICT, boundary, Charset.forName("UTF-8"));

        // body
        try {
            byte[] headByte = Base64.encode(header.toByteArray(), Base64.NO_WRAP);
            byte[] bodyByte = Base64.encode(bodyRequest.toByteArray(), Base64.NO_WRAP);
            String headString = new String(headByte, Charset.forName("UTF-8"));
            String bodyString = new String(bodyByte, Charset.forName("UTF-8"));
            mpEntity
                    .addPart("ProtoHead", new StringBody(headString, Charset.forName("UTF-8")));
            mpEntity
                    .addPart("ProtoBody", new StringBody(bodyString, Charset.forName("UTF-8")));

            FileBody fbf = new FileBody(new File(videoPath));
            mpEntity.addPart("MIME", fbf);
            httpPost.setEntity(mpEntity);
            LogUtil.i(TAG, "new http post");

            // Published under sLock before execute, so cancelCurrentShare called from another
            // thread can abort this post while execute is blocked.
            synchronized (sLock) {
                sHttpPost = httpPost;
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);
            int responeCode = httpResponse.getStatusLine().getStatusCode();
            LogUtil.i(TAG, "responeCode:" + responeCode);
            if (responeCode == 200) { // 请求成功
                if (httpResponse.containsHeader("ProtoBody")) {
                    String body = httpResponse.getFirstHeader("ProtoBody")
                            .getValue();
                    handleResult(body, videoPath);
                } else {
                    // A 200 reply without the ProtoBody header is reported as code 5 with the same
                    // message as an empty header value, so the two cases look alike to the
                    // listener.
                    mUploadCallback.onError(5, "body is empty!");
                }
            } else {
                mUploadCallback.onError(responeCode, "responeCode is not 200!");
            }
        } catch (UnsupportedEncodingException e) {
            // Same code scheme as UploadThumUtil: 1 encoding, 2 protocol, 3 connect, 4 other I/O;
            // the two subclasses are caught before IOException, which would otherwise absorb them.
            mUploadCallback.onError(1, e.getMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            mUploadCallback.onError(2, e.getMessage());
            e.printStackTrace();
        } catch (ConnectException e) {
            mUploadCallback.onError(3, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            mUploadCallback.onError(4, e.getMessage());
            e.printStackTrace();
        } finally {
            // Releases the client's connections on every path out of the method; sHttpPost is left
            // pointing at this finished post.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private void handleResult(String body, String videoPath) {
        if (TextUtils.isEmpty(body)) {
            mUploadCallback.onError(5, "body is empty!");
        } else {

            try {
                byte[] buf = Base64.decode(body.getBytes("UTF-8"), Base64.NO_WRAP);
                ShortVideoShareRsp rsp = sWire.parseFrom(buf, ShortVideoShareRsp.class);
                // A missing result field is read as -1; a Param is built only when the result
                // equals ShortVideoShareRsp.DEFAULT_RESULT.
                int resultCode = Wire.get(rsp.result, -1);
                String errmsg = ProtoUtils.decodeString(Wire.get(rsp.errmsg, null));
                String videoUrl = ProtoUtils.decodeString(Wire.get(rsp.video_url, null));
                String picUrl = ProtoUtils.decodeString(Wire.get(rsp.pic_url, null));
                LogUtil.i(TAG, "result is " + resultCode + ", videoUrl:" + videoUrl + ", picUrl:" + picUrl + ", videoPath:" + videoPath + ", errmsg:" + errmsg);

                if (resultCode == ShortVideoShareRsp.DEFAULT_RESULT) { //成功
                    Param param = new Param(videoUrl, picUrl);
                    mUploadCallback.onResponse(param);
                } else {
                    mUploadCallback.onError(resultCode, errmsg);
                }
            } catch (UnsupportedEncodingException e) {
                mUploadCallback.onError(1, e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                mUploadCallback.onError(4, e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Takes sLock, aborts the tracked post if one is set, and clears the field, so a second call
     * does nothing; any exception from abort is printed and swallowed.
     */
    public static void cancelCurrentShare() {
        LogUtil.i(TAG, "cancelCurrentShare called.");
        synchronized (sLock) {
            if (sHttpPost != null) {
                try {
                    sHttpPost.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sHttpPost = null;
            }
        }

    }


}
