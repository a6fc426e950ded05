/*
 * Holds the event source names and integer codes that broadcasters and listeners use to label
 * events. Each nested group pairs an EVENT_SOURCE_NAME with the codes sent under it. Codes are
 * only unique within their own group, so the same number means different things in different
 * groups. StatusCode has no source name and mixes positive progress and network values with
 * negative start-failure values.
 */
package com.tencent.qqgamemi.srp.broadcast;

public class EventConst {

    /**
     * Interface fields are implicitly public static final, so this group behaves like the final
     * classes below.
     */
    public interface Preview {
        String EVENT_SOURCE_NAME = "srp.preview";
        int WHAT_SAVE_CLICK = 1;  //保存按钮点击
        int WHAT_GIVE_UP_CURRENT_RECORD = 2;  //放弃当前录像
    }

    /**
     * The WHAT codes say which recording mode (1 moment, 2 manual, 3 judgement) the notification
     * is about; Param carries the result within that mode.
     */
    public static final class RecorderStatusNotify {
        public static final String EVENT_SOURCE_NAME = "RecorderStatusNotify";
        public static final int WHAT_MOMENT_MODE = 1;  //瞬录录像状态
        public static final int WHAT_MANUAL_MODE = 2;  //手录录像状态
        public static final int WHAT_JUDGEMENT_MODE = 3;  //录像状态


        /**
         * Values 1 to 8, each distinct, sent together with one of the WHAT mode codes above.
         */
        public static class Param {  //PARAM:录像状态
            public static final int PARAM_RECORD_SUCCESS = 1;
            public static final int PARAM_RECORD_FAIL = 2;
            public static final int PARAM_START_SUCCESS = 3;
            public static final int PARAM_START_FAIL = 4;
            public static final int PARAM_CUT_SUCCESS = 5; //剪辑成功
            public static final int PARAM_CUT_FAIL = 6; //剪辑失败
            public static final int PARAM_MULTI_CUT_SUCCESS = 7; //剪辑成功并且录制了多段
            public static final int PARAM_PREPARE = 8; //录像准备
        }
    }

    /**
     * Codes run 1 to 6 and report failures from the system recorder, the virtual display and the
     * window surface.
     */
    public static final class SystemRecorderStatuNotify {
        public static final String EVENT_SOURCE_NAME = "SystemRecorderStatuNotify";
        public static final int WHAT_VIDEO_RECORD_START = 1;
        public static final int WHAT_VIDEO_RECORD_COMPLETE = 2;
        public static final int WHAT_VIDEO_RECORD_FAIL = 3;
        public static final int WHAT_AUDIO_RECORD_FAIL = 4;
        public static final int WHAT_CREATE_VIRTUAL_DISPLAY_FAIL = 5;
        public static final int WHAT_CREATE_WINDOW_SURFACE_FAIL = 6;
        /**
         * Lists every code in this group; a new code must be appended here too, or anything that
         * iterates WHAT_ALL will not see it.
         */
        public static final int[] WHAT_ALL = {WHAT_VIDEO_RECORD_START, WHAT_VIDEO_RECORD_COMPLETE, WHAT_VIDEO_RECORD_FAIL, WHAT_AUDIO_RECORD_FAIL, WHAT_CREATE_VIRTUAL_DISPLAY_FAIL, WHAT_CREATE_WINDOW_SURFACE_FAIL};
    }

    public static final class PBConnectNotify {
        public static final String EVENT_SOURCE_NAME = "PBConnectNotify";
        /**
         * This group starts at 0, unlike most groups here, which start at 1.
         */
        public static final int ACTION_BROADCAST_AUTHORIZE_SUCCESS = 0;
        public static final int ACTION_BROADCAST_AUTHORIZE_FAILED = 1;
        public static final int ACTION_BROADCAST_AUTHORIZE_CLEARED = 2;
        public static final int ACTION_BROADCAST_AUTHORIZE_UNABLE_BEGIN = 3;
        public static final int ACTION_BROADCAST_CONNECTION_OPENED = 4;
        public static final int ACTION_BROADCAST_CONNECTION_CLOSED = 5;
        public static final int ACTION_BROADCAST_CONNECTION_UNABLE_ESTABLISH = 6;
        /**
         * Lists all seven ACTION codes in order; keep it in step with the constants above.
         */
        public static final int[] ACTION_BROADCAST_ALL = {ACTION_BROADCAST_AUTHORIZE_SUCCESS, ACTION_BROADCAST_AUTHORIZE_FAILED,
                ACTION_BROADCAST_AUTHORIZE_CLEARED, ACTION_BROADCAST_AUTHORIZE_UNABLE_BEGIN,
                ACTION_BROADCAST_CONNECTION_OPENED, ACTION_BROADCAST_CONNECTION_CLOSED, ACTION_BROADCAST_CONNECTION_UNABLE_ESTABLISH};

    }
    public static final class PBVideoProxy {
        public static final String EVENT_SOURCE_NAME = "PBVideoProxy";
        /**
         * The only code in this group.
         */
        public static final int WHAT_CONNECTION_OPENED = 1;
    }

