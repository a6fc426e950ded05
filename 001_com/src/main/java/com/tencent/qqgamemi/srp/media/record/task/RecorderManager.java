/*
 * Fronts the manual and moment recording tasks and listens for recorder status events. A single
 * instance is built when the class loads, and its constructor subscribes an observer to
 * "RecorderStatusNotify" events 1, 2 and 3. The observer forwards start results to
 * GameEngineMessageEventManager, records new video labels and clears RecordMode. init(Context)
 * must run once before the tasks exist; until then the queries return false, 0 or NULL and the
 * per-task start and stop calls do nothing. Moment recording wins over manual when picking the
 * active mode, and successful manual uploads turn on a red-dot setting.
 */
package com.tencent.qqgamemi.srp.media.record.task;

import android.content.Context;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderFilterType;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderListener;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.broadcast.GameEngineMessageEventManager;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;
import com.tencent.qqgamemi.srp.util.StringUtils;

/**
 * 录屏任务管理
 *
 */
public class RecorderManager {
    /**
     * Created eagerly, so the observer is registered as soon as the class loads, before init runs.
     */
    private static volatile RecorderManager instance = new RecorderManager();
    
    private Context mContext;
    private ManualRecordTask mManualRecordTask;
    private MomentRecordTask mMomentRecordTask;
    private String curMomentNewVideoFilePath;
    /**
     * Both hold the last reported moment paths, so a repeated completion event for the same file
     * or file list is ignored.
     */
    private String curMomentMultiCutNewVideoFilePath;  //多段视频新视频路径拼接串
    /**
     * Guards init, so a second call keeps the first context and tasks and does not register the
     * upload listener again.
     */
    private boolean isInit = false;
    private String TAG = "RecorderManager";
    
    public RecorderManager(){
    	EventCenter.getInstance().addUIObserver(newRecorderVideoObserver,
                "RecorderStatusNotify", 
                1, 
                2, 
                3);
    }
    
    public static RecorderManager getInstance(){
        return instance;
    }
    
    /**
     * A null context is rejected without setting isInit, so a later call with a real context still
     * initialises.
     */
    public void init(Context context){
    	if(context == null){
    		LogUtil.e(TAG, "init fail!");
    		return;
    	}
    	
    	if(isInit){
    		return;
    	}
    	
    	isInit = true;
    	mContext = context;
    	mManualRecordTask = new ManualRecordTask(mContext);
    	mMomentRecordTask = new MomentRecordTask(mContext);
    	UploaderManager.getInstance().registerListener(mUploadTaskListLisener, UploaderFilterType.MANUAL);
    }
      
    public boolean isMomentRecording() {
    	if(mMomentRecordTask == null){
    		return false;
    	}
        return mMomentRecordTask.isRecording();
    }
    
    public void startMomentRecord() {
    	if (mMomentRecordTask != null) {
			mMomentRecordTask.startRecord();
		}
    }

    /**
     * Returns true whenever the moment task exists, whether or not it was recording.
     */
    public boolean stopMomentRecord(int flag) {
    	if (mMomentRecordTask != null) {
    		mMomentRecordTask.stopRecord(flag);
    		return true;
    	}
    	return false;
    }
    
    public void generateMomentVideo(String filePath,String cutVideoFilePath){
    	if (mMomentRecordTask != null) {
			mMomentRecordTask.generateMomentVideo(filePath, cutVideoFilePath);
		}
    }
    
    public long getMomentSourceVideoDuration(){
    	if (mMomentRecordTask == null) {
			return 0;
		}
    	return mMomentRecordTask.getCurSourceVideoDuration();
    }
    
    public boolean isManualRecording() {
    	if(mManualRecordTask == null){
    		return false;
    	}
        return mManualRecordTask.isRecording();
    }
    
    public void startManualRecord() {
        if(mManualRecordTask != null){
        	mManualRecordTask.startRecord();
        }
    }
    
    /**
     * isManualRecording also covers a null task, so pause and resume do nothing before init.
     */
    public void pauseManualRecord(){
    	if(isManualRecording()){
    		mManualRecordTask.pauseRecord();
    	}
    }
    
