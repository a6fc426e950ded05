/*
 * Holds the command names passed to invokeQmiWriteCmd, which picks the action to run from the name
 * and takes its arguments in an Object array. Each value is the shared "qmi." prefix plus a verb,
 * built by compile-time concatenation, so every name is a constant expression. Senders and
 * receivers must use exactly the same string, so keep each value as written, including the
 * underscore form of CMD_GENERATE_MOMENT_VIDEO. All names are public except
 * CMD_SIMULATE_START_QMI, which is package-private and can only be used inside
 * com.tencent.qqgamemi.
 */
package com.tencent.qqgamemi;

/**
 * A constants-only holder with no state or behaviour. SDKApiHelper sends CMD_START_QMI,
 * CMD_STOP_QMI, CMD_START_MOMENT_RECORDING and CMD_SHOW_VIDEO_LIST_DIALOG, each with its own
 * argument layout.
 */
public class SDKApiCMD {

	//普通命令和带回调命令的前缀
	public static final String QMI_CMD_PREFEX = "qmi.";

	//启动悬浮框
	public static final String CMD_START_QMI = QMI_CMD_PREFEX + "startQmi";
	//隐藏悬浮框
	public static final String CMD_STOP_QMI = QMI_CMD_PREFEX + "stopQmi";
	//验证悬浮框是否在显示中
	public static final String CMD_IS_SHOWED = QMI_CMD_PREFEX + "isShowed";
	//停止录像
	public static final String CMD_ON_STOP_RECORD = QMI_CMD_PREFEX + "onStopRecordVideo";
	//开始录像
	public static final String CMD_ON_START_RECORD = QMI_CMD_PREFEX + "onStartRecordVideo";
	//游戏画面刷新后的回调
	public static final String CMD_ON_UPDATE_VIDEO_FRAME = QMI_CMD_PREFEX + "onUpdateVideoFrame";
	//查看是否正在录像
	public static final String CMD_IS_RECORDING = QMI_CMD_PREFEX + "isRecording";
	//得到录像控制界面在屏幕上的位置
	public static final String CMD_GET_RECORDER_CURPOSITION = QMI_CMD_PREFEX + "getRecorderCurPosition";
	//设置录像控制界面在屏幕上的位置
	public static final String CMD_SET_RECORDER_POSITION = QMI_CMD_PREFEX + "setRecorderPosition";

	//中转 callMethod 事件
	public static final String CMD_CALL_METHOD = QMI_CMD_PREFEX + "callMethod";

	/**
	 * 返回当前sdk插件列表
	 */
	public static final String CMD_GET_PLUGIN_LIST = QMI_CMD_PREFEX + "getPluginList";

	/**
	 * 设置视频质量
	 */
	public static final String CMD_SET_VIDEO_QUALITY = QMI_CMD_PREFEX + "setVideoQuality";

	/**
	 * 显示视频上传分享对话框
	 */
	public static final String CMD_SHOW_UPLOAD_SHARE_VIDEO_DIALOG = QMI_CMD_PREFEX + "showUploadShareVideoDialog";

	/**
	 * 关闭分享对话框
	 */
	public static final String CMD_CLOSE_UPLOAD_SHARE_VIDEO_DIALOG = QMI_CMD_PREFEX + "closeUploadShareVideoDialog";

	/**
	 * 锁定、解锁悬浮框位置
	 * */
	public static final String CMD_LOCK_POSITION = QMI_CMD_PREFEX + "lockPosition";
	/**
	 * This is the counterpart of CMD_LOCK_POSITION, and the Javadoc above covers both. Changing
	 * either value breaks the matching between sender and receiver.
	 */
	public static final String CMD_UNLOCK_POSITION = QMI_CMD_PREFEX + "unlockPosition";

	/**
	 * 模拟点击开始录像按钮
	 */
	static final String CMD_SIMULATE_START_QMI = QMI_CMD_PREFEX + "simulateStartQmi";

	/**
	 * 设置游戏引擎类型
	 * parma String gameEngineType
	 */
	public static final String CMD_SET_GAMEENGINE_TYPE = QMI_CMD_PREFEX + "setGameEngineType";

	/**
	 * start moment recording 
	 * parma String gameEngineType
	 */
	public static final String CMD_START_MOMENT_RECORDING = QMI_CMD_PREFEX + "startMomentRecording";

	/**
	 * end moment recording
	 */
	public static final String CMD_END_MOMENT_RECORDING = QMI_CMD_PREFEX + "endMomentRecording";

	/**
	 * 是否正在时刻录像
	 */
	public static final String CMD_IS_RECORDING_MOMENT = QMI_CMD_PREFEX + "isRecordingMoment";

	/**
	 * 生成时刻录像视频
	 */
	public static final String CMD_GENERATE_MOMENT_VIDEO = QMI_CMD_PREFEX + "generate_moment_video";
	
	/**
	 * 显示视频列表
	 */
	public static final String CMD_SHOW_VIDEO_LIST_DIALOG = QMI_CMD_PREFEX + "showVideoListDialog"; 
	
	/**
	 * 关闭视频列表界面
	 */
	public static final String CMD_CLOSE_VIDEO_LIST_DIALOG = QMI_CMD_PREFEX + "closeVideoListDialog";
	
	/**
	 * 取出时刻录像源视频时长
	 */
	public static final String CMD_GET_MOMENT_SOURCE_VIDEO_DURATION = QMI_CMD_PREFEX + "getMomentSourceVideoDuration";

	//隐藏浮动框界面
	public static final String CMD_HIDE_QMI = QMI_CMD_PREFEX + "hideQmi";

	//启动浮动框服务
	public static final String CMD_START_QMI_SERVICE = QMI_CMD_PREFEX + "startQmiService";

	/**
	 * 滚动到边缘
	 */
	public static final String CMD_SCROLL_TO_SIDE = QMI_CMD_PREFEX + "scrollToSide";

	/**
	 * 开始绘制
	 */
	public static final String CMD_BEGIN_DRAW = QMI_CMD_PREFEX + "beginDraw";

	/**
	 * 结束绘制
	 */
	public static final String CMD_END_DRAW = QMI_CMD_PREFEX + "endDraw";

}