    /**
     * Positive values report progress, completion and network state; the negative -10011 to -10022
     * block and -1001 report failures to start. Every value in this group is distinct, and 8 and
     * 10 to 13 are unused.
     */
    public static final class StatusCode {
        public static final int STATUS_NETWORK_CONNETCT_FAIL = 4;  //STATUS:CODE 网络连接失败
        public static final int STATUS_NETWORK_SENDDATA_FAIL = 5; //STATUS:CODE 发送数据失败
        public static final int STATUS_NETWORK_BITRATE = 6; //STATUS:CODE 启动上传 获取码率
        public static final int STATUS_VALUE_HEARTBEAT_FAIL = 7; //STATUS:VALUE 心跳超时
        public static final int STATUS_VALUE_UPLOADSPEED = 9; //STATUS上传速度

        /**
         * These values are not kept in numeric order, so check the whole group for collisions
         * before adding a value.
         */
        public static final int STATUS_VALUE_COMPLETE = 1; //STATUS:VALUE 合成完成
        public static final int STATUS_VALUE_PROGRESS = 2; //STATUS:VALUE 任务进度
        public static final int STATUS_VALUE_AUDIO_FAIL = 3; //STATUS:VALUE 音频失败
        public static final int STATUS_VALUE_CUT_COMPLETE = 14; //STATUS:VALUE 裁剪完成
        public static final int STATUS_VALUE_CUT_FAIL = 15; //STATUS:VALUE 裁剪失败
        public static final int STATUS_VALUE_START_SUCCESS = 16; //STATUS:VALUE  录制成功
        public static final int STATUS_VALUE_STOP_FAILED = 17; //STATUS:VALUE  停止失败
        public static final int STATUS_VALUE_PROCESS_FAIL = 100; //STATUS:VALUE 直播合成失败
        public static final int STATUS_VALUE_AUTHOR_SUCCESS = 1001; //STATUS:VALUE 直播授权成功
        public static final int STATUS_VALUE_AUTHOR_FAIL = -10012; //STATUS:VALUE 直播授权 失败
        public static final int STATUS_VALUE_UNKOWN_FAIL = -1001; //STATUS:VALUE 未知
        public static final int STATUS_VALUE_ENGINE_NOSUPPORT_FAIL = -10013; //STATUS:VALUE 引擎不支持
        public static final int STATUS_VALUE_START_RETURN_FAIL = -10014; //STATUS:VALUE 启动返回
        public static final int STATUS_VALUE_OMX_ENCODER_FAILED = 18;
        public static final int STATUS_VALUE_RECORDER_CONFIG_FAIL = -10015;
        public static final int STATUS_VALUE_START_INIT_FAIL = -10016;
        public static final int STATUS_VALUE_INIT_AGENT_FAIL = -10017;
        /**
         * GameEngineMessageEventHelper.changeErrorToStatus maps this code to
         * RECORD_STATUS_RECORDING.
         */
        public static final int STATUS_VALUE_REPEAT_RECORD_FAIL = -10018;
        public static final int STATUS_VALUE_DIFFERENT_RECORD_FAIL = -10019;
        public static final int STATUS_VALUE_UNKOWN_PERMISSIONACTIVITY = -10020;
        /**
         * GameEngineMessageEventHelper.changeErrorToStatus maps this code to
         * RECORD_STATUS_STARTING.
         */
        public static final int STATUS_VALUE_REPEAT_START_FAIL = -10011;
        public static final int STATUS_VALUE_PRE_UNFINISH_FAIL = -10022;
        public static final int STATUS_VALUE_MEDIAMUXER_FAIL = -10021;
        public static final int STATUS_VALUE_AUDIO_CAP_FAILED = 19;
        public static final int STATUS_VALUE_VIDEO_CAP_FAILED = 20;
        public static final int STATUS_CREATE_VIRTUAL_DISPLAY_FAIL = 21;
        public static final int STATUS_CREATE_WINDOW_SURFACE_FAIL = 22;
    }

    public static final class LocalVideoNotify {
        public static final String EVENT_SOURCE_NAME = "localVideoNotify";
        /**
         * Zero-based, like PBConnectNotify and RedDotNotify.
         */
        public static final int WHAT_REFRESH_MOMENT = 0;
        public static final int WHAT_REFRESH_MANUAL = 1;  //桌面精彩集锦后返回
        public static final int WHAT_REFRESH_OTHER = 2;
    }

    public static final class WriteOperation {
        public static final String EVENT_SOURCE_NAME = "writeOperation";
        /**
         * Codes 1 to 5 name the kind of write that completed.
         */
        public static final int WHAT_FEED_PUBLISH_COMMENT = 1;  //评论
        public static final int WHAT_FEED_PUBLISH_REPLY = 2; //回复
        public static final int WHAT_FEED_LIKE = 3;  //点赞
        public static final int WHAT_FEED_DELETE = 4;
        public static final int WHAT_PUBLISH_VIDEO = 5;
    }

    public static final class RedDotNotify {
        public static final String EVENT_SOURCE_NAME = "redDotNotify";
        /**
         * A two-state toggle: 0 shows the red dot and 1 dismisses it.
         */
        public static final int WHAT_SHOW_REDDOT = 0;
        public static final int WHAT_DISMISS_REDDOT = 1;
    }


    public static final class Video {
        /**
         * Codes 1 to 3 report changes to the set of uploaded videos.
         */
        public static final String EVENT_SOURCE_NAME = "Video";

        public static final int WHAT_UPLOAD_VIDEO_CHANGE = 1;   // 视频上传状态

        public static final int WHAT_UPLOAD_VIDEO_ADD = 2;   // 添加视频

        public static final int WHAT_UPLOAD_VIDEO_DEL = 3;   // 删除视频

    }
}
