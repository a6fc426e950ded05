/*
 * Describes one video upload: the biz fields it writes to a Parcel, the defaults it fills in
 * before starting, and the two-step flow of asking for upload permission and then sending content.
 * onProcessUploadTask reuses a stored permission result when that result still has an address and
 * belongs to the current videoId; otherwise it applies again and keeps the new result. The
 * transfer itself is handed to a ContentUploader with this task as listener, and a finished
 * content upload records the id and path with the video manager. Each task is bound to the shared
 * VideoUploadManager when it is constructed.
 */
package com.tencent.qqgamemi.srp.http.upload;

import android.os.Parcel;
import android.text.TextUtils;

import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.SecurityUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.VideoUploadReportManager;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;

import java.util.UUID;

public class VideoUploadTask extends UploadTask implements ContentUploader.ContentUploadListener {

    private String TAG = "VideoUploadTask";
    
    public String videoId;    // 用于分辨不同video,如果videoId为空，系统会生成一个videoId。当videoId改变时，之前上传的内容都不会在使用
    public String gamePackageName;  // 视频所有对应的游戏包名
    public String videoDescription; // 视频描述
    public String videoMD5; // 视频MD5值
    public String serverVideoId; // 服务器给上传视频生成的id

    /**
     * Defaults to 0, which none of the VideoType values below use.
     */
    public int videoType = 0; // 当前视频是moment、手动录制、小视频；视频不同的类型，预留字段，提交上传数据是区分
    public String thumnailUrl; // 预留字段，主要留给第三方视频后去使用
    public int submit_flag = 0; // 预留字段，提交服务，之后是否提交到第三方
    
    /**
     * The uin is fetched, but the manager ignores it, so every task joins the one shared manager.
     */
    public VideoUploadTask() {
        super(VideoUploadManager.getInstance(QMiApi.getInstance(QMiCommon.getPluginContext()).getUin()));
    }
    
    /**
     * The write order of six strings and then two ints must match readBizData exactly; a new field
     * must go at the same position in both methods.
     */
    @Override
	public void writeBizData(Parcel dest) {
    	dest.writeString(videoId);
    	dest.writeString(gamePackageName);
    	dest.writeString(videoDescription);
    	dest.writeString(videoMD5);
    	dest.writeString(serverVideoId);
    	dest.writeString(thumnailUrl);
    	dest.writeInt(videoType);
    	dest.writeInt(submit_flag);
	}
	
	@Override
	public void readBizData(Parcel source) {
		videoId = source.readString();
		gamePackageName = source.readString();
		videoDescription = source.readString();
		videoMD5 = source.readString();
		serverVideoId = source.readString();
		thumnailUrl = source.readString();
		videoType = source.readInt();
		submit_flag = source.readInt();
	}
    /**
     * Returns a random UUID with its dashes removed, which leaves 32 hex characters.
     */
    public static String getUUID() {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replaceAll("-", "");
        return uuid;
    }
    
    /**
     * 停止任务
     * @param errCode 错误码
     * @param errMsgForReport 上报错误信息
     * @param errMsgForUi 弹窗信息
     * @param report 是否上报
     */
    @Override
    public void abort(int errCode, String errMsgForReport,
            String errMsgForUi, boolean report) {
    	// The base abort runs first; the extra failure report, with the fixed code 202 and the
    	// given error code, is sent only when report is true.
    	super.abort(errCode, errMsgForReport, errMsgForUi, report);
    	if (report) {
    		VideoUploadReportManager.reportVideoUploadFail(uploadFilePath, 202, errCode);
    	}
    }
    
    /**
     * 检查任务参数是否合法和预留参数生成
     * @return 参数是否有改动
     */
    private boolean initParamsIfNecessary() {
        boolean changed = false;
        // Example: an empty videoId becomes the video business id, an underscore, and a
        // 32-character UUID.
        if (TextUtils.isEmpty(videoId)) {
            videoId = QMiCommon.GameInfo.getVideoBusId() + "_" + getUUID();
            LogUtil.i(TAG, "videoId : " + videoId);
            changed = true;
        }
        
        if (TextUtils.isEmpty(gamePackageName)) {
            gamePackageName = QMiCommon.Application.getCurGamePkgName();
            changed = true;
        }
        
        // 每次重新获取保存的描述信息，如有变化就直接更新；
        if (uploadFilePath != null) {
            // The cached description always overwrites the field, even with null, and changed is
            // set whenever it differs from what the field held, so a description edited elsewhere
            // is picked up on the next run.
            String desc = VideoMapListCache.getVideoDescribeByFilePath(uploadFilePath);
            if (desc == null) {
                if (videoDescription != null) {
                    changed = true;
                }
            } else if (!desc.equals(videoDescription)) {
                changed = true;
            }
            videoDescription = desc;
            LogUtil.i(TAG, "uploadFilePath : " + uploadFilePath + ":" + videoDescription);
        }
        
        
        // An empty description, including one just cleared from the cache, falls back to a
        // formatted resource string that includes the moment title.
        if (TextUtils.isEmpty(videoDescription)) {
            videoDescription = String.format( SCRPlugin.getInstance().getResources().
            		getString(R.string.describe_video),QMiCommon.getMomentTitle());
            changed = true;
        }
        
        
        return changed;
    }
    
