/*
 * Groups event identifiers by source. Each nested type pairs an EVENT_SOURCE_NAME string with
 * small integer WHAT or ACTION codes that have meaning only within that source, so the same
 * number, such as 1, names different events in Video and PBVideoProxy. Some sources number their
 * codes from 0 and others from 1. StatusCode holds recording status values rather than event
 * kinds, and RecorderStatusNotify nests a second code set, Param, numbered 1 to 8.
 */
package com.tencent.qqgamemi.srp.model;

public class EventConst
{
    // / 写操作事件：评论，回复，点赞，删除，发布视频
    public static final class WriteOperation
    {
        /**
         * Source name string; the what codes below run from 1 to 5 and are unique only within this
         * source.
         */
        public static final String EVENT_SOURCE_NAME = "writeOperation";
        public static final int WHAT_FEED_PUBLISH_COMMENT = 1;
        public static final int WHAT_FEED_PUBLISH_REPLY = 2;
        public static final int WHAT_FEED_LIKE = 3;
        public static final int WHAT_FEED_DELETE = 4;
        public static final int WHAT_PUBLISH_VIDEO = 5;
    }

    // / 视频上传的状态内容
    public static final class Video
    {
        /**
         * Codes 1 to 3 for changes to the upload list; the same values are used with other
         * meanings by other sources.
         */
        public static final String EVENT_SOURCE_NAME = "Video";
        public static final int WHAT_UPLOAD_VIDEO_CHANGE = 1;
        public static final int WHAT_UPLOAD_VIDEO_ADD = 2;
        public static final int WHAT_UPLOAD_VIDEO_DEL = 3;
    }

    // 本地录制视频数据更新
    public static final class LocalVideoNotify
    {
        public static final String EVENT_SOURCE_NAME = "localVideoNotify";
        /**
         * Numbering starts at 0 here, unlike WriteOperation and Video.
         */
        public static final int WHAT_REFRESH_MOMENT = 0;
        public static final int WHAT_REFRESH_MANUAL = 1;
        public static final int WHAT_REFRESH_OTHER = 2;
    }

    public static final class RedDotNotify
    {
        /**
         * Also numbered from 0, and these are the only two codes for this source.
         */
        public static final String EVENT_SOURCE_NAME = "redDotNotify";
        public static final int WHAT_SHOW_REDDOT = 0;
        public static final int WHAT_DISMISS_REDDOT = 1;
    }
    
    
    // / 录制开始的状态变更
    public static final class RecorderStatusNotify
    {
        /**
         * Mode codes 1 to 3. The nested Param codes reuse the same small numbers, so the two sets
         * differ only in meaning, not in value.
         */
        public static final String EVENT_SOURCE_NAME = "RecorderStatusNotify";
        public static final int WHAT_MOMENT_MODE = 1;
        public static final int WHAT_MANUAL_MODE = 2;
        public static final int WHAT_JUDGEMENT_MODE = 3;

        public static class Param
        {
            /**
             * Numbered 1 to 8 with no gaps.
             */
            public static final int PARAM_RECORD_SUCCESS = 1;
            public static final int PARAM_RECORD_FAIL = 2;
            public static final int PARAM_START_SUCCESS = 3;
            public static final int PARAM_START_FAIL = 4;
            public static final int PARAM_CUT_SUCCESS = 5;
            public static final int PARAM_CUT_FAIL = 6;
            public static final int PARAM_MULTI_CUT_SUCCESS = 7;
            public static final int PARAM_PREPARE = 8;
        }
    }
    
    /**
     * 系统录屏状态变更事件
     */
    public static final class SystemRecorderStatuNotify
    {
    	public static final String EVENT_SOURCE_NAME = "SystemRecorderStatuNotify";
    	public static final int WHAT_VIDEO_RECORD_START = 1; // 录制开始
    	public static final int WHAT_VIDEO_RECORD_COMPLETE = 2; // 录制完成
    	public static final int WHAT_VIDEO_RECORD_FAIL = 3; // 录制失败
    	public static final int WHAT_AUDIO_RECORD_FAIL = 4; // 声音录制失败
    	public static final int WHAT_CREATE_VIRTUAL_DISPLAY_FAIL = 5; //创建虚拟屏失败
    	public static final int WHAT_CREATE_WINDOW_SURFACE_FAIL = 6; //创建surface失败
    	
        /**
         * Lists all six codes above; a new code must also be added here to be part of this set.
         */
        public final static int[] WHAT_ALL = 
        	{
        		WHAT_VIDEO_RECORD_START, 
        		WHAT_VIDEO_RECORD_COMPLETE, 
        		WHAT_VIDEO_RECORD_FAIL,
        		WHAT_AUDIO_RECORD_FAIL,
        		WHAT_CREATE_VIRTUAL_DISPLAY_FAIL,
        		WHAT_CREATE_WINDOW_SURFACE_FAIL
        	};
    }
    
    // VPad视频连接状态通知
    public static final class PBVideoProxy
    {
        public static final String EVENT_SOURCE_NAME = "PBVideoProxy";
        public static final int WHAT_CONNECTION_OPENED = 1;
    }

    // PBConnectNotify 
    public static final class PBConnectNotify
    {
        // / PB授权通知相关的事件类型如下：
        public static final String EVENT_SOURCE_NAME = "PBConnectNotify";
        public static final int ACTION_BROADCAST_AUTHORIZE_SUCCESS = 0;
        public static final int ACTION_BROADCAST_AUTHORIZE_FAILED = 1;
        public static final int ACTION_BROADCAST_AUTHORIZE_CLEARED = 2;// PB授权已经失效
        public static final int ACTION_BROADCAST_AUTHORIZE_UNABLE_BEGIN = 3;// PB授权失效，开始尝试授权
        public static final int ACTION_BROADCAST_CONNECTION_OPENED = 4;// PB连接成功
        public static final int ACTION_BROADCAST_CONNECTION_CLOSED = 5;// PB断开连接
        public static final int ACTION_BROADCAST_CONNECTION_UNABLE_ESTABLISH = 6;// PB建立连接失败