    public void resumeManulRecord(){
    	if(isManualRecording()){
    		mManualRecordTask.resumeRecord();
    	}
    }
    
    /**
     * A force-stop type from the task lets the stop go through even when the manual task is not
     * recording. Otherwise a non-recording task is left alone and false is returned.
     */
    public boolean stopManualRecord(int mode) {
    	boolean isForceStop = false;
    	//判断是否满足强停条件，如果满足，结束录制
    	if(mManualRecordTask!=null && mManualRecordTask.isForceStopType(mode)){
    		LogUtil.i(TAG, "stopManualRecord is isForceStop.");
    		isForceStop = true;
    	}
    	
        if (isManualRecording()
        		|| isForceStop) {
        	mManualRecordTask.stopRecord(mode);
        	return true;
        }else{
        	LogUtil.i(TAG, "stopManualRecord not recording.");
        	return false;
        }
    }
    
    /**
     * Moment is checked first, so it wins if both tasks record. An open manual dialog also counts
     * as Manual, even before recording starts.
     */
    public RecordMode getRecordingMode() {
    	if (isMomentRecording()) {
			return RecordMode.Moment;
		}else if(isManualRecording() 
				|| SrpUIController.getInstance().isManualDialogShowing()){
			return RecordMode.Manual;
		}
    	
    	return RecordMode.NULL;
    }
    
    /**
     * Needs init first, because it calls the manual task without a null check.
     */
    public void showexceptionwarning(){
    	mManualRecordTask.showRecordExceptionWarning();
    }
    
    public void stopAllRecord(int flag){
    	// The single & evaluates both sides, so stopManualRecord always runs here and may
    	// force-stop an idle manual task, yet the early return happens only when manual was
    	// recording. stopMomentRecord returns true whenever the moment task exists, so the
    	// RecordTask fallback below is reached only before init.
    	if (isManualRecording() & stopManualRecord(flag)) {
			return;
		}else if (stopMomentRecord(flag)) {
			return;
		}
    	RecordTask recordTask = getRecordTask();
    	if (recordTask != null && recordTask.isRecording()) {
			recordTask.stopRecrod();
		}
    }
	
	/**
	 * Both methods delegate to the shared BaseRecordTask, not to the manual or moment task fields.
	 */
	public RecordTask getRecordTask() {
        return BaseRecordTask.getInstance().getRecordTask();
    }

    public void cleanRecordTask() {
        BaseRecordTask.getInstance().cleanRecordTask();
    }
    
    /**
     * Clears only when the given mode is the current one, so a release from another mode leaves
     * the active task in place.
     */
    public void releaseTask(RecordMode recordMode) {
        if (RecordMode.curMode == recordMode) {
            getInstance().cleanRecordTask();
            RecordMode.setNull();
        }
    }
    
    public void unRegisterObserver(){
        if(newRecorderVideoObserver != null){
        	EventCenter.getInstance().removeObserver(newRecorderVideoObserver);
        }
    }
    
