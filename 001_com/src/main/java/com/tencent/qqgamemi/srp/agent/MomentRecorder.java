/*
 * Runs screen recording in the Moment mode and turns the recorded source video into highlight
 * clips cut at stored time stamps. startRecord hands RecordManager a preparer whose storage check
 * also resets the per-recording flags, then starts recording with recordCallback as the listener.
 * stopRecord moves the stop to the main thread, where setStopType decides whether the source file
 * is deleted once recording finishes. A generate request either cuts at once, if recording has
 * already succeeded, or sets generateRequested so onRecordSuccess starts the cut later. Cut
 * results come back through the generate callbacks, which register, store, thumbnail and share
 * each clip and send RecordManager events.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.Context;

import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiCommon.RecordMode;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.data.LocalVideoManager;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.model.VideoQuality;
import com.tencent.qqgamemi.srp.model.VideoRecordStore;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.util.FileSizeUtil;
import com.tencent.qqgamemi.srp.util.SrpUtil;
import com.tencent.qqgamemi.srp.util.ThumbnailUtil;
import com.tencent.qqgamemi.srp.util.VideoShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MomentRecorder {
	
	private Context context;
	
	private String logTag = "MomentRecordTask";
	
	/**
	 * Set by the first onRecordSuccess so any repeated success callback is ignored;
	 * generateMomentVideo reads it to choose between cutting now and deferring.
	 */
	private volatile boolean recordSuccess = false;
	/**
	 * Null until onRecordSuccess supplies the path, and cleared again by resetAndCheckStorage
	 * before each recording.
	 */
	private volatile String sourceVideoPath = null;
	
	/**
	 * Wall-clock time at which the latest cut began, used only by logCutDuration to log how long
	 * generation took.
	 */
	private volatile long cutStartTime = 0;
	/**
	 * Decided by setStopType; when true, onRecordSuccess deletes the new source file instead of
	 * reporting or cutting it.
	 */
	private volatile boolean deleteSourceOnSuccess = false;
	/**
	 * Once true, generateMomentVideoAfter sends the failure event 6 instead of cutting a file that
	 * no longer exists.
	 */
	private volatile boolean sourceDeleted = false;
	/**
	 * -1 means not stopped yet; only the value 0 makes reportSourceDuration send the duration to
	 * the game engine.
	 */
	private volatile int stopType = -1;
	/**
	 * When false, both generateMomentVideo and generateMomentVideoAfter return before doing
	 * anything.
	 */
	private boolean active = true;
	
	public MomentRecorder(Context c) {
		this.context = c;
	}
	
	/**
	 * Listener passed to RecordManager.startRecord; each callback forwards its outcome as an event
	 * whose first argument is 1 and whose second names the kind (3 start, 4 fail, 2 error, 5 clip,
	 * 6 generate fail, 7 clip list).
	 */
	RecordTask.RecordListener recordCallback = new RecordTask.RecordListener() {
		
    	@Override
    	public void onRecordStart(int errorCode) {
    		RecordManager.getInstance().sendEvent(
    				1, 3,
    				errorCode);
    		ReportManager.getInstance().report("video_recording", "start_recording", String.valueOf(errorCode));
			// Clearing generating here is what allows a new generateMomentVideo call after each
			// recording start.
			generating = false;
    	}
    	
    	@Override
    	public void onRecordFail(int errorType, int errorCode) {
    		RecordManager.getInstance().sendEvent(
    				1, 4,
    				errorType);
    		ReportManager.getInstance().report("video_recording", "fail_recording", 104, errorCode);
    	}
    	
    	@Override
    	public void onLowStorage(int freeSpace){
    		LogUtil.i(logTag, "onLowStorageSpace:"+freeSpace);
    		SrpUiManager.getInstance().showSpaceLackToast(context);
    	}

    	@Override
    	public void onStorageNotEnough(int freeSpace){
    		LogUtil.i(logTag, "onStorageSpaceNotEnough : "+freeSpace);
    		ReportManager.getInstance().report("video_recording", "fail_recording", 103);
    		// Only a free-space value of exactly 50 shows the toast and stops with type 2, which
    		// setStopType turns into deleting the source on success.
    		if(freeSpace == 50) {
				SrpUiManager.getInstance().showToastMessage(context.getResources().getString(R.string.game_video_list_moment_video_title)+context.getString(R.string.toast_space_lack));
    			stopRecord(2);
    		}
    	}
    	
    	@Override
    	public void onAuthRecording(){
    		ReportManager.getInstance().report("video_recording", "auth_recording");
    	}
    	
    	@Override
    	public void onRecordSuccess(String videoPath, int resolutionLevel, int videoBitrate) {
    		// Guards against a second success callback for the same recording.
    		if(recordSuccess == true)
    		{
    			return;
    		}
    		recordSuccess = true;
        	sourceVideoPath = videoPath;
        	
        	LogUtil.i(logTag, "onRecordSuccess:"+sourceVideoPath);
        	
        	// Called after sourceVideoPath is assigned because reportSourceDuration measures that
        	// file when stopType is 0.
        	reportSourceDuration();
        	
        	// Stop types 1, 2, 3 and 5 normally set this flag, so those stops throw the recording
        	// away and sourceDeleted blocks any later cut.
        	if(deleteSourceOnSuccess)
        	{
        		boolean deleted = VideoShareHelper.deleteFile(sourceVideoPath);
        		LogUtil.i(logTag, "delete:"+sourceVideoPath+"<<<"+deleted + 
        				",curStopType:" + stopType);
        		sourceDeleted = true;
        	}
        	else
        	{
        		File f = new File(sourceVideoPath);
            	if (f.exists()) {
            		long len = VideoManager.getInstance().getVideoDurationMillis(sourceVideoPath);
            		// Milliseconds to whole seconds by integer division, e.g. 12345 ms reports 12.
            		long duration = len / 1000;
            		LogUtil.i(logTag, "duration :"+ duration);
					ReportManager.getInstance().report("video_recording", "recording_success", videoBitrate, VideoQuality.toResolutionString(resolutionLevel), duration);
            	}
            	
            	// A generate request that arrived before recording finished is carried out now.
            	if(generateRequested == true)
            	{
            		LogUtil.i(logTag, "onRecordSuccess:generateMomentVideoAfter");
            		generateMomentVideoAfter();
            	}
        	}
    	}
    	
    	@Override
    	public void onGenerateSuccess(final String videoPath) {
    		
    		logCutDuration(videoPath);
    		
    		// After a successful cut the source file is no longer needed, so it is removed.
    		if(sourceVideoPath != null){
    			VideoShareHelper.deleteFile(sourceVideoPath);
    		}
    		
    		// Registration, storage of the title captured in cutVideoByTimestamps, thumbnail,
    		// share and the event 5 all run on the main thread.
    		QMiCommon.runOnMainThread(new Runnable(){
    			@Override
    			public void run(){
    				LocalVideoManager.getInstance(QMiCommon.getPluginContext()).addVideo(videoPath);			    	
    				VideoRecordStore.putInfo(videoPath, videoTitle, storedDescription, true);
    				
    				ThumbnailUtil.createThumbnail(videoPath, null);
    				VideoShareHelper.shareVideo(context, videoPath);
    				RecordManager.getInstance().sendEvent(1, 5, videoPath, videoTitle);
    			}
    		});
    		
		}

    	@Override
    	public void onGenerateListSuccess(final String[] validFiles) {
    		QMiCommon.runOnMainThread(new Runnable(){
    			@Override
    			public void run(){
    				if(sourceVideoPath != null){
    	    			VideoShareHelper.deleteFile(sourceVideoPath);
    	    		}
    				 // Copied into an ArrayList because the fixed-size list from Arrays.asList
    				 // rejects removeAll when an element would actually be removed.
    				 List<String> validFileNames =  new ArrayList<String>(Arrays.asList(validFiles));
    	             List<String> unValidFileNames = new ArrayList<String>() ;
    	            
    	             List<QMiCommon.TimeRange> videoPriorities = QMiCommon.TimeRangeHolder.getTopTimeRanges();
    	            
    	             List<QMiCommon.TimeRange> unValidVideoPriorities = new ArrayList<QMiCommon.TimeRange>();
    	             int videoPriorityCount = videoPriorities.size();
    	             int validFileCount = validFileNames.size();
    	             // File i is paired with time range i; files past the end of the range list
    	             // take the shared videoTitle, e.g. with 3 files and 2 ranges the third file
    	             // uses videoTitle.
    	             for(int i = 0 ;i < validFileCount; i++){
    	            	 	String videoFile = validFileNames.get(i);
    	            		String videoTitle_item = null;
    	                 	QMiCommon.TimeRange timeRange = null;
    	                
    	                 	if(i < videoPriorityCount){
    	                 		timeRange = videoPriorities.get(i);
    	                 		videoTitle_item = timeRange.title;
    	                 	}
    	                 	else{
    	                 		videoTitle_item = videoTitle;
    	                 	}
    	                    //check validFile
        	            if(new File(videoFile).exists()){
        	            	logCutDuration(videoFile);
        	            	
        	            	LocalVideoManager.getInstance(QMiCommon.getPluginContext()).addVideo(videoFile);
        	            	
		    				LogUtil.i(logTag, "videoTitle:"+videoTitle_item);
		    				VideoRecordStore.putInfo(videoFile, videoTitle_item, storedDescription, true);
		    				ThumbnailUtil.createThumbnail(videoFile, null);
		    				VideoShareHelper.shareVideo(context, videoFile);
        	            }
        	            else{
        	            	// Missing files and their ranges are only collected here and removed
        	            	// after the loop, so the index pairing stays aligned while iterating.
        	            	unValidFileNames.add(videoFile);
        	            	if(timeRange != null){
        	            		unValidVideoPriorities.add(timeRange);
        	            	}
        	            	LogUtil.i(logTag, "unValidVideoFile index:"+i);
        	            }
    	            }	
    	            validFileNames.removeAll(unValidFileNames);
    	            // After the removals, the event carries only files that exist, together with
    	            // the priorities of the ranges that remain.
    	            videoPriorities.removeAll(unValidVideoPriorities);
    	            String[] outValidFiles = validFileNames.toArray(new String[]{});
    	            int[] validSmallVideoPriority = QMiCommon.TimeRangeHolder.toPriorityArray(videoPriorities);
    	            FileSizeUtil.checkNotNull(outValidFiles, "validFileNames");
    	            FileSizeUtil.checkNotNull(validSmallVideoPriority, "validSmallVideoPriority");
    	            RecordManager.getInstance().sendEvent(1,
    	            		7,
    	            		outValidFiles, 
    	            		videoTitle,
    	            		validSmallVideoPriority);
    			}
    		});
    	}
    	
    	@Override
    	public void onGenerateFail(String videoPath, int errorCode) {
    		ReportManager.getInstance().report("video_generate", "fail_generate", 301, errorCode);
    		
    		// The source is deleted only if recording actually produced one.
    		if(recordSuccess == true && sourceVideoPath != null)
    		{
    			VideoShareHelper.deleteFile(sourceVideoPath);
    		}
    		
    		//send notify
    		RecordManager.getInstance().sendEvent(1, 6, videoPath);
    	}
    	
    	@Override
    	public void onRecordError(int errorCode) {
    		ReportManager.getInstance().report("video_recording", "fail_recording", 105);
    		
    		// Error code 17 also tells the game engine the moment recording stopped, with -1 as
    		// its duration.
    		if(errorCode == 17)
			{
				GameEngineMessageEventManager.getInstance().stopMomentRecording(-1L);
			}
    		
    		RecordManager.getInstance().sendEvent(1, 2, errorCode);
    	}

    	@Override
    	public void onAudioFail() {
    		ReportManager.getInstance().report("video_recording", "fail_recording", 104, 3);
    		// The audio-failure tip stays on screen for 3500 ms.
    		SrpUiManager.getInstance().showTimedToast(String.format(context.getResources().getString(R.string.tip_srp_record_audio_fail), context.getResources().getString(R.string.game_video_list_moment_video_title)), 3500);
    	}
    };
    
    /**
     * Set when generation is requested before recording has succeeded; onRecordSuccess checks it
     * to start the deferred cut.
     */
    private volatile boolean generateRequested = false;
    /**
     * Set by the first generateMomentVideo call and cleared only in onRecordStart, so at most one
     * generate request is accepted per recording start.
     */
    private volatile boolean generating = false;
    /**
     * title and description hold the latest request; videoTitle and storedDescription are copied
     * from them just before a cut, and the callbacks read those copies.
     */
    private String title;
    private String description;
    private String videoTitle;
    private String storedDescription;

    
    /**********************************************对外接口******************************************************************/
    /**
     * 重置录制的状态和剩余存储空间检查
     */
    private boolean resetAndCheckStorage() {
    	// Resets every per-recording flag except generating and active, which startRecord and
    	// onRecordStart manage.
    	this.recordSuccess = false;
    	this.generateRequested = false;
    	this.deleteSourceOnSuccess = false;
    	this.sourceDeleted = false;
    	this.sourceVideoPath = null;
		this.stopType = -1;
    	VideoShareHelper.resetState();
    	// Fails when storage is unavailable or has under 50 MB free, e.g. 49.5 MB shows the
    	// clean-up toast and returns false.
    	if(!FileSizeUtil.formatter.isStorageAvailable() || FileSizeUtil.formatter.getFreeSpaceMb() < 50.0) {
			SrpUiManager.getInstance().showSpaceLackCleanToast();
			return false;
		}
    	return true;
    }
    
    /**
     * 启动录制
     */
    public void startRecord(){
    	
		// After a record-mode change, a task that has started but not finished blocks a new start,
		// reported through this class's own onRecordFail with -10018.
		if(QMiCommon.isRecordModeChanged()){
			RecordTask curTask = RecordManager.getInstance().getCurrentTask();
			if(curTask != null && curTask.isStarted() && !curTask.isFinished()){
				LogUtil.e(logTag, "startRecord fail because hasNotCutFinish");
				recordCallback.onRecordFail(-10018, -10018);
				return;
			}
		}
		active = true;
		sourceDeleted = false;
		// The preparer supplies the engine type and a storage check that also resets this
		// recorder's state.
		RecordManager.getInstance().prepare(context, new RecordManager.RecordPreparer() {
			
			@Override
			public String getEngineType() {
				return SrpUtil.getEngineType();
			}
			
			@Override
			public boolean checkStorage() {
				return resetAndCheckStorage();
			}
		});
		RecordManager.getInstance().startRecord(recordCallback, RecordMode.Moment);
	}
    
    private void logCutDuration(String videoFile)
    {
    	// Elapsed time since the cut began, in seconds as a float, e.g. 2500 ms gives 2.5.
    	float createCutVideoDuration = (System.currentTimeMillis() - cutStartTime)/1000.0f;
    	long cutVideoDuration = VideoManager.getInstance().getVideoDurationSeconds(videoFile);
    	LogUtil.i(logTag, "onCutSuccess:"+videoFile+",cutVideoDuration:"+cutVideoDuration + "," + "createCutVideoDuration："+createCutVideoDuration);
    }

    /**
     * 停止直播
     * @param theType 停止类型
     */
    public void stopRecord(final int theType) {
    	
    	// Returns without doing anything unless the current mode is Moment; the actual stop then
    	// runs on the main thread.
    	RecordMode curType =  RecordManager.getInstance().getRecordMode();
    	
    	if(curType == null || curType != QMiCommon.RecordMode.Moment){
    		return;
    	}
    	QMiCommon.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				stopRecordInner(theType);
			}
		});
	}
    
    
    /**
     * 停止录制时上报原始录制长度
     */
    private void reportSourceDuration() {
    	// Only a normal stop (type 0) reports; the duration is the source length in milliseconds,
    	// or 0 when the path is null or the file is missing.
    	if(stopType == 0)
    	{
    		if(this.sourceVideoPath != null)
    		{
    			File f = new File(sourceVideoPath);
            	if (f.exists()) {
            		long duration = VideoManager.getInstance().getVideoDurationMillis(sourceVideoPath);
            		GameEngineMessageEventManager.getInstance().stopMomentRecording(duration);
            	}
            	else {
            		GameEngineMessageEventManager.getInstance().stopMomentRecording(0L);
            	}
    		}
    		else {
    			GameEngineMessageEventManager.getInstance().stopMomentRecording(0L);
    		}
    	}
    }
    
    
    /**
     * 编辑生成集锦
     * @param title 标题
     * @param description 描述
     */
    public void generateMomentVideo(final String title, final String description)
    {
    	// This check comes before the active and mode checks, so a call rejected by them still
    	// leaves generating true until the next onRecordStart.
    	if(generating) {
    		LogUtil.e(logTag, "generateMomentVideo is forbid");
			return;
		}
		else {
			generating = true;
		}
		if(active == false)
    	{
    		return;
    	}
    	RecordMode curType =  RecordManager.getInstance().getRecordMode();
    	
    	if(curType == null){
    		LogUtil.e(logTag, "curRecordMode is null!");
    		return;
    	}
    	
    	if(!curType.equals(QMiCommon.RecordMode.Moment)){
    		LogUtil.e(logTag, "curRecordMode is : " + curType.name());
    		return;
    	}
    	
    	this.title = title;
    	this.description = description;
    	
    	// If recording has already succeeded the cut starts now; otherwise generateRequested makes
    	// onRecordSuccess start it.
    	if(this.recordSuccess == true) {
    		LogUtil.i(logTag, "generateMomentVideo isRecordSuccess");
    		generateMomentVideoAfter();
    	}
    	else {
    		this.generateRequested= true;
    		LogUtil.i(logTag, "generateMomentVideo generateMomentVideoIsCalled");
    	}
    }
    
    /**
     * 根据时间戳切割录制视频
     */
    private void generateMomentVideoAfter(){
    	
    	if(active == false)
    	{
    		return;
    	}
    	
    	// Set before the early returns, so the cut timing is measured from this call.
    	cutStartTime = System.currentTimeMillis();
    	
    	// With no time stamps there is nothing to cut, so the source is deleted and the failure
    	// event 6 is sent.
    	if(QMiCommon.TimeRangeHolder.hasTimeStamps() == false && this.sourceVideoPath != null)
    	{
    		LogUtil.i(logTag, "generateMomentVideoAfter deleteVideo");
    		VideoShareHelper.deleteFile(this.sourceVideoPath);
    		RecordManager.getInstance().sendEvent(1, 6,this.sourceVideoPath);
    		return;
    	}
    	
    	if(this.sourceDeleted == true)
    	{
    		LogUtil.i(logTag, "generateMomentVideoAfter source video deleted.");
    		RecordManager.getInstance().sendEvent(1, 6,this.sourceVideoPath);
    		return;
    	}
    	
    	LogUtil.i(logTag, "setTimeStamping======");
    	long[] startMsList = QMiCommon.TimeRangeHolder.startTimeStamps;
		long[] endMsList = QMiCommon.TimeRangeHolder.endTimeStamps;
		cutVideoByTimestamps(startMsList,endMsList);
    }
    
    /**
     * 录制完毕之后编辑生成集锦
     */
    private void cutVideoByTimestamps(long[] startMsList, long[] endMsList){
    	// Without a current task the request ends with no event.
    	RecordTask curTask = RecordManager.getInstance().getCurrentTask();
    	if(curTask == null){
    		return;
    	}
    	String sourceVideoFile = this.sourceVideoPath;
		// A missing source sends error event 2 with a null value and reports generate failure 301
		// with code 1.
		if (!FileUtil.isFileExists(sourceVideoFile)) {
			LogUtil.e(logTag, "sourceVideoFile is not existfile!");
			RecordManager.getInstance().sendEvent(1, 2, null);
			ReportManager.getInstance().report("video_generate", "fail_generate", 301, 1);
		}
		else {
    		// The title and description are frozen here so the generate callbacks use the values
    		// in force when this cut started.
    		videoTitle = this.title;
    		storedDescription = this.description;
			// Results come back through onGenerateSuccess, onGenerateListSuccess or onGenerateFail
			// on recordCallback.
			RecordManager.getInstance().getCurrentTask().generateVideo(startMsList,endMsList);
		}
    }
    
    
    /***************************************录制状态查询****************************************************************/
    
    /**
     * 是否正在录制
     */
    public boolean isRecording(){
    	// Reports recording only while the current mode is Moment; any other mode gives false.
    	RecordMode curType = RecordManager.getInstance().getRecordMode();
    	if(curType != null && curType == QMiCommon.RecordMode.Moment){
    		return RecordManager.getInstance().isRecording();
    	}
    	return false;
    }
    
    /********************************************************************************************************************/
    private void setStopType(int theType) {
    	
    	// Types 1, 2, 3 and 5 discard the source, unless a normal stop (0) came first and
    	// RecordManager no longer allows normal stop; e.g. 0 followed by 1 then keeps the file.
    	// Any other type keeps it.
    	switch(theType)
    	{
			case 1:	
    		case 2:
    		case 3:
			case 5:
				if(!RecordManager.getInstance().isNormalStopAllowed() && this.stopType == 0) {
					LogUtil.e(logTag, "stopRecord By type："+theType+" after normal Stop!");
					this.deleteSourceOnSuccess = false;
				}
				else
				{
					this.deleteSourceOnSuccess = true;
				}
				break;
			default:
				this.deleteSourceOnSuccess = false;
    	}
    	// Always overwritten, so a later stop of another type disables the duration report tied to
    	// type 0.
    	this.stopType = theType;
    }
    
    
    private void stopRecordInner(int theType){
		LogUtil.i(logTag, "stopRecordInner《《《:"+theType);
		setStopType(theType);
		
		// While recording, the stop result arrives later in onRecordSuccess; otherwise the
		// duration is reported straight away.
		boolean isRecording = RecordManager.getInstance().isRecording();
		if(isRecording == true)
		{	
			RecordManager.getInstance().stopRecord(RecordMode.Moment);
			// A stop of type 1 is counted as recording failure 101.
			if(theType == 1)
			{
				LogUtil.i(logTag, "stopRecrod by background====");
				ReportManager.getInstance().report("video_recording", "fail_recording", 101);
			}
			LogUtil.i(logTag, "stopRecrod is called");
		}
		else
		{
			reportSourceDuration();//录制停止后才汇报
			LogUtil.e(logTag, "stop record  task is empty："+theType);
		}
    }
    
  /**
   * 获取录制源视频的录制时长
   */
    public long getSourceVideoDuration()
    {
    	// Reads the volatile field once, so logging and the returned value use the same path.
    	String sourceVideoPath = this.sourceVideoPath;
    	long sourceVideoDuration =  VideoManager.getInstance().getVideoDurationMillis(sourceVideoPath);
    	LogUtil.i(logTag, "curSourceVideoDuration:"+sourceVideoDuration);
    	return sourceVideoDuration;
    }
	    
}
