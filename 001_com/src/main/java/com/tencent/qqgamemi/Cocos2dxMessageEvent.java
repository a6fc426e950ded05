/*
 * Receives callbacks from a Cocos2d-x game engine binding and turns them into app events.
 * Recording start and stop requests and the engine-type query go to Cocos2dxGameJoyAssistant.
 * Recording results and UI notifications are logged and broadcast through the EventRouter
 * singleton under EventID constants. Start callbacks convert the raw engine error code to a status
 * with GameEngineMessageEventHelper before broadcasting. On success (status 0), the moment and
 * judgement callbacks also release the matching RecordTask in RecorderManager. The class keeps no
 * state beyond its log tag.
 */
package com.tencent.qqgamemi;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.event.EventID;
import com.tencent.qqgamemi.event.EventRouter;
import com.tencent.qqgamemi.srp.agent.RecorderManager;

public class Cocos2dxMessageEvent implements
        GameEngineMessageEvent, GameEngineMessageEvent.StartRecordEventWithWidthHeight{

    private static final String TAG = "Cocos2dxMessageEventPlugin";


	/*
	 * 开始录像，指定录像的宽度、高度和间隔
	 */
    @Override
    public void startRecord(int videoWidth,int videoHeight,float videoFPS) {	       
    	LogUtil.i(TAG, "startRecord called, " + videoWidth + ", " + videoHeight + ", " + videoFPS);
    	// Width, height and frame rate are passed unchanged to the engine-side assistant.
    	Cocos2dxGameJoyAssistant.StartRecord(videoWidth, videoHeight, videoFPS);	        
    }

	/*
	 * 结束录像
	 */
    @Override
    public void stopRecord() {
    	LogUtil.i(TAG, "stopRecord called.");

        Cocos2dxGameJoyAssistant.StopRecord();
    }

	/*
	 * 获取游戏引擎类型信息
	 */
    @Override
    public void getGameEngineType() {	
    	LogUtil.i(TAG, "getGameEngineType called.");

    	// Both Exception and Error are caught and dropped, so a missing or failing engine query
    	// never reaches the caller; the method is void, so the type is not returned here.
    	try {
			Cocos2dxGameJoyAssistant.queryGameEngineType();		
		} catch (Exception e) {
		} catch (Error e) {
			
		}
    }

    /*
     * 通知录像已经结束，参数为录像时长
     */
    @Override
    public void stopMomentRecording(long recordDurationMS) {
        LogUtil.i(TAG,"stopMomentRecording:"+recordDurationMS);
        // The duration in milliseconds is the payload that listeners of the stop-recording result
        // receive.
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_STOPRECORDING_RESULT, recordDurationMS);
    }

    // 动态录像的开启回调
    @Override
    public void onStartMomentRecordingStatus(int error) {

        //在此处进行错误处理
        int status = GameEngineMessageEventHelper.changeErrorToStatus(error);
        // Only status 0 releases the moment RecordTask; any other status leaves it held, and the
        // status is broadcast either way.
        if (status==0)
        {
            //成功后，释放RecordTask
            RecorderManager.getInstance().releaseTask(QMiCommon.RecordMode.Moment);
        }

		LogUtil.i(TAG,"onStartMomentRecordingStatus:" + error + "," + status);
		
        // 通知客户端
		EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_STARTRECORDING_RESULT, status);
    }

	// 手动录像的开启回调
    @Override
    public void onStartManualRecordingStatus(int error) {
		//此处进行错误处理
		int status = GameEngineMessageEventHelper.changeErrorToStatus(error);

		LogUtil.i(TAG,"onStartManualRecordingStatus:" + error + "," + status);
		
        //通知客户端
		EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, status);
    }
    
	@Override
	public void onPrepareManualRecording(int LiveOptions) {
		LogUtil.i(TAG,"onStartManualRecordingStatus:" + LiveOptions);
		
		
		// The broadcast reuses the manual-recording start event with a fixed status of 1, whatever
		// LiveOptions holds.
		EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_MANUAL_RECORDING_RESULT, 1);
	}

    // 模拟判定-开启回调
    @Override
    public void onStartJudgementRecordingStatus(int error) {
        // Goes through the private wrapper, which returns the same value as the helper used
        // directly by the other start callbacks; status 0 releases the judgement task.
        int status = changeErrorToStatus(error);
        if (status==0)
        {
            //成功后，释放recordTask
            RecorderManager.getInstance().releaseTask(QMiCommon.RecordMode.Judgement);
        }
        LogUtil.i(TAG,"onStartJudgementRecordingStatus:" + error + "," + status);

        //  通知客户端
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_START_JUDGEMENT_RECORDING_RESULT, status);
    }

    // 模拟判定-关闭回调
    @Override
    public void closedJudgementRecording(String json) {
        LogUtil.i(TAG, "closedJudgementRecording:" + json);
        // 通知客户端
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SDK_CLOSED_JUDGEMENT_NOTIFICATION, json);
    }

    // 模拟判定-异常停止
    @Override
    public void forceStopJudgementRecording() {
        LogUtil.i(TAG, "forceStopJudgementRecording");
        // 通知客户端
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SDK_FORCESTOP_JUDGEMENT_NOTIFICATION);
    }

    private int changeErrorToStatus(int error) {
        return GameEngineMessageEventHelper.changeErrorToStatus(error);
    }

    // 显示视频播放器的回调
    @Override
    public void onShowVideoPlayer(boolean isPgc) {
        // isPgc is only logged; the broadcast event carries no payload.
        LogUtil.i(TAG, "onShowVideoPlayer:" + isPgc);
        // 通知客户端
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_SHOW_VIDEO_PLAYER_NOTIFICATION);
    }

    /*
     * 视频分享通知
     */
    @Override
    public void onVideoShareNotify(int index)
    {
        // The index is logged but not included in the broadcast.
        LogUtil.i(TAG,"onVideoShareNotify:" + index);
        EventRouter.getInstance().broadcastEvent(EventID.GAMEJOY_VIDEO_SHARE_NOTIFICATION);
    }
}
