/*
 * Sends video-related requests over a proto-based protocol and turns the replies into upload
 * progress and saved user state. One shared instance is created when the class loads, and it
 * listens for "PBConnectNotify" events. When the connection state changes to 4, a background
 * thread waits 500 ms and then fetches the user info and the common config, whose callbacks save
 * them to UserInfo and ConfigStore. An upload takes two calls: applyUpload asks for an upload slot
 * and hands ip, port, checkey and an exists flag to the caller, then uploadVideo builds a
 * VideoInfo from the VideoUploadTask and reports it through VideoTimelineProxy.
 * TimelineReportCallback then marks the task finished or aborts it.
 */
package com.tencent.qqgamemi.srp.proxy;

import static com.tencent.qqgamemi.srp.proxy.ProtoProxy.toByteString;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qt.qq.herotimesvr.CustomTitleInfo;
import com.qt.qq.herotimesvr.GameTagInfo;
import com.qt.qq.herotimesvr.VideoInfo;
import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventListener;
import com.tencent.component.event.EventSource;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.pbware.account.UserAccount;
import com.tencent.qqgamemi.plugin.PluginHelper;
import com.tencent.qqgamemi.report.ReportLogger;
import com.tencent.qqgamemi.srp.cache.VideoInfoCache;
import com.tencent.qqgamemi.srp.login.ConfigStore;
import com.tencent.qqgamemi.srp.login.UserInfo;
import com.tencent.qqgamemi.srp.media.video.VideoDurationReader;
import com.tencent.qqgamemi.srp.proxy.ProtoProxy.ProxyCallback;
import com.tencent.qqgamemi.srp.util.FileUtils;
import com.tencent.qqgamemi.upload.UploadApplyRequest;
import com.tencent.qqgamemi.upload.VideoUploadTask;
import com.tencent.qqgamemi.upload.apply.UploadApplyCallback;
import com.tencent.qqgamemi.upload.apply.UploadApplyResult;
import com.tencent.qqgamemi.upload.listener.UploadResultListener;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import okio.ByteString;

/**
 * 视频相关请求的代理类，使用Proto协议；
 */
public class PbVideoProxy extends EventSource {

    /**
     * The last event.what seen, where -1 means none yet. Only a value different from this one
     * triggers work, so repeated events carrying the same state are ignored.
     */
    private int connectState = -1;
    private EventListener connectListener;
    /**
     * Built when the class loads, so the constructor's listener registration also happens at that
     * moment.
     */
    private static PbVideoProxy instance = new PbVideoProxy();

    public static PbVideoProxy getInstance() {
        return instance;
    }

