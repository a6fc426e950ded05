/*
 * Sends upload success and failure reports for a video file through ReportManager. PathUtil gives
 * the file's type, and the type chooses the action. A type that matches none of the three
 * constants sends nothing.
 */
package com.tencent.qqgamemi.report;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.util.PathUtil;

public class VideoUploadReportManager {
    private static final String TAG = "VideoUploadReportManager";

    /*视频上传成功 */
    public static void reportVideoUploadSuccess(String videoPath) {
        LogUtil.i(TAG, "reportVideoUploadSuccess videoPath: " + videoPath);
        int videoType = PathUtil.getTypeByVideoFile(videoPath);
        // Moment videos send no success report, because this branch is empty.
        if (videoType == PathUtil.TYPE_MOMENT) {
            //视频报备
        } else if (videoType == PathUtil.TYPE_JUDGEMENT) {
            // The two-argument reportData logs in first if needed, so success reports carry params
            // [""].
            ReportManager.getInstance().reportData(UserActionConstant.Action.JUDGEMENT_VIDEO_UPLOAD, UserActionConstant.SubAction.SUCCESS_UPLOAD); //judgement_video_upload success_upload
        } else if (videoType == PathUtil.TYPE_MANUAL) {
            ReportManager.getInstance().reportData(UserActionConstant.Action.FREE_VIDEO_UPLOAD, UserActionConstant.SubAction.SUCCESS_UPLOAD); //free_video_upload success_upload
        }
    }

    public static void reportVideoUploadFail(String videoPath, int errorID, int subErrorID) {
        LogUtil.i(TAG, "reportVideoUploadFail videoPath: " + videoPath + ", videoId: " + errorID);
        int videoType = PathUtil.getTypeByVideoFile(videoPath);
        if (videoType == PathUtil.TYPE_MOMENT) {
            // The varargs overload turns both ints into strings: errorID 201 with subErrorID 0
            // gives params ["201", "0"]. Unlike the success path, there is no login step.
            ReportManager.getInstance().reportData(UserActionConstant.Action.VIDEO_UPLOAD,
                    UserActionConstant.SubAction.FAIL_UPLOAD, errorID, subErrorID); //video_upload fail_upload
        } else if (videoType == PathUtil.TYPE_JUDGEMENT) {
            ReportManager.getInstance().reportData(UserActionConstant.Action.JUDGEMENT_VIDEO_UPLOAD,
                    UserActionConstant.SubAction.FAIL_UPLOAD, errorID, subErrorID); //judgement_video_upload fail_upload
        } else if (videoType == PathUtil.TYPE_MANUAL) {
            ReportManager.getInstance().reportData(UserActionConstant.Action.FREE_VIDEO_UPLOAD,
                    UserActionConstant.SubAction.FAIL_UPLOAD, errorID, subErrorID); //free_video_upload fail_upload
        }
    }
}