        /**
         * Holds all seven ACTION codes, 0 through 6 in order; keep it in step with the constants
         * when a code is added.
         */
        public final static int[] ACTION_BROADCAST_ALL = { ACTION_BROADCAST_AUTHORIZE_SUCCESS,
                ACTION_BROADCAST_AUTHORIZE_FAILED, ACTION_BROADCAST_AUTHORIZE_CLEARED, ACTION_BROADCAST_AUTHORIZE_UNABLE_BEGIN,
                ACTION_BROADCAST_CONNECTION_OPENED, ACTION_BROADCAST_CONNECTION_CLOSED, ACTION_BROADCAST_CONNECTION_UNABLE_ESTABLISH };
    }

    // StatusCode ：录制的状态
    public static final class StatusCode
    {
        // 网络类：
        public static final int STATUS_NETWORK_SENDDATA_FAIL = 5;// 发送数据异常
        /**
         * Status values are not contiguous and mix signs: network codes are small positives, most
         * recorder failures are negatives near -10000, and successes include 1, 16 and 1001.
         */
        public static final int STATUS_NETWORK_CONNETCT_FAIL = 4;// 网络连接异常
        public static final int STATUS_NETWORK_BITRATE = 6; // 更新网络发送码率
        public static final int STATUS_VALUE_HEARTBEAT_FAIL = 7; // 上报录制连接中断
        public static final int STATUS_VALUE_UPLOADSPEED = 9; // 上传网速
        public static final int STATUS_VALUE_AUDIO_FAIL = 3; // 上报音频模块反馈的错误

        // 录制类：
        public static final int STATUS_VALUE_RECORDER_CONFIG_FAIL = -10015; // 录制设置相关出错
        /**
         * The negative recorder codes -10011 to -10022 overlap in value with ClientCode's HTTP
         * exception codes (-10013 is also HTTP_EXP_OTHER_EXCEPTION), so a value must be read
         * together with where it came from.
         */
        public static final int STATUS_VALUE_UNKOWN_PERMISSIONACTIVITY = -10020; // 授权的引用为null
        public static final int STATUS_VALUE_DIFFERENT_RECORD_FAIL = -10019; // 安卓版和非安卓版冲突
        public static final int STATUS_VALUE_ENGINE_NOSUPPORT_FAIL = -10013; // 手机不支持录制
        public static final int STATUS_VALUE_MEDIAMUXER_FAIL = -10021; // MediaMuxer创建失败
        public static final int STATUS_VALUE_OMX_ENCODER_FAILED = 18; // 视频编码模块出错
        public static final int STATUS_VALUE_PRE_UNFINISH_FAIL = -10022; // 上一个任务没有执行结束
        public static final int STATUS_VALUE_REPEAT_RECORD_FAIL = -10018; // 重复录制
        public static final int STATUS_VALUE_REPEAT_START_FAIL = -10011; // 重复开始
        public static final int STATUS_VALUE_START_INIT_FAIL = -10016; // start内init失败
        public static final int STATUS_VALUE_INIT_AGENT_FAIL = -10017; // 初始化agent失败
        public static final int STATUS_VALUE_START_RETURN_FAIL = -10014; // start操作返回失败
        public static final int STATUS_VALUE_START_SUCCESS = 16; // 开始成功
        public static final int STATUS_VALUE_STOP_FAILED = 17; // 停止失败
        public static final int STATUS_VALUE_UNKOWN_FAIL = -1001; // 发生未知错误
        public static final int STATUS_VALUE_VIDEO_CAP_FAILED = 20;// 视频捕获失败
        public static final int STATUS_VALUE_AUDIO_CAP_FAILED = 19;// 音频捕获失败
        public static final int STATUS_CREATE_VIRTUAL_DISPLAY_FAIL = 21;// 创建虚拟屏失败
        public static final int STATUS_CREATE_WINDOW_SURFACE_FAIL = 22;// 创建surface失败
        
        // 一般性的上报：
        public static final int STATUS_VALUE_COMPLETE = 1; // 录制成功
        public static final int STATUS_VALUE_PROGRESS = 2; // 更新进度
        public static final int STATUS_VALUE_CUT_COMPLETE = 14; // 剪辑完成
        public static final int STATUS_VALUE_CUT_FAIL = 15; // 剪辑失败
        public static final int STATUS_VALUE_PROCESS_FAIL = 100; // 转码进度出错

        // 授权
        public static final int STATUS_VALUE_AUTHOR_FAIL = -10012; // 授权出错
        /**
         * 1001 is positive while STATUS_VALUE_UNKOWN_FAIL is -1001, so only the sign separates
         * authorization success from an unknown failure.
         */
        public static final int STATUS_VALUE_AUTHOR_SUCCESS = 1001; // 授权成功

    }

    // 拍照结束通知
    public interface Preview
    {
    	/**
    	 * Interface fields are implicitly public static final, so these behave like the class
    	 * constants above.
    	 */
    	String EVENT_SOURCE_NAME = "srp.preview";
    	int WHAT_SAVE_CLICK = 1;
    	int WHAT_GIVE_UP_CURRENT_RECORD = 2;
    }
}
