/*
 * Uploads a video screenshot to the picture-upload server and hands the resulting URL back through
 * a BaseProxy.Callback. upload() first looks in VideoMapListCache for a URL already stored under
 * the video's name. On a miss, a ThreadPool job builds a CSHead (getfillHeader) and a PicUploadReq
 * (getfillPicUploadReq, which measures the file through getVideoThumnailInfoByPath).
 * httpClientPost then sends both, Base64-encoded, with the image as a multipart POST, and
 * handleResult parses the PicUploadRsp from the ProtoBody response header. Every outcome goes
 * through the inner uploadCallback, and the upload address and sequence counter are static, so all
 * instances share them.
 */
package com.tencent.qqgamemi.srp.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import zalmeto.CSHead;

import com.squareup.wire.Wire;
import com.tencent.component.utils.Md5Utils;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.pbware.pb.ProtoUtils;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.SCRPlugin;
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

import taltavex.AccountType;
import taltavex.BizIdDef;
import taltavex.CmdTypes;
import taltavex.PicUploadReq;
import taltavex.PicUploadRsp;
import taltavex.SubcmdTypes;

/**
 * 给小视频上传图片
 *
 */
public class UploadThumUtil {
    private static String TAG = "UploadThumUtil";

    /**
     * Static, so each constructor call overwrites it for every instance; httpClientPost reads it
     * only when it builds the HttpPost.
     */
    private static String ip; // 请求地址

    private static final int CONNECT_TIMEOUT = 15000; // 连接超时时间

    private static final int SO_TIMEOUT = 20000; // 读取超时时间

    private static final String boundaryKey = "AaB03x";

    private static final String newLine = "\r\n";

    private static final String boundary = boundaryKey + newLine;

    private String imgFilePath;

    private static final Wire sWire = new Wire();

    /**
     * Static and shared by all instances of this class, starting at 1; getAndIncrement gives 1, 2,
     * 3 and so on, so each header built in this process gets its own seq.
     */
    private static volatile AtomicInteger mSeqNoGen = new AtomicInteger(1);

    /**
     * May be null; uploadCallback then still reports failures to ReportManager but forwards
     * nothing.
     */
    private BaseProxy.Callback uploadListener;

    /**
     * 初始化上传地址、图片路径和回调
     * 
     * @param imgFilePath
     * @param uploadListener
     */
    public UploadThumUtil(String imgFilePath, BaseProxy.Callback uploadListener) {
        ip = PathUtil.CommonUrl.getPicUploadUrl();
        LogUtil.i(TAG, "ip:" + ip);
        this.uploadListener = uploadListener;
        this.imgFilePath = imgFilePath;
    }

