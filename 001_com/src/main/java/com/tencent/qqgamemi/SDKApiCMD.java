/*
 * Defines the command names exchanged between the game side and the plug-in as strings that all
 * begin with the same "qmi." prefix, so a receiver can match a command by exact string equality.
 * Because each value is a constant expression, callers compile the string into their own code:
 * code built against an older value keeps that old string until it is rebuilt.
 */
package com.tencent.qqgamemi;

/**
 * Command names as string constants, shared by the game side (SDKApiHelper sends them through
 * invokeQmiWriteCmd) and the plug-in's commanders (which implement this interface); interface fields are implicitly public static final, so each
 * one is a compile-time constant.
 */
public interface SDKApiCMD {	
	/**
	 * Every command below is built by concatenating onto this prefix, so changing it renames every
	 * command at once.
	 */
	public static String QMI_CMD_PREFEX = "qmi.";
	/**
	 * For example, this evaluates to "qmi.startQmi".
	 */
	public static String CMD_START_QMI = QMI_CMD_PREFEX + "startQmi";
	public static String CMD_STOP_QMI = QMI_CMD_PREFEX + "stopQmi";
	public static String CMD_FRONT = QMI_CMD_PREFEX + "onFront";
	public static String CMD_ON_UPDATE_VIDEO_FRAME = QMI_CMD_PREFEX + "onUpdateVideoFrame";
	public static String CMD_BEGIN_DRAW = QMI_CMD_PREFEX + "beginDraw";
	public static String CMD_END_DRAW = QMI_CMD_PREFEX + "endDraw";
	public static String CMD_SCALE = QMI_CMD_PREFEX + "onScale";
	/**
	 * The value sent is "qmi.onBackground"; only the string value travels with the command, not
	 * the field name.
	 */
	public static String CMD_BACKGROUD = QMI_CMD_PREFEX + "onBackground";
	public static String CMD_IS_SHOWED = QMI_CMD_PREFEX + "isShowed";
	public static String CMD_ON_START_RECORD = QMI_CMD_PREFEX + "onStartRecordVideo";
	public static String CMD_ON_STOP_RECORD = QMI_CMD_PREFEX + "onStopRecordVideo";
	public static String CMD_IS_RECORDING = QMI_CMD_PREFEX + "isRecording";
	public static String CMD_SET_GAMEENGINE_TYPE = QMI_CMD_PREFEX + "setGameEngineType";
	/**
	 * The show/close, start/stop and start/end commands below come in pairs that open and close
	 * the same dialog or recording.
	 */
	public static String CMD_SHOW_VIDEO_LIST_DIALOG = QMI_CMD_PREFEX + "showVideoListDialog";
	public static String CMD_CLOSE_VIDEO_LIST_DIALOG = QMI_CMD_PREFEX + "closeVideoListDialog";
	public static String CMD_GET_RECORDER_CURPOSITION = QMI_CMD_PREFEX + "getRecorderCurPosition";
	public static String CMD_SHOW_UPLOAD_SHARE_VIDEO_DIALOG = QMI_CMD_PREFEX + "showUploadShareVideoDialog";
	public static String CMD_CLOSE_UPLOAD_SHARE_VIDEO_DIALOG = QMI_CMD_PREFEX + "closeUploadShareVideoDialog";
	public static String CMD_SET_VIDEO_QUALITY = QMI_CMD_PREFEX + "setVideoQuality";
	public static String CMD_IS_JUDGEMENT_RECORDING = QMI_CMD_PREFEX + "isJudgementRecording";
	public static String CMD_IS_RECORDING_MOMENT = QMI_CMD_PREFEX + "isRecordingMoment";
	public static String CMD_START_JUDGEMENT_RECORDING = QMI_CMD_PREFEX + "startJudgementRecording";
	public static String CMD_STOP_JUDGEMENT_RECORDING = QMI_CMD_PREFEX + "stopJudgementRecording";
	public static String CMD_START_MOMENT_RECORDING = QMI_CMD_PREFEX + "startMomentRecording";
	public static String CMD_END_MOMENT_RECORDING = QMI_CMD_PREFEX + "endMomentRecording";
	public static String CMD_SET_RECORDER_POSITION = QMI_CMD_PREFEX + "setRecorderPosition";
	public static String CMD_LOCK_POSITION = QMI_CMD_PREFEX + "lockPosition";
	public static String CMD_UNLOCK_POSITION = QMI_CMD_PREFEX + "unlockPosition";
	public static String CMD_GET_CPU_GPU_INFO = QMI_CMD_PREFEX + "getCpuGpuInfo";
	/**
	 * The string ends in "Desc" although the field ends in DES; a receiver must match the string
	 * value.
	 */
	public static String CMD_SET_EXTRA_SETTING_DES = QMI_CMD_PREFEX + "setExtraSettingDesc";
	public static String CMD_CALL_METHOD = QMI_CMD_PREFEX + "callMethod";
	/**
	 * Unlike the camel-case names around it, this one uses underscores, and a receiver must use
	 * exactly "qmi.generate_moment_video".
	 */
	public static String CMD_GENERATE_MOMENT_VIDEO = QMI_CMD_PREFEX + "generate_moment_video";
	public static String CMD_GET_MOMENT_SOURCE_VIDEO_DURATION = QMI_CMD_PREFEX + "getMomentSourceVideoDuration";

	/**
	 * 返回当前sdk插件列表
	 */
	public static String CMD_GET_PLUGIN_LIST = QMI_CMD_PREFEX + "getPluginList";
	/**
	 * 模拟点击开始录像按钮
	 */
	public static String CMD_SIMULATE_START_QMI = QMI_CMD_PREFEX + "simulateStartQmi";
	//隐藏浮动框界面
	public static String CMD_HIDE_QMI = QMI_CMD_PREFEX + "hideQmi";
	//启动浮动框服务
	public static String CMD_START_QMI_SERVICE = QMI_CMD_PREFEX + "startQmiService";
	/**
	 * 滚动到边缘
	 */
	public static String CMD_SCROLL_TO_SIDE = QMI_CMD_PREFEX + "scrollToSide";
}