    @Override
    public void onProcessUploadTask() {
    	// Runs before the parameter checks, so they see its result; setBusinessData is called only
    	// when a check changed a field.
    	resumeBusinessData();
        boolean needSaveMeta = initParamsIfNecessary();
        if (needSaveMeta) {
        	setBusinessData();
        }
        
        // videoId is non-empty here because initParamsIfNecessary fills it. A stored result is
        // reused only if its ip is non-empty and it was issued for this videoId, so a newly
        // generated videoId forces a new apply.
        if (applyUploadResultWrapper != null && applyUploadResultWrapper.applyUploadResult != null
        		&& !TextUtils.isEmpty(applyUploadResultWrapper.applyUploadResult.ip) && videoId.equals(applyUploadResultWrapper.videoId)) {
        	uploadContent(applyUploadResultWrapper.applyUploadResult);
        	LogUtil.i(TAG, "applyUploadResult is not null ,applyUploadIP:" + applyUploadResultWrapper.applyUploadResult.ip);
        } else {
        	// 申请上传权限
        	ApplyUpload.getInstance().apply(this, new ApplyUpload.ApplyUploadCallback() {
                
                @Override
                public void onApplyFinish(ApplyUpload.ApplyUploadResult applyUploadResult) {
                    // A null result does nothing, and a non-zero code aborts with the server
                    // message and no failure report.
                    if (applyUploadResult != null) {
                        if (applyUploadResult.retCode == 0) {
                            // 在非UI线程计算MD5
                            ThreadPool.runOnNonUIThread(new Runnable() {   
                                @Override
                                public void run() {
                                    videoMD5 = SecurityUtil.encrypt(uploadFilePath);
                                }
                            });
                            // The MD5 job is only started above, and uploadContent runs right away
                            // without waiting for it; the result is wrapped with the current
                            // videoId so a later run can reuse it.
                            applyUploadResultWrapper = new ApplyUploadResultWrapper();
                            applyUploadResultWrapper.videoId = videoId;
                            applyUploadResultWrapper.applyUploadResult = applyUploadResult;
                            uploadContent(applyUploadResultWrapper.applyUploadResult);
                        } else {
                            abort(applyUploadResult.retCode, applyUploadResult.retMsg,
                            		applyUploadResult.retMsg, false);
                        }
                    }
                }
            });
        }
    }
    
    private ApplyUploadResultWrapper applyUploadResultWrapper;
    /**
     * Pairs a permission result with the videoId it was issued for; equality compares both fields
     * and treats two nulls as equal.
     */
    private static class ApplyUploadResultWrapper{
        public String videoId;
        public ApplyUpload.ApplyUploadResult applyUploadResult;
        
        /**
         * Cached hash where 0 means not yet computed, so a hash that really is 0 is recomputed on
         * each call; example: a null videoId and a null result give 31*0+0=0.
         */
        private transient int hashCode;
        
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
             
            if (o == null || !(o instanceof ApplyUploadResultWrapper)) {
                return false;
            }
            
            ApplyUploadResultWrapper other = (ApplyUploadResultWrapper)o;
            return !(videoId == null ? other.videoId != null : !videoId.equals(other.videoId))
                    && !(applyUploadResult == null ? other.applyUploadResult != null : 
                        !applyUploadResult.equals(other.applyUploadResult));
        }
        
        @Override
        public int hashCode() {
            if (hashCode == 0) {
                hashCode = videoId != null ? videoId.hashCode() : 0;
                hashCode = 31 * hashCode + (applyUploadResult != null ? applyUploadResult.hashCode() : 0);
            }
            return hashCode;
        }
    }
    

    private void uploadContent(ApplyUpload.ApplyUploadResult applyUploadResult) {
       // A new ContentUploader is created on every call, with this task as its listener.
       ContentUploader contentUploader = new ContentUploader(this, applyUploadResult);
       contentUploader.setContentUploadListener(this);
       contentUploader.upload();
    }
    
    @Override
    public void onUploadFinish(boolean success) {
        
    }

    @Override
    public void onContentUploadFinish(boolean success) {
        // Records the upload whether or not success is true.
        VideoManager.getInstance().addUploadRecord(videoId, uploadFilePath);
    }

	/**
	 * Named values for submit_flag; Report is 4.
	 */
	public enum SubmitFlag {
        Report(4);

        int value = 0;

        SubmitFlag(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }
	
	/**
	 * Named values for videoType: Moment is 2, Manual 3 and Small 4.
	 */
	public enum VideoType {
        Moment(2), Manual(3), Small(4);

        int value = 0;

        VideoType(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }


}
