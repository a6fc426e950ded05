/*
 * Builds and sends the two requests of a video upload, an upload application and a video report.
 * It passes their results back to uploader callbacks and records failure or success statistics.
 * applyUpload and reportVideo each create a fresh request object, so the busy check in send never
 * finds an earlier call on it. UploadApplyCallback and UploadReportCallback convert the results.
 * Both choose the statistics category by comparing the video's parent directory with the
 * screen-record directory. A listener on PBConnectNotify events stores the last connection state,
 * and resetConnectState sets it back to -1.
 */
package com.tencent.qqgamemi.srp.cleanup;

import com.qt.qq.herotimesvr.CustomTitleInfo;
import com.qt.qq.herotimesvr.GameTagInfo;
import com.qt.qq.herotimesvr.VideoInfo;
import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventListener;
import com.tencent.component.event.EventSource;
import com.tencent.component.utils.FileUtils;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.pbware.mgc.AccountInfo;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.aws.upload.ApplyUploader;
import com.tencent.qqgamemi.srp.aws.upload.ManagedUploader;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.media.generate.VideoManager;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;

import java.io.File;
import java.util.List;

import okio.ByteString;

public class VideoProxyManager extends EventSource {

    /**
     * Holds the screen-record directory; a video whose parent path equals it is counted under
     * video_upload, and any other under free_video_upload.
     */
    private String selfUin;

    /**
     * -1 means no state has been recorded yet, so the first event with any other value counts as a
     * change.
     */
    private int connectState = -1;
    /**
     * The constructor registers the connect listener, so each instance created, this eager one
     * included, adds its own listener.
     */
    private static VideoProxyManager instance = new VideoProxyManager();

    public VideoProxyManager() {
        super("PBVideoProxy");
        selfUin = RecordPathUtil.getScreenRecordDir();
        registerConnectListener();
    }