    /**
     * Each event's params are read as an Object[]. Events with what 1, 2 and 3 drive the moment,
     * manual and judgement callbacks, and the value parsed from position 0 picks the case.
     */
    private Observer newRecorderVideoObserver = new Observer() {
        @Override
        public void onNotify(Event event) {
            if(event == null){
                return;
            }
          
            Object[] params = (Object[]) event.params;
            switch(event.what){
	        	case 1:{
	        			// Result 3 reports status 0, result 4 forwards the code parsed from
	        			// position 1, and results 2 and 6 only clear the moment mode.
	        			int result = PluginCMDParser.parser(params,0,-1);
	        			switch(result){
		        			case 3:{
		            			GameEngineMessageEventManager.getInstance().onStartMomentRecordingStatus(0);
		            		}
		        			break;
		        			case 4:{
		        				int resultErr = PluginCMDParser.parser(params,1,-1001);
		        				GameEngineMessageEventManager.getInstance().onStartMomentRecordingStatus(resultErr);
		        			}
		        			break;
		        			case 2:
		        			case 6:{
		        				RecordMode.setNull(RecordMode.Moment);
		        			}
		        			break;
		        			case 5:{
		        				// A path equal to the last one returns early and skips both the
		        				// label save and the mode reset. A null path still clears the
		        				// mode.
		        				String oneFile = (String)PluginCMDParser.parser(params, 1);
		        				if(curMomentNewVideoFilePath != null && oneFile != null
		        						&& curMomentNewVideoFilePath.equals(oneFile)){
		        					return;
		        				}
		        				curMomentNewVideoFilePath = oneFile;
		        				if(oneFile != null){
		        					VideoMapListCache.addNewVideoLabel(oneFile);
		        					VideoMapListCache.saveNewVideoLabelToSP();
		        				}
		        				RecordMode.setNull(RecordMode.Moment);
		        			}
		        			break;
		        			case 7:{
		        				// The file list is joined into one string only to compare it with
		        				// the previous list, as the single-path case compares paths.
		        				String[] multiFiles = (String[])PluginCMDParser.parser(params, 1);
		        				String files = StringUtils.transStringArrayToStr(multiFiles);
		        				if(curMomentMultiCutNewVideoFilePath != null && files != null
		        						&& curMomentMultiCutNewVideoFilePath.equals(files)){
		        					return;
		        				}
		        				curMomentMultiCutNewVideoFilePath = files;
		        				if(multiFiles != null){
		        					VideoMapListCache.addNewVideoLabel(multiFiles);
		        					VideoMapListCache.saveNewVideoLabelToSP();
		        				}
		        				RecordMode.setNull(RecordMode.Moment);
		        			}
		        			break;
		        			
	        			}
	        			break;
	        	}
            	case 2:{
	            		int result = PluginCMDParser.parser(params,0,-1);
	        			switch(result){
		        			case 3:{
		            			GameEngineMessageEventManager.getInstance().onStartManualRecordingStatus(0);
		            		}
		        			break;
		        			case 4:{
		        				int resultErr = PluginCMDParser.parser(params,1,-1001);
		        				GameEngineMessageEventManager.getInstance().onStartManualRecordingStatus(resultErr);
		        			}
		        			break;
		        			// Manual events also handle result 8 by reporting a prepare with value
		        			// 0. Manual events never clear RecordMode here.
		        			case 8:{
		        				GameEngineMessageEventManager.getInstance().onPrepareManualRecording(0);
		        			}
		        			break;
		        			
	        			}
	        			break;
        		}
            	case 3:{
    	        	int result = PluginCMDParser.parser(params,0,-1);
    	        	switch(result){
    	        	 	case 3:{
    	        	 		GameEngineMessageEventManager.getInstance().onStartJudgementRecordingStatus(0);
    	        	 	}
    	        	 	break;
    	        	 	case 4:{
    	        	 		int resultErr = PluginCMDParser.parser(params,1,-1001);
    	        	 		GameEngineMessageEventManager.getInstance().onStartJudgementRecordingStatus(resultErr);
    	        	 	}
    	        	 	break;
	        			// Judgement events clear only the Judgement mode, and only on result 2.
	        			case 2:{
	        				RecordMode.setNull(RecordMode.Judgement);
	        			}
	        			break;
    	        	}
    	        	break;
            	}
            }
        }
    };
    
    /**
     * Registered in init for MANUAL uploads. Only a SUCCESS state has an effect; the progress and
     * error callbacks do nothing.
     */
    private VideoUploaderListener mUploadTaskListLisener = new VideoUploaderListener() {
        
        @Override
        public void onStateChanged(final VideoUploaderTask task, UploadState status) {
            if (status == UploadState.SUCCESS) {
                RecordSettings.getInstance().setOpenRedDot(true);
            }
        }
    
        @Override
        public void onProgressChanged(VideoUploaderTask task,long uploadedBytes, long totalBytes,int progress) {
                
        }
        
        @Override
        public void onProgressMultiChanged(long uploadedBytes, long totalBytes,int progress) {
        }
    
        @Override
        public void onError(VideoUploaderTask task) {
            
        }
    };
}
