/*
 * String constants for the action and sub_action fields of a report, and int codes for failures in
 * recording, generating, thumbnail handling and uploading of videos. The Chinese comments name
 * each value.
 */
package com.tencent.qqgamemi.report;

public class UserActionConstant {
    /**
     * Values for ReportData.action. VideoUploadReportManager picks FREE_VIDEO_UPLOAD for manual
     * videos, VIDEO_UPLOAD for moment videos and JUDGEMENT_VIDEO_UPLOAD for judgement videos, so
     * the prefix names the video kind.
     */
    public static class Action {
        public static final String FREE_VIDEO_RECORDING = "free_video_recording";
        public static final String FREE_VIDEO_UPLOAD = "free_video_upload";
        public static final String FREE_VIDEO_SHARE = "free_video_share";
        public static final String VIDEO_RECORDING = "video_recording";
        public static final String VIDEO_GENERATE = "video_generate";
        public static final String THUMBNAIL_GENERATE = "thumbnail_generate";
        public static final String THUMBNAIL_UPLOAD = "thumbnail_upload";
        public static final String VIDEO_UPLOAD = "video_upload";
        public static final String VIDEO_SHARE = "video_share";
        public static final String JUDGEMENT_VIDEO_RECORDING = "judgement_video_recording";
        public static final String JUDGEMENT_VIDEO_UPLOAD = "judgement_video_upload";
    }

    /**
     * Values for ReportData.sub_action. One sub-action, such as FAIL_UPLOAD, is paired with
     * several actions, so a report is identified by the pair, not by the sub-action alone.
     */
    public static class SubAction {

        public static final String START_RECORDING = "start_recording"; //点击录制
        public static final String STOP_RECORDING = "stop_recording"; //点击停止录制
        public static final String RECORDING_SUCCESS = "recording_success"; //录制成功
        public static final String FAIL_RECORDING = "fail_recording";  //录制失败

        public static final String RERECORDING_VIDEO = "rerecording_video"; //重录

        public static final String SHOW_RECORDER = "show_recorder"; //展开
        public static final String HIDE_RECORDER = "hide_recorder"; //收起

        public static final String AUTH_RECORDING = "auth_recording";  //授权录制

        public static final String FORCE_STOP_RECORDING = "force_stop_recording";  //弹框强停录制

        public static final String GENERATE = "generate";  //点击生成
        public static final String FAIL_GENERATE = "fail_generate";  //生成失败
        public static final String SUCCESS_GENERATE = "success_generate";  //生成成功
        public static final String GIVEUP_GENERATE = "giveup_generate";  //生成弹框放弃生成

        public static final String GENERATE_SHARE = "generate_share";  //点击生成并分享
        public static final String GENERATE_SHARE_CHANNEL = "generate_share_channel";  //点击生成分享渠道

        public static final String START_UPLOAD = "start_upload";  //开始上传
        public static final String CANCEL_UPLOAD = "cancel_upload";  //点击放弃上传
        public static final String SUCCESS_UPLOAD = "success_upload";  //上传成功
        public static final String DELETE_UPLOAD = "delete_upload";  //上传成功删除稿件
        public static final String FAIL_UPLOAD = "fail_upload";  //上传失败
        public static final String NOWIFI_UPLOAD = "nowifi_upload";  //非WIFI下弹框上传

        public static final String SHARE = "share"; //点击上传分享

        public static final String LIST_SHARE = "list_share"; //列表点击分享
        public static final String GIVEUP_REPORT = "giveup_report"; //举报稿件
    }


    /**
     * Upload failure codes use the 200 range, recorder codes (VideoRecorder) the 100 range and
     * generate codes (VideoGenerateID) the 300 range, so these three sets never share a value.
     */
    public static class VideoUploadID {

        public static final int APPLY_FAIL = 201; //申请上传码失败
        public static final int DATA_FAIL = 202; //获取上传环境失败
        public static final int REPORT_FAIL = 203; //上报稿件失败
        public static final int LOGIN_FAIL = 204; //登录失效
    }

    /**
     * The only code in the 300 range; a new video generate failure would continue from 302.
     */
    public static class VideoGenerateID {

        public static final int CUT_FAIL = 301; //视频剪切失败
    }


    /**
     * Recorder failure codes, 101 to 105, kept apart from the 200 and 300 ranges above.
     */
    public static class VideoRecorder {

        public static final int BACKGROUND_FAIL = 101;  //返回桌面
        public static final int PROCESS_KILL_FAIL = 102;  //进程被杀
        public static final int MEMORY_LACKING_FAIL = 103; //内存不足
        public static final int RECORDING_START_FAIL = 104;  //开启录制失败
        public static final int RECORDING_STOP_FAIL = 105;  //停止录制失败
    }


    //视频生成错误码
    public static class VideoGenerateSubID {
        /**
         * Numbered 1 to 10 in order; VideoGenerateFailCode goes on from 11, so the two sets do not
         * collide.
         */
        public static final int E_CLIP_INVALID_INPUT = 1; //输入参数无效
        public static final int E_CLIP_UNABLE_FIND_INPUT_STREAM = 2;//找不到输入流
        public static final int E_CLIP_CREATE_OUTPUT_CONTEXT = 3;//创建视频输出环境失败
        public static final int E_CLIP_CREATE_OUTPUT_STREAM = 4; //创建输出流失败
        public static final int E_CLIP_COPY_CONTEXT = 5; //复制输入流参数失败
        public static final int E_CLIP_OPEN_OUTPUT_FILE = 6; //打开输出文件失败
        public static final int E_CLIP_WRITE_OUTPUT_HEADER = 7;//写视频头部失败
        public static final int E_CLIP_WRITE_FRAME = 8;//写视频帧失败
        public static final int E_CLIP_INVALID_TIMESTAMP = 9; //定位时间戳非法
        public static final int E_CLIP_READ_FRAME = 10; //读视频帧失败
    }

    /**
     * Picks up after VideoGenerateSubID's last value of 10, keeping all generate failure codes
     * distinct.
     */
    public static class VideoGenerateFailCode {

        public static final int TIMESTAMP_SHORT = 11;  //时间戳相差时间太短
        public static final int TIMESTAMP_NO_CALLED = 12;  //时间戳未被调用
    }

    /**
     * Starts again at 1, so values 1 to 3 also appear in VideoGenerateSubID and
     * VideoThumbUploadErroCode; a number alone does not show which set it came from.
     */
    public static class VideoThumbGenerateErroCode {

        public static final int no_VideoFile = 1;
        public static final int create_imgPath_fail = 2;
        public static final int no_imgPath = 3;
    }

    /**
     * Numbered 1 to 7; like the thumbnail generate codes, they reuse small values from the other
     * sets.
     */
    public static class VideoThumbUploadErroCode {
        public static final int UN_SUPPORTEDENCODING_EXCEPTION = 1;
        public static final int CLIENTPROTOCOL_EXCEPTION = 2;
        public static final int CONNECT_EXCEPTION = 3;
        public static final int IO_EXCEPTION = 4;
        public static final int NO_RESPONSE_CONTENT = 5;
        public static final int NO_REQUEST_CONTENT = 6;
        public static final int GENERATE_THUMB_FAIL = 7;
    }
}