    public static VideoProxyManager getInstance(){
        return instance;
    }
    public void release(){
    }
    /**
     * videoPath is not part of the request data; only UploadApplyCallback keeps it, to pick the
     * statistics category on failure.
     */
    public void  applyUpload(ApplyUploader.ApplyUploadCallback callback, String videoPath, String videoType, long videoSize, String videoMD5, String videoTime){
        ApplyUploadRequest request = new ApplyUploadRequest();
        request.sendIgnoringBusy(new UploadApplyCallback(callback,videoPath), new ApplyUploadRequest.ApplyUploadData(videoType,videoSize,videoMD5,videoTime));
    }
    public void reportVideo(ManagedUploader.ExistsCheckListener listener, VideoUploaderTask task){
        VideoReportRequest request = new VideoReportRequest();
        String videoPath = task.uploadFilePath;
        String videoId = task.videoId;
        String title = task.videoDescription;
        String thumUrl = task.thumnailUrl;
        // Both stay 0 when the path is null or the file is missing, and are sent as 0.
        int videoTime = 0;
        int videoTimestamp = 0;
        if(videoPath != null) {
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                // Whole seconds since the epoch. For example, a file modified at 5,120 s holding a
                // 120 s video gives a start time of 5,000 s.
                int modifiedTimestamp = (int) (videoFile.lastModified() / 1000);
                videoTime = VideoManager.getInstance().getDurationSeconds(videoPath);
                // recording start = file modification time minus the video duration
                videoTimestamp = modifiedTimestamp - videoTime;
                Logger.info("PBProxyManager", "videoPath:" + videoPath + ",videoTime:" + videoTime + ",recorderBeginTime:" + videoTimestamp + ",date:" + modifiedTimestamp);
            }
        }
        VideoInfo.Builder  video = new VideoInfo.Builder();
        video.vid(ProtoRequest.toByteString(videoId));
        video.url(ProtoRequest.toByteString(thumUrl));
        video.game_time(videoTimestamp);
        // The share time is the current time in seconds, taken when the report is built.
        video.share_time((int) (System.currentTimeMillis() / 1000));
        video.video_time(videoTime);
        CustomTitleInfo.Builder  customTitle = new CustomTitleInfo.Builder();
        customTitle.title(ProtoRequest.toByteString(title));
        video.custom_title(customTitle.build());
        // fileSize is narrowed to int, so sizes above Integer.MAX_VALUE wrap around.
        video.video_size((int)(task.fileSize));
        // A null uuid, nick name or icon URL becomes ByteString.EMPTY through toByteString.
        video.uuid(ProtoRequest.toByteString(AccountInfo.getInstance().getUuid()));
        video.user_nick(ProtoRequest.toByteString(PluginConfig.getCachedNickName()));
        video.user_icon(ProtoRequest.toByteString(PluginConfig.getCachedPicUrl()));
        Logger.info("PBProxyManager", "curNickName=" + PluginConfig.getCachedNickName() + ",picUrl:" + PluginConfig.getCachedPicUrl() + ",title:" + title + ",thumUrl:" + thumUrl);
        GameTagInfo.Builder gameTagInfo = new GameTagInfo.Builder();
        List<GameTagInfo.KVInfo> kvInfos = PluginConfig.GameEngineConfig.buildKVInfoList(videoPath);
        // tag_info is set only when the config returns at least one KVInfo. The serialized
        // GameTagInfo bytes are stored as a raw byte field, and the String copy made with the
        // default charset is used only for the log.
        if(kvInfos.size() != 0) {
            gameTagInfo.kv_list(kvInfos);
            byte[] gameTagInfoBytes = gameTagInfo.build().toByteArray();
            String gameTagInfoString = new String(gameTagInfoBytes);
            video.tag_info(ByteString.of(gameTagInfoBytes));
            Logger.info("PBProxyManager", "gameTagInfoString=" + gameTagInfoString);
        }
        VideoReportRequest.VideoReportData videoReportData = new VideoReportRequest.VideoReportData(video.build());
        // Unlike applyUpload, this uses send; because the request is new, the busy check always
        // passes.
        request.send(new UploadReportCallback(listener, task.uploadFilePath), videoReportData);
    }
    public void onVideoEvent(String videoId, String videoPath, String tabId,  List<String> imgPaths) {
    }
    private EventListener connectListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Stores and logs event.what only when it differs from the stored state, so repeated
            // events with the same value are logged once at the outer info line only.
            if(event != null) {
                Logger.info("PBProxyManager", "event=" + event.what);
                if(connectState != event.what) {
                    connectState = event.what;
                    if(connectState == 4) {
                    }
                    Logger.info("PBProxyManager", "connectListener:" + event.what);
                }
            }
        }
    };

    public void registerConnectListener(){
        Logger.info("PBProxyManager","start registerEvent=");
        EventCenter.getInstance().addListener(connectListener, "PBConnectNotify", 4);
    }
    public void resetConnectState(){
        // After a reset, the next event with any value other than -1 is again treated as a change.
        connectState = -1;
    }
    class UploadApplyCallback implements ProtoRequest.RequestCallback<ApplyUploadRequest.ApplyUploadData> {

        /**
         * This result object is reused by onSuccess for this callback instance, while onError2
         * builds a new one for each error.
         */
        final ApplyUploader.ApplyUploadResult uploadInfo = new ApplyUploader.ApplyUploadResult();
        ApplyUploader.ApplyUploadCallback callback = null;
        String videoPath = null;
        String owner_uin;
        public UploadApplyCallback(ApplyUploader.ApplyUploadCallback callback, String videoPath) {
            this.callback = callback;
            this.videoPath = videoPath;
            Logger.info("PBProxyManager", "upload video Path:" + videoPath);
        }

        @Override
        public void onSuccess(ApplyUploadRequest.ApplyUploadData data) {

            // Null data is treated as an apply failure, reported with retCode -101 and the 201
            // statistics code.
            if (data != null) {
                uploadInfo.ip = data.ip;
                uploadInfo.port = data.port;
                uploadInfo.checkKey = data.checkKey;
                uploadInfo.identityId = data.identityId;
                // existsFlag 1 means the server already has the file; any other value is treated
                // as not present.
                uploadInfo.exists = data.existsFlag == 1 ? true : false;
                if (callback != null) {
                    callback.onApplyResult(uploadInfo);
                }
                // The check key is masked in the log, while ip, port and the exists flag are
                // written out.
                Logger.info("PBProxyManager", "apply upload success [ ip :" + uploadInfo.ip +" | port: "+ uploadInfo.port +" | checkey: ***" + " | exisits :" + uploadInfo.exists + " ]");
            } else {
                uploadInfo.retMsg = "申请上传失败(" + uploadInfo.retCode + ")";
                uploadInfo.retCode = -101;
                if (callback != null) {
                    callback.onApplyResult(uploadInfo);
                }
                Logger.error("PBProxyManager", "apply upload failed ("+ uploadInfo.retCode +")");
                // A null parent path skips the statistics report entirely; the uploader callback
                // has already been told of the failure.
                owner_uin = FileUtils.getParentPath(videoPath);
                if (owner_uin != null) {
                    if (owner_uin.equals(selfUin)) {
                        ReportManager.getInstance().report("video_upload", "fail_upload", Integer.valueOf(201), Integer.valueOf(uploadInfo.retCode));
                    } else {
                        ReportManager.getInstance().report("free_video_upload", "fail_upload", Integer.valueOf(201), Integer.valueOf(uploadInfo.retCode));
                    }
                }
            }
        }

        @Override
        public void onError2(Integer errorCode, String errorMessage) {

            ApplyUploader.ApplyUploadResult uploadInfo = new ApplyUploader.ApplyUploadResult();
            // Coming from ProtoRequest, this is -1 for an undecodable response or otherwise a
            // ProtoError ordinal, and it is passed on unchanged as retCode.
            uploadInfo.retCode = errorCode;
            uploadInfo.retMsg = "申请上传失败(错误码：" + uploadInfo.retCode + ")";

            if (callback != null) {
                callback.onApplyResult(uploadInfo);
            }
            Logger.error("PBProxyManager", "apply upload failed (" + uploadInfo.retCode + ",error_msg:" + errorMessage + ")");
            owner_uin = FileUtils.getParentPath(videoPath);
            if (owner_uin != null) {
                if (owner_uin.equals(selfUin)) {
                    ReportManager.getInstance().report("video_upload", "fail_upload", Integer.valueOf(201), Integer.valueOf(uploadInfo.retCode));
                } else {
                    ReportManager.getInstance().report("free_video_upload", "fail_upload", Integer.valueOf(201), Integer.valueOf(uploadInfo.retCode));
                }
            }
        }
    }

    class UploadReportCallback implements ProtoRequest.RequestCallback<VideoReportRequest.VideoReportData>{

        private ManagedUploader.ExistsCheckListener listener;
        private String videoPath;

        public UploadReportCallback(ManagedUploader.ExistsCheckListener listener, String videoPath){
            this.listener = listener;
            this.videoPath = videoPath;
        }
        @Override
        public void onSuccess(VideoReportRequest.VideoReportData videoReportData) {
            Logger.info("PBProxyManager", "upload success + report finish.");
            // Success only when resultCode equals CODE_SUCCESS (0); any other value counts as a
            // failure and is reported under code 203.
            if (videoReportData.resultCode.equals(ProtoRequest.RequestCallback.CODE_SUCCESS)) {
                String owneruin = FileUtils.getParentPath(videoPath);
                // Success statistics are sent only for videos outside the screen-record directory;
                // this directory is read again here rather than taken from selfUin.
                String ownerUin = RecordPathUtil.getScreenRecordDir();
                if (owneruin != null && !owneruin.equals(ownerUin)) {
                    ReportManager.getInstance().report("free_video_upload", "success_upload");
                }
                if (listener != null) {
                    // true tells the uploader that the report was accepted.
                    listener.onExistsChecked(true);
                }
            } else {
                Logger.error("PBProxyManager", "report_fail because the result is :" + videoReportData.resultCode);
                if (listener != null) {
                    listener.onExistsChecked(false);
                }
                // The failure category uses selfUin, the same test as in UploadApplyCallback, with
                // the server's resultCode as the value.
                String owneruin = FileUtils.getParentPath(videoPath);
                if (owneruin != null) {
                    if (owneruin.equals(selfUin)) {
                        ReportManager.getInstance().report("video_upload", "fail_upload", Integer.valueOf(203), videoReportData.resultCode);
                    } else {
                        ReportManager.getInstance().report("free_video_upload", "fail_upload", Integer.valueOf(203), videoReportData.resultCode);
                    }
                }
            }
        }

        @Override
        public void onError2(Integer errorCode, String errorMessage) {
            // Transport and decode errors are treated like a rejected report: the listener gets
            // false and the error code is recorded under 203.
            if (listener != null) {
                listener.onExistsChecked(false);
            }
            Logger.error("PBProxyManager", "onError--report_fail");
            String owneruin = FileUtils.getParentPath(videoPath);
            if (owneruin != null) {
                if (owneruin.equals(selfUin)) {
                    ReportManager.getInstance().report("video_upload", "fail_upload", Integer.valueOf(203), errorCode);
                } else {
                    ReportManager.getInstance().report("free_video_upload", "fail_upload", Integer.valueOf(203), errorCode);
                }
            }
        }
    }
}
