/*
 * Single entry point that owns the manual, moment and judgement recording tasks and routes start,
 * stop, pause and query calls to them. The instance is built when the class loads and at once
 * subscribes an observer to "RecorderStatusNotify" events, whose what codes 1, 2 and 3 carry
 * moment, manual and judgement status. The observer forwards start results to
 * GameEngineMessageEventManager, clears QMiCommon's record mode when a recording ends, and saves
 * labels for new moment videos. init must run before the tasks exist; until then the query methods
 * return false or 0 and start calls do nothing. The task of the current mode is reached through
 * BaseRecordTask, not through these fields.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.Context;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiCommon.RecordMode;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;
import com.tencent.qqgamemi.srp.util.StringUtils;
import com.tencent.qqgamemi.srp.media.record.task.RecordTask;

import java.util.List;

public class RecorderManager {
    /**
     * Created eagerly, so the constructor and its observer registration run when the class is
     * first loaded.
     */
    private static volatile RecorderManager instance = new RecorderManager();
    
    private String TAG = "RecorderManager";
    private Context mContext;
    /**
     * Set by the first init with a non-null context; later calls return early, even with a
     * different context.
     */
    private boolean isInit = false;
    
    private MomentRecordTask mMomentRecordTask;
    private ManualRecordTask mManualRecordTask;
    private JudgementRecordTask mJudgementRecordTask;
    
    //最近一次新生成的时刻视频文件，用于过滤重复的通知
    private String curMomentNewVideoFilePath = null;
    //最近一次新生成的多段时刻视频文件，用于过滤重复的通知
    private String curMomentMultiCutNewVideoFilePath = null;
    
    public RecorderManager() {
        // Instance field initializers run before this body, so newRecorderVideoObserver is already
        // set when it is registered for what codes 1, 2 and 3.
        EventCenter.getInstance().addUIObserver(newRecorderVideoObserver, "RecorderStatusNotify", 1, 2, 3);
    }
    public static RecorderManager getInstance() {
        return instance;
    }
    
    public void init(Context pContext) {
        if (pContext == null) {
            LogUtil.e(TAG, "init fail!");
            return;
        }
        if (isInit) {
            return;
        }
        isInit = true;
        mContext = pContext;
        mManualRecordTask = new ManualRecordTask(mContext);
        mMomentRecordTask = new MomentRecordTask(mContext);
        mJudgementRecordTask = new JudgementRecordTask(mContext);
        
        // The upload manager is looked up by the uin that QMiApi reports for this context.
        VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).addTaskListListener(mUploadTaskListLisener);
    }
    
    //------------moment record ----------------//
    public boolean isMomentRecording() {
        // False before init, because the task field is still null.
        return mMomentRecordTask == null ? false : mMomentRecordTask.isRecording();
    }
    
    public void startMomentRecord() {
        if (mMomentRecordTask != null) {
            mMomentRecordTask.startRecord();
        }
    }
    
    /**
     * Returns true only when a moment recording was running, so that stopAllRecord can stop
     * another mode's recording otherwise.
     */
    public boolean stopMomentRecord(int stopReason) {
        boolean result = false;
        if (mMomentRecordTask != null) {
            result = mMomentRecordTask.isRecording();
            mMomentRecordTask.stopRecord(stopReason);
        }
        return result;
    }
    
    public void generateMomentVideo(String gameinfo, String caller) {
        if (mMomentRecordTask != null) {
            mMomentRecordTask.generateMomentVideo(gameinfo, caller);
        }
    }
    
    /**
     * 0 before init.
     */
    public long getMomentSourceVideoDuration() {
        return mMomentRecordTask == null ? 0 : mMomentRecordTask.getCurSourceVideoDuration();
    }
    

    public boolean isManualRecording() {
        return mManualRecordTask == null ? false : mManualRecordTask.isRecording();
    }
    
    public void startManualRecord() {
        if (mManualRecordTask != null) {
            mManualRecordTask.startRecord();
        }
    }
    
    /**
     * Pause here and resume below reach the task only while it is recording; otherwise they do
     * nothing.
     */
    public void pauseManualRecord() {
        if (isManualRecording()) {
            mManualRecordTask.pauseRecord();
        }
    }
    
    public void resumeManulRecord() {
        if (isManualRecording()) {
            mManualRecordTask.resumeRecord();
        }
    }
    
    /**
     * The task decides which reasons count as a force stop. Those are passed on and return true
     * even when nothing is recording; any other reason returns false when no manual recording is
     * running. The task field is used without a null check, so init must have run.
     */
    public boolean stopManualRecord(int stopReason) {
        boolean isFS = mManualRecordTask.isForceStopType(stopReason);
        if (isFS) {
            LogUtil.i(TAG, "stopManualRecord is isForceStop.");
        }
        if (!isManualRecording() && !isFS) {
            LogUtil.i(TAG, "stopManualRecord not recording.");
            return false;
        }
        
        mManualRecordTask.stopRecord(stopReason);
        return true;
    }
    
    
    //------------Judgement record ----------------//
    public boolean isJudgementRecording() {
        return mJudgementRecordTask == null ? false : mJudgementRecordTask.isRecording();
    }
    
    public void startJudgementRecord() {
        if (mJudgementRecordTask != null) {
            mJudgementRecordTask.startRecord();
        }
    }
    
    public void stopJudgementRecord(int stopReason) {
        if (isJudgementRecording()) {
            mJudgementRecordTask.stopRecord(stopReason);
        }
    }

    
    /**
     * Checks run in priority order, so a running moment recording wins. Manual is also reported
     * while the manual dialog is showing, even before any recording starts.
     */
    public RecordMode getRecordingMode() {
        if (isMomentRecording()) {
            return RecordMode.Moment;
        }else if(isManualRecording() || SrpUIController.getInstance().isManualDialogShowing()){
            return RecordMode.Manual;
        }else if(isJudgementRecording()){
            return RecordMode.Judgement;
        }
        return RecordMode.NULL;
    }
    
    /**
     * Like stopManualRecord, this needs init to have created the manual task.
     */
    public void showexceptionwarning() {
        mManualRecordTask.showRecordExceptionWarning();
    }
    
    /**
     * The moment stop runs only if no manual recording was stopped. The fallback runs only if
     * neither stopped a recording, e.g. for a judgement recording.
     */
    public void stopAllRecord(int stopReason) {
        // The single & evaluates both sides, so stopManualRecord always runs and can forward a
        // force-stop reason even with no active manual recording. stop is true only if a manual
        // recording was active and the stop went through.
        boolean stop = isManualRecording() & stopManualRecord(stopReason);
        if (!stop && !stopMomentRecord(stopReason)) {
            //手动与时刻录制都未停止时，停止当前运行模式的record Task
            RecordTask recordTask = getRecordTask();
            if (recordTask != null && recordTask.isRecording()) {
                recordTask.stopRecrod();
            }
        }
    }
    
    public void stopAllRecordNotWithSystemRecord(int stopReason) {
        // Stops everything only below Lollipop, where isLOLLIPOPAboveVersion is false; on newer
        // systems the call does nothing.
        if (!QMiCommon.Application.isLOLLIPOPAboveVersion()) {
            stopAllRecord(stopReason);
        }
    }
    
    public void stopRecordExculdeSystemAgentManualRecord(int stopReason) {
        // Same check and effect as stopAllRecordNotWithSystemRecord.
        if (!QMiCommon.Application.isLOLLIPOPAboveVersion()) {
            stopAllRecord(stopReason);
        }
    }
    
    /**
     * 获取当前运行模式record Task
     */
    public RecordTask getRecordTask() {
        return BaseRecordTask.getInstance().getRecordTask();
    }
    
    /**
     * 当前运行模式record Task释放资源
     */
    public void cleanRecordTask() {
        BaseRecordTask.getInstance().cleanRecordTask();
    }
    
    /**
     * 通过mode模式，判断当前模式是否在运行，如果在运行，则释放当前模式的record Task
     * @param mode
     */
    public void releaseTask(RecordMode mode) {
        // Only the running mode's task is cleaned, and the mode is then reset to null; any other
        // mode leaves both untouched.
        if (QMiCommon.curRecordMode == mode) {
            getInstance().cleanRecordTask();
    
            QMiCommon.setRecordModeNull();
        }
    }
    
    public void unRegisterObserver() {
        if (newRecorderVideoObserver != null) {
            EventCenter.getInstance().removeObserver(newRecorderVideoObserver);    
        }
    }

    /**
     * Handles status events: what 1 is moment, 2 is manual and 3 is judgement. params is an
     * Object[] whose first item is the command and whose second item is its payload.
     */
    private Observer newRecorderVideoObserver = new Observer(){
        
        @Override
        public void onNotify(Event pEvent) {
            if(pEvent==null){
                return;
            }
            Object[] args = (Object[])pEvent.params;
         
            int cmd = -1;
            switch(pEvent.what){
               //时刻录制    
                case 1:                    
                     // -1 is used when no command can be read, and it matches no case.
                     cmd = PluginCMDParser.parser(args, 0, -1);

                    switch(cmd){                   
                        // Commands 6 and 2 only end the moment mode.
                        case 6:                                                         
                          QMiCommon.setRecordModeNull(RecordMode.Moment);
                          break;

                        case 5:                     
                            String tempPath = (String) PluginCMDParser.parser(args, 1);
                            
                            // A repeat notice for the same file returns here, skipping both the
                            // label and the mode reset, because the first notice already did them.
                            if (curMomentNewVideoFilePath != null && tempPath != null) {
                                if (curMomentNewVideoFilePath.equals(tempPath)) {
                                    return;
                                }
                            }
                            
                            curMomentNewVideoFilePath = tempPath;
                            // A null path still ends the moment mode but adds no label.
                            if(curMomentNewVideoFilePath!=null){
                                VideoMapListCache.addNewVideoLabel(curMomentNewVideoFilePath);
                                //及时保存到SP
                                VideoMapListCache.saveNewVideoLabelToSP();
                            }                                                            
                            QMiCommon.setRecordModeNull(RecordMode.Moment);
                        break;

                        case 7:
                            String[] tempPaths = (String[]) PluginCMDParser.parser(args, 1);
                            // Joined into one string so a whole multi-part result can be compared
                            // with the previous one, as with single files above.
                            String curLongPath = StringUtils.transStringArrayToStr(tempPaths);
                            if (curMomentMultiCutNewVideoFilePath != null && curLongPath != null) {
                                if (curMomentMultiCutNewVideoFilePath.equals(curLongPath)) {
                                    return;
                                }
                            }
                            
                            curMomentMultiCutNewVideoFilePath = curLongPath;
                            if(tempPaths != null){
                                VideoMapListCache.addNewVideoLabel(tempPaths);
                                //及时保存到SP
                                VideoMapListCache.saveNewVideoLabelToSP();
                            }                                                            
                            QMiCommon.setRecordModeNull(RecordMode.Moment);
                        break;

                        
                        case 2:                      
                            QMiCommon.setRecordModeNull(RecordMode.Moment);
                        break;
                        /**
                         * 启动时刻录屏，收到确认
                         */
                        case 3:
                            // 0 is passed for a started recording, while command 4 passes an error
                            // code.
                            GameEngineMessageEventManager.getInstance().onStartMomentRecordingStatus(0);
                            //UI 触发录制通知, 掉SDK的回调接口
                            
                            break;
                        /**
                         * 时刻录制启动失败
                         */
                        case 4:
                            // -1001 is reported when the notice carries no error code.
                            int err = PluginCMDParser.parser(args, 1, -1001);
                            GameEngineMessageEventManager.getInstance().onStartMomentRecordingStatus(err);
                            //UI 触发结束失败通知, 掉SDK的回调接口                        
                            break;
                     }
                    break;
                    
                //手动录制
                case 2:
                    cmd = PluginCMDParser.parser(args, 0, -1);

                    switch(cmd){
                        case 8:
                            //准备开始录制录屏状态的通知
                            GameEngineMessageEventManager.getInstance().onPrepareManualRecording(0);
                            break;
                            
                        case 3:
                            //触发录制通知, 掉SDK
                            GameEngineMessageEventManager.getInstance().onStartManualRecordingStatus(0);

                            break;
                            
                        case 4:
                            //录制失败回调                    
                            int err = PluginCMDParser.parser(args, 1, -1001);
                            GameEngineMessageEventManager.getInstance().onStartManualRecordingStatus(err); 
                            break;
                            
                        default:
                            break;
                     }
                    break;
                    
                //Judgement 录制
                case 3:
                    // Judgement events use the same end, start and failure commands (2, 3 and 4)
                    // as moment events.
                    cmd = PluginCMDParser.parser(args, 0, -1);
                    switch (cmd) {
                        case 2:
                            QMiCommon.setRecordModeNull(RecordMode.Judgement);
                            break;
                            
                        case 3:
                            GameEngineMessageEventManager.getInstance().onStartJudgementRecordingStatus(0); 
                            break;
                            
                        case 4:
                            int err = PluginCMDParser.parser(args, 1, -1001);
                            GameEngineMessageEventManager.getInstance().onStartJudgementRecordingStatus(err);
                        break;


                    }                   

                    
                default:
                    break;                
            }
        }

    };
    
    /**
     * Any upload success, with or without video details, turns on the red dot in RecordSettings;
     * list changes, failures and progress are ignored.
     */
    private VideoUploadManager.VideoTaskListListener mUploadTaskListLisener = new VideoUploadManager.VideoTaskListListener() {
        
        @Override
        public void onTaskSuccess(UploadTask task) {
            RecordSettings.getInstance().setOpenRedDot(true);
        }
        
        @Override
        public void onTaskSuccess(UploadTask task, VideoInfo videoInfo) {
            RecordSettings.getInstance().setOpenRedDot(true);
        }
        
        @Override
        public void onTaskListChange(List<UploadTask> taskList) {}
        
        @Override
        public void onTaskFailed(UploadTask task) {}
        
        @Override
        public void onTastListProgressChange(float totalSise, float currentSize) {}
        
        @Override
        public String getTaskFileFilter() {
            // Supplies the manual video path as this listener's task file filter.
            return PathUtil.getManualVideoPath();
        }
    };

}
