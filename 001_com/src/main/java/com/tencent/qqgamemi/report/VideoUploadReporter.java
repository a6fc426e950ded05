/*
 * Logs each video upload outcome and sends a report event chosen by the recording type that
 * RecordPathUtil derives from the file path.
 */
package com.tencent.qqgamemi.report;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.srp.util.RecordPathUtil;

/**
 * 上报视频上传的进度 包括自由竞技的和对战的
 */
public class VideoUploadReporter{

    /***
     * 视频上传成功后之后调用
     * @param filePath String 存储路径
     *
     */
    public static void reportUploadSuccess(String filePath){

        Logger.i("VideoUploadReportManager", "reportVideoUploadSuccess videoPath: " + filePath);
        // Type 3 reports judgement_video_upload and type 1 reports free_video_upload; type 0 and
        // any other type only log on success.
        int fileType = RecordPathUtil.getPathTypeOfFile(filePath);
        if(fileType == 0){
            //正常录制
        }else if(fileType == 3){
            //对战录制
            ReportManager.getInstance().report("judgement_video_upload","success_upload");
        }else if(fileType == 1){
            //自由竞技
            ReportManager.getInstance().report("free_video_upload","success_upload");
        }

    }

    /**
     * 失败的时候调用
     * @param filePath
     * @param videoId
     * @param errCode 失败的时候,上传进度返回的errCode
     */
    public static void reportUploadFail(String filePath,int videoId,int errCode){

        Logger.i("VideoUploadReportManager", "reportVideoUploadFail videoPath: " + filePath + ", videoId: " + videoId);
        // On failure, type 0 also reports, under video_upload. Every failure event carries the
        // videoId and errCode, and types other than 0, 1 and 3 are only logged.
        int fileType = RecordPathUtil.getPathTypeOfFile(filePath);
        if(fileType == 0){
            //正常录制
            ReportManager.getInstance().reportWithParams("video_upload", "fail_upload", videoId, errCode);

        }else if(fileType == 3){
            //对战录制
            ReportManager.getInstance().reportWithParams("judgement_video_upload","fail_upload",videoId,errCode);

        }else if(fileType == 1){
            //自由竞技
            ReportManager.getInstance().reportWithParams("free_video_upload","fail_upload",videoId,errCode);
        }

    }


}