    /**
     * On a cache hit the listener is called synchronously on the caller's thread with the stored
     * URL and no request is made; on a miss the request and every callback run on a ThreadPool
     * worker thread.
     */
    public void upload() {
        String thumUrl = VideoMapListCache.getVideoThumbnailByVideoName(PathUtil.getVideoNameFromImgPath(imgFilePath));
        if (thumUrl != null) {//如果本地已经有了
            LogUtil.i(TAG, "thumUrl ever has :" + thumUrl);
            uploadCallback.onResponse(thumUrl);
        } else {
            ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
                public Object run(ThreadPool.JobContext jc) {
                    CSHead header = getfillHeader();
                    PicUploadReq req = getfillPicUploadReq(imgFilePath);
                    // getfillPicUploadReq returns null only when the file exists but fails
                    // isValiate; that case is reported as code 6 and no HTTP request is sent.
                    if (req == null) {
                        uploadCallback.onError(6, "PicUploadReq is null");
                    } else {
                        httpClientPost(header, req, imgFilePath);
                    }

                    return null;
                }
            });
        }
    }


    /**
     * Single exit for every result of this instance; onError records the code under
     * thumbnail_upload/fail_upload before forwarding, so failures are counted even when no
     * listener was given.
     */
    private BaseProxy.Callback uploadCallback = new BaseProxy.Callback() {

        public void onResponse(Object result) {
            if (uploadListener != null) {
                uploadListener.onResponse(result);
            }
        }

        public void onError(Integer errCode, String errStr) {
            ReportManager.getInstance().reportData("thumbnail_upload", "fail_upload", errCode);
            if (uploadListener != null) {
                uploadListener.onError(errCode, errStr);
            }
        }

        @Override
        public void onCancel() {
            if (uploadListener != null) {
                uploadListener.onCancel();
            }
        }
    };

    /**
     * 上传视频临时截图
     *
     * @param header
     * @param bodyRequest
     * @param filePath
     */
    @SuppressWarnings("deprecation")
    public void httpClientPost(CSHead header, PicUploadReq bodyRequest, String filePath) {

        // A new client is built on each call, with a 15 s connect and pool timeout and a 20 s read
        // timeout, and is shut down in finally so its connections are released on every path out
        // of the method.
        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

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
            // NO_WRAP keeps the Base64 text on a single line, so each encoded protobuf message
            // fits in one form field, and the reply is decoded the same way from a header value.
            byte[] headByte = Base64.encode(header.toByteArray(), Base64.NO_WRAP);
            byte[] bodyByte = Base64.encode(bodyRequest.toByteArray(), Base64.NO_WRAP);
            String headString = new String(headByte, Charset.forName("UTF-8"));
            String bodyString = new String(bodyByte, Charset.forName("UTF-8"));
            mpEntity
                    .addPart("ProtoHead", new StringBody(headString, Charset.forName("UTF-8")));
            mpEntity
                    .addPart("ProtoBody", new StringBody(bodyString, Charset.forName("UTF-8")));

            FileBody fbf = new FileBody(new File(filePath));
            mpEntity.addPart("MIME", fbf);
            httpPost.setEntity(mpEntity);

            // Blocks until a response arrives or a timeout fires; only the ProtoBody response
            // header is read, never the response entity.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int responeCode = httpResponse.getStatusLine().getStatusCode();
            LogUtil.i(TAG, "responeCode:" + responeCode);
            if (responeCode == 200) { // 请求成功
                if (httpResponse.containsHeader("ProtoBody")) {
                    String body = httpResponse.getFirstHeader("ProtoBody")
                            .getValue();
                    handleResult(body, filePath);
                } else {
                    uploadCallback.onError(5, "ProtoBody header is missing!");
                }
            } else {
                uploadCallback.onError(responeCode, "responeCode is not 200!");
            }
        } catch (UnsupportedEncodingException e) {
            // Error codes: 1 encoding, 2 protocol, 3 connect, 4 other I/O, 5 missing or empty
            // reply, 6 invalid request, otherwise the HTTP status. ConnectException and
            // ClientProtocolException must be caught before IOException because both extend it.
            uploadCallback.onError(1, e.getMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            uploadCallback.onError(2, e.getMessage());
            e.printStackTrace();
        } catch (ConnectException e) {
            uploadCallback.onError(3, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            uploadCallback.onError(4, e.getMessage());
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * 回调处理
     *
     * @param body
     */
    private void handleResult(String body, String imgFilePath) {
        // Runs only after a 200 reply that carries the ProtoBody header; the header text is
        // Base64-decoded back to bytes and parsed as a PicUploadRsp.
        if (!TextUtils.isEmpty(body)) {
            try {
                byte[] buf = Base64.decode(body.getBytes("UTF-8"),
                        Base64.NO_WRAP);
                PicUploadRsp rsp = sWire.parseFrom(buf, PicUploadRsp.class);
                // A result field absent from the reply is read as -1; only a value equal to
                // PicUploadRsp.DEFAULT_RESULT is treated as success.
                int resultCode = Wire.get(rsp.result, -1);
                String errmsg = ProtoUtils.decodeString(Wire.get(rsp.errmsg, null));

                String imgUrl = ProtoUtils.decodeString(Wire.get(rsp.url, null));
                LogUtil.i(TAG, "result is " + resultCode + ",imgUrl:" + imgUrl + ",imgFilePath: " + imgFilePath);
                // The cache is written before the listener is called, so an upload() issued from
                // inside onResponse already finds the URL; the key is the video name derived from
                // the image path, the same key upload() looks up.
                if (resultCode == PicUploadRsp.DEFAULT_RESULT) {
                    //成功后，在本地记录下该图片，以便不用再上次传
                    VideoMapListCache.saveOrUpdateVideoThumbnail(PathUtil.getVideoNameFromImgPath(imgFilePath), imgUrl);
                    VideoUtil.deleteVideoInner(imgFilePath);//每次上传图片后，删除视频相关文件

                    LogUtil.i(TAG, "onResponse：" + imgUrl);
                    uploadCallback.onResponse(imgUrl);
                    ReportManager.getInstance().reportData("thumbnail_upload", "success_upload");
                } else {
                    uploadCallback.onError(resultCode, errmsg);
                }

            } catch (UnsupportedEncodingException e) {
                uploadCallback.onError(1, e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                uploadCallback.onError(4, e.getMessage());
                e.printStackTrace();
            }
        } else {
            uploadCallback.onError(5, "body is empty!");
        }
    }

    /**
     * 组装请求头
     *
     * @return
     */
    public CSHead getfillHeader() {
        // Consumes one sequence number per call. client_type is the auth type's code shifted left
        // by one bit, so a code of 1 becomes 2 and a code of 3 becomes 6.
        CSHead.Builder builder = new CSHead.Builder();
        builder.command(CmdTypes.CMD_PIC_UPLOAD_SVR.getValue());
        builder.subcmd(SubcmdTypes.SUBCMD_PIC_UPLOAD.getValue());
        builder.seq(mSeqNoGen.getAndIncrement());
        builder.user_id(BaseProxy.safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
        builder.client_type(MGCContext.getConnectionManager().getAuthType().getCode() << 1);
        builder.client_ver(SCRPlugin.getInstance().getScrPluginInfo().version);
        return builder.build();
    }


    /**
     * 包装picupload所需要的所有信息
     *
     * @param fileName
     * @return
     */
    public PicUploadReq getfillPicUploadReq(String fileName) {
        PicUploadReq.Builder pubuilder = new PicUploadReq.Builder();
        pubuilder.uuid(BaseProxy.safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
        pubuilder.account_type(AccountType.QT_LOGIN_ST_OAUTH);
        // The file fields are filled only when the path names an existing file; for a null path or
        // a missing file the request is still built, carrying only the uuid, account, biz and
        // token fields.
        VideoThumnailInfo info = getVideoThumnailInfoByPath(fileName);
        if (info != null) {//上传视频临时截图
            LogUtil.i(TAG, "info:" + info.toString());
            // A file that exists but fails any isValiate check makes this method return null,
            // which upload() reports as error 6.
            if (!info.isValiate()) {
                return null;//如果图片size或name等不合法
            }
            pubuilder.md5(BaseProxy.safeEncodeUtf8(info.MD5));
            pubuilder.file_size(BaseProxy.safeInteger2Int(info.file_size, 0));
            pubuilder.width(BaseProxy.safeInteger2Int(info.width, 0));
            pubuilder.height(BaseProxy.safeInteger2Int(info.height, 0));
            pubuilder.ext(BaseProxy.safeEncodeUtf8(info.ext));
            pubuilder.picname(BaseProxy.safeEncodeUtf8(info.picname));

        }
        pubuilder.biz_id(BizIdDef.BIZID_SYRECORD_SMOBA);
        pubuilder.qt_uuid(BaseProxy.safeEncodeUtf8(MGCContext.getConnectionManager().getUUid()));
        pubuilder.qt_signature(BaseProxy.safeEncode(MGCContext.getConnectionManager().getQTToken()));

        return pubuilder.build();
    }

    /**
     * 将本地filename 包装成info 以便上传
     *
     * @param filePath
     * @return
     */
    public VideoThumnailInfo getVideoThumnailInfoByPath(String filePath) {
        // Returns null when the path is null or nothing exists there; otherwise every field is
        // filled from the file.
        VideoThumnailInfo info = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                info = new VideoThumnailInfo();
                // Computing the MD5 reads the whole file, and file_size is the file length cast to
                // int.
                info.MD5 = Md5Utils.getFileMd5(filePath);
                info.file_size = (int) file.length();

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
                // allocates no pixel buffer, so a large screenshot is measured without being
                // loaded.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, opts);
                info.width = opts.outWidth;
                info.height = opts.outHeight;
                // ext keeps the dot: for /sdcard/v/shot.jpg, ext is ".jpg" and picname is
                // "shot.jpg".
                int index = filePath.lastIndexOf(".");
                // 没有扩展名时留空，由isValiate判为不合法
                info.ext = index >= 0 ? filePath.substring(index) : "";
                info.picname = file.getName();
            }
        }

        return info;
    }

    /**
     * Holder filled by getVideoThumnailInfoByPath and copied field by field into the PicUploadReq.
     */
    static class VideoThumnailInfo {
        String MD5;

        int file_size; //文件大小

        int width;
        int height;
        String ext;
        String picname;

        @Override
        public String toString() {
            return "VideoThumnailInfo{" +
                    "MD5='" + MD5 + '\'' +
                    ", file_size=" + file_size +
                    ", width=" + width +
                    ", height=" + height +
                    ", ext='" + ext + '\'' +
                    ", picname='" + picname + '\'' +
                    '}';
        }

        /**
         * True only when all six fields are set: MD5, ext and picname non-empty, and file_size,
         * width and height non-zero. For example, a path with no dot gives ext "" and fails the
         * check.
         */
        public boolean isValiate() {
            return TextUtils.isEmpty(MD5) ? false : (file_size == 0 ? false : (width == 0 ? false : (height == 0 ? false : (TextUtils.isEmpty(ext) ? false : (TextUtils.isEmpty(picname) ? false : true)))));
        }
    }
}