    public PbVideoProxy() {
        super("PBVideoProxy");
        // Reacts only to changes of state. For example, events 4, 4, 3, 4 start the fetch thread
        // twice: on the first 4 and on the last one.
        connectListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                if (event != null) {
                    Logger.info("PBProxyManager", "event=" + event.what);
                    if (connectState != event.what) {
                        connectState = event.what;

                        // The log line below names this case connection opened.
                        if (connectState == 4) {
                            // Runs on its own thread so the event listener returns at once. If the
                            // 500 ms sleep is interrupted, both requests are skipped.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                        Logger.info("PBProxyManager", "notify WHAT_CONNECTION_OPENED=====");
                                        // A null handler means no message is posted when the user
                                        // info arrives.
                                        requestUserInfo(null);
                                        requestCommonConfig();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        Logger.info("PBProxyManager", "connectListener:" + event.what);
                    }
                }
            }
        };
        // Registering here means every construction adds its own listener to EventCenter.
        registerEvent();
    }

    public void init() {
    }

    /**
     * The checkey, size, md5 and vid travel as the request parameter inside an ApplyUploadResult.
     * The reply goes to ApplyUploadCallback, which converts it into the UploadApplyResult the
     * caller receives.
     */
    public void applyUpload(final UploadApplyCallback callback, String uploadFilePath, String checkey, long fileSize,
                            String md5, String vid) {
        ApplyUploadRequest proxy = new ApplyUploadRequest();

        ApplyUploadRequest.ApplyUploadResult ts = new ApplyUploadRequest.ApplyUploadResult(checkey, fileSize, md5, vid);
        proxy.send(new ApplyUploadCallback(callback, uploadFilePath), ts);
    }

    /**
     * A null task does nothing, and the listener is never called in that case.
     */
    public void uploadVideo(final UploadResultListener callback, VideoUploadTask mUploadTask) {
        if (mUploadTask != null) {
            VideoTimelineProxy proxy = new VideoTimelineProxy();

            String videoPath = mUploadTask.uploadFilePath;
            String vid = mUploadTask.vid;
            String title = mUploadTask.title;
            String thumUrl = mUploadTask.thumbUrl;

            int videoTime = 0;
            int recorderBeginTime = 0;// 视频开始时间
            if (videoPath != null) {
                File video = new File(videoPath);
                if (video.exists()) {
                    // The recording start is the file's last-modified second minus the duration.
                    // If the reader returns 60 for a file modified at second 1000000,
                    // recorderBeginTime is 999940. A missing file leaves both values at 0.
                    int date = (int) (video.lastModified() / 1000);
                    videoTime = VideoDurationReader.getInstance().getDuration(videoPath);
                    recorderBeginTime = date - videoTime;
                    Logger.info("PBProxyManager", "videoPath:" + videoPath + ",videoTime:" + videoTime + ",recorderBeginTime:" + recorderBeginTime
                            + ",date:" + date);
                }
                // A missing thumbnail URL is looked up in VideoInfoCache by file name, but only
                // when a path is present.
                if (TextUtils.isEmpty(thumUrl)) {
                    thumUrl = VideoInfoCache.getUrlByName(FileUtils.getFileName(videoPath));
                }
            }


            VideoInfo.Builder builder = new VideoInfo.Builder();
            builder.vid(toByteString(vid));
            builder.url(toByteString(thumUrl)).game_time(recorderBeginTime);// 拍摄时间
            // The share time is the current time in whole seconds, narrowed to int.
            builder.share_time((int) (System.currentTimeMillis() / 1000)); // 分享时间
            builder.video_time(videoTime);// 时长

            CustomTitleInfo.Builder tinfo = new CustomTitleInfo.Builder();
            tinfo.title(toByteString(title));
            builder.custom_title(tinfo.build());

            // The long fileSize is narrowed to int, so sizes above 2147483647 bytes wrap.
            builder.video_size((int) mUploadTask.fileSize);// 视频大小

            builder.uuid(ProtoProxy.toByteString(UserAccount.getInstance().getUuid()));

            builder.user_nick(toByteString(UserInfo.getNickName()));
            builder.user_icon(toByteString(UserInfo.getPicUrl()));

            GameTagInfo.Builder tagBuilder = new GameTagInfo.Builder();
            // size() is called on the returned list, so getGameTags must not return null here,
            // even for a null videoPath.
            List<GameTagInfo.KVInfo> kvInfoList = PluginHelper.PluginContext.getGameTags(videoPath);
            // tag_info is set only when at least one tag exists; the serialized GameTagInfo bytes
            // are carried in it as they are.
            if (kvInfoList.size() != 0) {
                tagBuilder.kv_list(kvInfoList);
                byte[] tagInfoBytes = tagBuilder.build().toByteArray();
                // This string is used only for the log line; the raw bytes are what go into
                // tag_info.
                String tagInfoString = new String(tagInfoBytes, Charset.forName("UTF-8"));
                builder.tag_info(ByteString.of(tagInfoBytes));
                Logger.info("PBProxyManager", "gameTagInfoString=" + tagInfoString);
            }
            builder.submit_flag(mUploadTask.submitFlag);
            builder.video_type(mUploadTask.videoType);
            Logger.info("PBProxyManager", String.format("nickName:%s,picUrl:%s,title:%s,thumUrl:%s,submit_flag:%s,videoType:%s",
                    UserInfo.getNickName(), UserInfo.getPicUrl(), title, thumUrl, mUploadTask.submitFlag, mUploadTask.videoType));

            VideoInfo info = builder.build();
            VideoTimelineProxy.TimelineParam TimelineParam = new VideoTimelineProxy.TimelineParam(info);
            // The server's reply is handled by TimelineReportCallback, which holds the task so it
            // can finish or abort it.
            proxy.request(new TimelineReportCallback(callback, mUploadTask), TimelineParam);
        }
    }

    /**
     * The handler is optional. It gets a message with what = 0 only when the request succeeds.
     */
    public void requestUserInfo(Handler handler) {
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        Logger.info("PBProxyManager", "getUserInfo=======");
        userInfoRequest.request(new UserInfoCallback(handler), new UserInfoRequest.UserInfoResult());
    }

    public void requestCommonConfig() {
        CommonConfigRequest request = new CommonConfigRequest();
        request.request(new CommonConfigCallback(), new CommonConfigRequest.CommonConfigResult());
    }

    /**
     * On success it saves nickname, picture URL and uid, then notifies the handler if one was
     * given. onError is empty, so on failure the handler is never told anything.
     */
    static class UserInfoCallback implements ProxyCallback<UserInfoRequest.UserInfoResult> {
        private Handler handler;

        public UserInfoCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onSuccess(UserInfoRequest.UserInfoResult param) {
            Logger.info("PBProxyManager", "getUserInfo success :" + param.toString());
            UserInfo.saveUserInfo(param.nickName, param.picUrl, param.uid);

            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(Integer code, String msg) {
        }

    }

    /**
     * Stores the config JSON string as received. A null result is ignored, and an error is only
     * logged.
     */
    static class CommonConfigCallback implements ProxyCallback<CommonConfigRequest.CommonConfigResult> {

        @Override
        public void onSuccess(CommonConfigRequest.CommonConfigResult commonConfigResult) {
            if (commonConfigResult != null) {
                String jsonValue = commonConfigResult.jsonValue;
                Logger.info("PBProxyManager", "jsonValue : " + jsonValue);
                ConfigStore.saveConfig(jsonValue);
            }
        }

        @Override
        public void onError(Integer code, String msg) {
            Logger.error("PBProxyManager", "GetCommonConfigInfoCallBack onError : " + code + ",error_msg=" + msg);
        }

    }

    /**
     * Starts an UploadApplyRequest with the given path and callback, separate from the applyUpload
     * path.
     */
    public void startUploadRequest(String videoPath, ProxyCallback callBack) {
        new UploadApplyRequest(videoPath, callBack).start();
    }

    /**
     * Inner class that turns an apply-upload reply into an UploadApplyResult for the caller and
     * reports failures with code 201.
     */
    class ApplyUploadCallback implements ProxyCallback<ApplyUploadRequest.ApplyUploadResult> {
        UploadApplyCallback callback;
        String filePath;
        /**
         * Used only by onSuccess. onError builds a fresh result instead.
         */
        final UploadApplyResult applyResult = new UploadApplyResult();

        public ApplyUploadCallback(UploadApplyCallback callback, String filePath) {
            this.callback = callback;
            this.filePath = filePath;
            Logger.info("PBProxyManager", "upload video Path:" + this.filePath);
        }

        @Override
        public void onSuccess(ApplyUploadRequest.ApplyUploadResult param) {
            if (param != null) {
                applyResult.ip = param.ip;
                applyResult.port = param.port;
                applyResult.checkey = param.checkey;
                // exists is true only when the server's result is exactly 1.
                applyResult.exists = param.result == 1;
                if (callback != null) {
                    callback.onApplyResult(applyResult);
                }
                // The checkey is masked in the log, shown as *** or null.
                Logger.info("PBProxyManager", "apply upload success [ ip :" + applyResult.ip + " | port: "
                        + applyResult.port + " | checkey: " + (applyResult.checkey == null ? null : "***") + " | exisits :"
                        + applyResult.exists + " ]");
            } else {
                // A null reply is turned into error -101 so the caller still gets a result. It is
                // also reported with code 201.
                applyResult.errorCode = -101;
                applyResult.errorMsg = "申请上传失败(" + applyResult.errorCode + ")";

                if (callback != null) {
                    callback.onApplyResult(applyResult);
                }

                Logger.error("PBProxyManager", "apply upload failed (" + applyResult.errorCode + ")");
                ReportLogger.reportError(filePath, 201, applyResult.errorCode);
            }
        }

        @Override
        public void onError(Integer code, String msg) {
            // The error code is the one the request layer passed in. msg goes only to the log, not
            // to errorMsg.
            UploadApplyResult result = new UploadApplyResult();
            result.errorCode = code;
            result.errorMsg = "申请上传失败(错误码：" + result.errorCode + ")";

            if (callback != null) {
                callback.onApplyResult(result);
            }

            Logger.error("PBProxyManager", "apply upload failed (" + result.errorCode + ",error_msg:" + msg + ")");
            ReportLogger.reportError(filePath, 201, result.errorCode);
        }
    }

    public void registerEvent() {
        Logger.info("PBProxyManager", "start registerEvent=");
        // Listens to the "PBConnectNotify" source with 4 as the registration filter. Each call
        // adds the listener again.
        EventCenter.getInstance().addListener(connectListener, "PBConnectNotify", 4);
    }

    /**
     * Ends an upload based on the timeline report's outcome, covering success, a non-success
     * result, and a transport error.
     */
    class TimelineReportCallback implements ProxyCallback<VideoTimelineProxy.TimelineParam> {
        private VideoUploadTask uploadTask;
        private UploadResultListener callback;

        public TimelineReportCallback(UploadResultListener callBack, VideoUploadTask mUploadTask) {
            this.callback = callBack;
            this.uploadTask = mUploadTask;
        }

        @Override
        public void onSuccess(VideoTimelineProxy.TimelineParam timelineParam) {
            Logger.info("PBProxyManager", "upload success + report finish.");
            // Only a result equal to RESULT_SUCCESS counts as finished. Any other value takes the
            // abort path with that value as the error code.
            if (timelineParam.result.equals(ProxyCallback.RESULT_SUCCESS)) {
                // vid 中 "_" 之后的部分存为后缀
                String vid = uploadTask.vid;
                if (vid != null) {
                    // For vid "abc_123" the suffix becomes "123". For "a_b_c" it becomes "b". A
                    // vid without "_" leaves vidSuffix unchanged.
                    String[] vidArrary = vid.split("_");
                    if (vidArrary.length > 1) {
                        uploadTask.vidSuffix = vidArrary[1];
                    }
                }

                // The order is: report the finish, mark the task successful, then tell the
                // listener true.
                ReportLogger.reportUploadFinish(uploadTask.uploadFilePath);
                uploadTask.onUploadSuccess(uploadTask);
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                Logger.error("PBProxyManager", "report_fail because the result is :" + timelineParam.result);
                // The listener is told false before the task is aborted and the error is reported
                // with code 203.
                if (callback != null) {
                    callback.onResult(false);
                }
                if (uploadTask == null) {
                    Logger.error("PBProxyManager", "mUploadTadk is null");
                } else {
                    uploadTask.abort(timelineParam.result, "", "结束上传发生错误", false);
                    ReportLogger.reportError(uploadTask.uploadFilePath, 203,
                            timelineParam.result);
                }
            }
        }

        @Override
        public void onError(Integer error, String msg) {
            if (callback != null) {
                callback.onResult(false);
            }

            Logger.error("PBProxyManager", "onError--report_fail");

            if (uploadTask == null) {
                Logger.error("PBProxyManager", "mUploadTadk is null");
            } else {
                uploadTask.abort(error, msg, "结束上传发生错误", false);
                ReportLogger.reportError(uploadTask.uploadFilePath, 203, error);
            }
        }

    }

    /**
     * After a reset, the next state-4 event counts as a change again and repeats the user-info and
     * config fetch.
     */
    public void resetConnection() {
        this.connectState = -1;
    }
}
