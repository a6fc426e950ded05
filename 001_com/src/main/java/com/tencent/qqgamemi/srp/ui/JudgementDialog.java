/*
 * Builds the floating dialog in which a player files a report on another user, attaching a
 * recorded video and picking report categories. The game engine sends a "RecorderStatusNotify"
 * event carrying the recorded file path; that path drives the thumbnail, the duration label and
 * the later upload. Pressing continue first merges the chosen categories and typed text into the
 * game's extra info and caches it against the video path. It then starts, resumes or confirms an
 * upload depending on the network. Upload callbacks from the shared VideoUploadManager update a
 * progress wheel, and on success the dialog is closed with the report result, while giving up,
 * re-recording or destroying the dialog cancels the task and deletes the local video.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.ui.widget.image.AsyncMarkImageView;
import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadTask;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.component.RadioGroup;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;
import com.tencent.qqgamemi.srp.util.StringUtils;
import com.tencent.qqgamemi.srp.util.ToastUtil;
import com.tencent.qqgamemi.srp.util.Utility;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class JudgementDialog extends SRPNotFullFloatPanel implements View.OnClickListener{
	private String TAG = JudgementDialog.class.getSimpleName();
	private ProgressWheel mUpProgressWheel;
	private TextView txt_warnContent;
	private EditText editText;
	private String title;
	private String mVideoPath;
    private int mTotalTime;
    /**
     * Comma-joined labels of the checked categories; stays null if nothing was checked at creation
     * and no change has fired, and becomes "" once every box is cleared.
     */
    private String reportType;//记录所选的举报的类型
    private AsyncMarkImageView mVideoThumbnailImageView;// 视频缩略图显示
    private VideoUploadManager uploadManager;
    private VideoUploadTask uploadingTask = null;
    private RadioGroup radioGroup;
    private Context mContext;
    /**
     * Set on the first start so later continue presses resume the existing task instead of
     * submitting a second one.
     */
    private boolean hasStartUploading = false;
	// 上传进度变化的监听
	private VideoUploadManager.VideoTaskListListener mTaskListListener = new VideoUploadManager.VideoTaskListListener() {

		@Override
		public void onTaskListChange(List<UploadTask> taskList) {
			
		}

		// Returns the judgement video directory, the value the manager takes from this listener as
		// its file filter.
		@Override
		public String getTaskFileFilter() {
			return PathUtil.getJudgementVideoPath();
		}

		@Override
		public void onTaskSuccess(UploadTask task) {

		}

		// Deletes the uploaded local file and its cached description first, then on the main
		// thread closes the dialog with a success result built from the current report type, the
		// typed text and the server video id ("" when videoInfo is null).
		@Override
		public void onTaskSuccess(UploadTask task, VideoInfo videoInfo) {
			if (task != null) {
				final String videoPath = task.uploadFilePath;
				deleteUploadFile(videoPath);
			}
			QMiCommon.runOnMain(new Runnable() {
				public void run() {
					txt_warnContent.setText("举报视频上传完成");
					SrpUIController.getInstance().showUISRPToast("视频上传成功！");
					
					String reportContent = "";
					if (editText != null) {
						reportContent = editText.getText().toString();
					}
					
					String videoId = "";
					if (videoInfo != null) {
						videoId = videoInfo.videoId;
					}
					
					SrpUIController.getInstance().dismissJudgementDialog(GameEngineMessageEventManager.getJudgementJsonInfo(true, reportType, reportContent, videoId));
				}

			});
		}

		// Restores the editable UI with the retry message so the user can press continue again,
		// which resumes the task.
		@Override
		public void onTaskFailed(UploadTask task) {
			LogUtil.e(TAG, "onTaskFailed:" + task.uploadFilePath);
			QMiCommon.runOnMain(new Runnable() {
				public void run() {
					updateUI(false);
				}

			});
		}

		@Override
		public void onTastListProgressChange(final float totalSize, final float sendSize) {
			if (totalSize != 0) {
				// Maps bytes sent onto the wheel's 0–360 scale: 5 of 20 units sent gives 0.25 *
				// 360 = 90; a zero total is skipped to avoid dividing by zero.
				final int progress = (int) (sendSize * 1.0 / totalSize * 360);
				updateUploadProgress(progress);
			}
		}
	};
    
	
	/**
	 * Clearing FLAG_NOT_TOUCH_MODAL makes the window touch-modal, so it keeps touches outside its
	 * bounds instead of passing them to windows behind it. The engine observer is registered here,
	 * before onCreate has built the views.
	 */
	public JudgementDialog(Context context) {
		super(context);
		getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		this.title = "您正在举报"+QMiCommon.GameInfo.judgementUserName;
		this.mContext = context;
		registerEvent();
	}

	@Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.dudgment_layout);

        // The title is already built in the constructor from the reported user's name.
        if(title != null) {
        	((TextView)findViewById(R.id.txt_title)).setText(title);
        }
        mVideoThumbnailImageView = (AsyncMarkImageView) findViewById(R.id.video_thumbnail);
        
        mUpProgressWheel = (ProgressWheel)findViewById(R.id.pb_progress);
        
        // The wheel and warning text stay hidden until the first upload attempt calls updateUI.
        mUpProgressWheel.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_stop).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        
        txt_warnContent = (TextView)findViewById(R.id.txt_warn);
        txt_warnContent.setVisibility(View.INVISIBLE);
        
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.video_thumbnail).setOnClickListener(this);
        
        //RadioGroup
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        // The multi-select group may already have items checked, so reportType is seeded from them
        // here; the change listener only fires on later changes.
        radioGroup.setCheckMode(false);
        //根据已选中的选项初始化举报类型
        TreeSet<String> values = radioGroup.getCheckedRadioButtonValues();
        // Joins with a trailing comma and then drops the last character, e.g. {"A","B"} gives
        // "A,B," and then "A,B".
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
        	sb.append(value).append(",");
		}
        if(sb.length() > 0) {
        	reportType = sb.substring(0, sb.length() - 1);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.CheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, TreeSet<Integer> checkedIds) {
				TreeSet<String> values = radioGroup.getTexts(checkedIds);
				StringBuilder sb = new StringBuilder();
		        for (String value : values) {
		        	sb.append(value).append(",");
				}
		        if(sb.length() > 0) {
		        	reportType = sb.substring(0, sb.length() - 1);
		        }
		        else {
		        	reportType = "";
		        }
		        LogUtil.i(TAG, "reportType:" + reportType);
			}
		});
        // Reports the group's lower and upper selection limits to the user as toasts; the index
        // argument is shown as the limit count.
        radioGroup.setOnCheckSizeRangeListener(new RadioGroup.CheckSizeRangeListener() {
			
			@Override
			public void onMinReached(int index) {
				SrpUIController.getInstance().showUISRPToast("至少选择"+index+"项！");
			}
			
			@Override
			public void onMaxReached(int index) {
				SrpUIController.getInstance().showUISRPToast("最多可选"+index+"项！");
			}
		});
        
        editText = (EditText) findViewById(R.id.edit_content);
        // The manager is a per-account instance keyed by the plugin's uin; onDestroy removes the
        // listener from the instance fetched again from the same uin.
        uploadManager = VideoUploadManager.getInstance(QMiApi.getInstance(QMiCommon.getPluginContext()).getUin());
        uploadManager.addTaskListListener(mTaskListListener);
        //居中显示
        getAttributes().gravity = Gravity.CENTER;
    }
	
	/**
	 * Without a recorded path, shows a failure toast and leaves the thumbnail as it is; otherwise
	 * loads the thumbnail from the video path and shows the play marker.
	 */
	private void initThumbnailImageView() {
		if (TextUtils.isEmpty(mVideoPath)) {
			ToastUtil.makeText(QMiCommon.getPluginContext(), R.string.tip_share_video_get_url_fail, Toast.LENGTH_SHORT).show();
		}else{
			mVideoThumbnailImageView.setVisibility(View.VISIBLE);
			mVideoThumbnailImageView.setAsyncImageUrl(mVideoPath);
			mVideoThumbnailImageView.setMarker(R.drawable.upload_share_play);
			mVideoThumbnailImageView.setMarkerPosition(1);
			mVideoThumbnailImageView.setMarkerVisible(true);

		}
	}
	
	private void startOrResumeUpload() {
		if(hasStartUploading) {
			resumeUpload();
		}
		else {
			startVideoUpload();
		}
	}
	
	/**
	 * Creates the upload task only once, as a report submission of type 0 for the current game
	 * package, and hands it to the manager only on the first call.
	 */
	private void startVideoUpload() {
		ReportManager.getInstance().reportData("judgement_video_upload", "start_upload");
		updateUI(true);
        //开始上传
        if(uploadingTask == null) {
			VideoUploadTask task = new VideoUploadTask();
			task.gamePackageName = QMiCommon.Application.getCurGamePkgName();
			task.uploadFilePath = mVideoPath;
			task.videoType = 0;
			task.submit_flag = VideoUploadTask.SubmitFlag.Report.getValue();
			uploadingTask =task;
		}
        if(!hasStartUploading) {
        	uploadManager.upload(uploadingTask);
        }
		hasStartUploading = true;
		LogUtil.d(TAG, "startUpload "+mVideoPath);
	}
	
	/**
	 * Resumes only when the task status is 2 or 5; in other states the UI switches to uploading
	 * but the task is left untouched.
	 */
	private void resumeUpload() {
		updateUI(true);
		if(uploadingTask != null) {
			int taskStatus = uploadingTask.getTaskStatus();
			if(taskStatus == 2 || taskStatus == 5) {
				uploadingTask.resume();
			}
		}
	}
	
	/**
	 * Counts statuses 1 and 3 as in progress, which uploadVideo uses to block a second start.
	 */
	private boolean isUploading() {
		boolean uploading = false;
		if(uploadingTask!=null){
			int taskStatus = uploadingTask.getTaskStatus();
			uploading = (taskStatus == 1 || taskStatus == 3);
		}
		return uploading;
	}
	
	/**
	 * On a mobile network the user confirms first, and the prompt shows the file size in
	 * megabytes, or null when there is no path or the file is missing. Wi-Fi uploads straight
	 * away, and with no network only a toast is shown.
	 */
	private void uploadVideo() {
		if(isUploading()) {
			SrpUIController.getInstance().showUISRPToast(R.string.toast_uploading);
		}else if(NetworkUtil.isViaMobile(mContext)){
			String mVideoSize = null;
			if(mVideoPath!=null){
				File videoFile = new File(mVideoPath);
				if(videoFile.exists()){
					mVideoSize = Utility.Space.getFileSize(videoFile.length()) + "M";
				}
			}
			SrpUIController.getInstance().showAlterWiFiDialog(new AlertWiFiDialog.AlterListener(){
				public void onStop() {
					ReportManager.getInstance().reportData("judgement_video_upload", "nowifi_upload", 0);
				}
				public void onContinue() {
					ReportManager.getInstance().reportData("judgement_video_upload", "nowifi_upload", 1);
					startOrResumeUpload();
				}
			}, mVideoSize);
		}else if(NetworkUtil.isWifiConnected(mContext)){
			startOrResumeUpload();
		}else {
			SrpUIController.getInstance().showUISRPToast(R.string.toast_please_connect_network);
		}
	}
	
	private void cancelUploadVideo() {
		if(uploadingTask!=null && uploadManager!=null){
			uploadManager.cancleTask(uploadingTask);
		}
	}
	
    /**
     * Called from the progress callback; a value of 360 or more means complete, so the wheel is
     * hidden and the play marker returns instead of drawing a full ring.
     */
    private void updateUploadProgress(final int progress) {
    	//显示进度条
    	QMiCommon.runOnMain(new Runnable() {
    		@Override
    		public void run() {
    			if (progress >= 360) {
    				mUpProgressWheel.setVisibility(View.GONE);
    				mVideoThumbnailImageView.setMarkerVisible(true);
    			} else {
    				mUpProgressWheel.setProgress(progress);
    			}
    		}
    	});
    }
    
	/**
	 * Locks the categories, text field and thumbnail preview while uploading, so the report cannot
	 * change after its info was saved.
	 */
	private void setClickable(boolean clickable) {
		radioGroup.setChildrenClickable(clickable);
		editText.setClickable(clickable);
		editText.setFocusable(clickable);
		mVideoThumbnailImageView.setClickable(clickable);
	}
	
	
    /**
     * The false branch is used only after a failed upload, so it always shows the retry text.
     */
    private void updateUI(boolean isUploading) {
        txt_warnContent.setVisibility(View.VISIBLE);
        setClickable(!isUploading);
    	if(isUploading) {
        	mVideoThumbnailImageView.setMarkerVisible(false);
        	mUpProgressWheel.setVisibility(View.VISIBLE);
        	txt_warnContent.setText("正在上传举报视频");
    	}else {
    		mVideoThumbnailImageView.setMarkerVisible(true);
    		mUpProgressWheel.setVisibility(View.GONE);
    		txt_warnContent.setText("上传失败，请重试");
    	}
    }
    
	/**
	 * Removes both the video file and its cached description, so this is called only once the
	 * video is no longer needed.
	 */
	private void deleteUploadFile(String videoPath) {
		if(null != videoPath) {
			FileUtil.delete(new File(videoPath));
			VideoMapListCache.deletVideoeDescribeByFilePath(videoPath);
		}
	}
	
	/**
	 * Merges REPORT_TYPE and REPORT_CONTENT into the key-value game extra info and stores it as
	 * the cached description of the video. When the game supplied no extra info, null is stored
	 * and the report fields are not recorded.
	 */
	private void saveJudgementInfo(String videoPath) {
		if(TextUtils.isEmpty(videoPath)) {
			return;
		}
		String gameExtraInfo = QMiCommon.GameInfo.gameExtraInfo;
		if(gameExtraInfo!= null) {
			Map<String, String> gameExtraInfoMap = StringUtils.transStringToMap(gameExtraInfo);
			if(reportType != null) {
				gameExtraInfoMap.put("REPORT_TYPE", reportType);
			}
			String reportContent = editText.getText().toString();
			if(reportContent != null) {
				gameExtraInfoMap.put("REPORT_CONTENT", reportContent);
			}
			gameExtraInfo = StringUtils.transMapToString(gameExtraInfoMap);
			LogUtil.i(TAG, "gameExtraInfo:" + gameExtraInfo);
		}
		VideoMapListCache.saveOrUpdateVideoDescribe(videoPath, null , gameExtraInfo, false);
	}
    
    //游戏引擎消息相关
    private int param = -1; 
    public void registerEvent() {
		EventCenter.getInstance().addUIObserver(connentListener, "RecorderStatusNotify", 3);
	}
	
	private void unRegisterEvent() {
		if(connentListener!=null) {
			EventCenter.getInstance().removeObserver(connentListener);
		}
	}
	
    private Observer connentListener = new Observer()
    {
        @Override
        public void onNotify(Event event) 
        {
        	// Only event code 3 is handled; param 0 is the status and param 1 the file path. A
        	// status equal to the previous one is ignored, so a repeated status-1 event with a new
        	// path does not update the dialog.
        	if (event!= null && event.what==3) {
        		Object[] params = (Object[])event.params;
        		int paramTmp = PluginCMDParser.parser(params, 0, -1);
        		if(param != paramTmp) {
        			param = paramTmp;
        			switch (param) {
        			case 1:{
        				//收到录制好的视频路径，更新时长和缩略图
        				String videofilePath = (String)PluginCMDParser.parser(params, 1);
        				// Reloads the duration and thumbnail only when the path is new or either
        				// path is null.
        				if (mVideoPath == null || videofilePath == null || !mVideoPath.equals(videofilePath)) {
	        				mVideoPath = videofilePath;
	        				mTotalTime = VideoManager.getInstance().getVideoPlayTime(videofilePath);
	        				String playTime = DateUtil.getVideoRecordDuration(mTotalTime);
	        				((TextView)findViewById(R.id.txt_time)).setText(playTime);
	        				
	        				initThumbnailImageView();
        				}
        				break;
        			}
        			case 2:{
        				LogUtil.i(TAG, "recordStatue fail");
        				SrpUIController.getInstance().showUISRPToast(R.string.toast_generate_failed);
        				// Recording failed, so the dialog closes itself after the toast.
        				JudgementDialog.this.finish();
        				break;
        			}
        			default:
        				break;
        			}
        		}
        	}
        }
    };

	/**
	 * Cancels any running upload and deletes the recorded video, so closing the dialog by any
	 * route discards an unsent report video.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelUploadVideo();
		deleteUploadFile(mVideoPath);
		VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin()).removeTaskListListener(mTaskListListener);
		unRegisterEvent();
	}
	
	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.btn_stop:
			SrpUIController.getInstance().showJudgeMentWarning(mContext, new WarnDialog.PositiveListener() {
				
				@Override
				public void onClick() {
					LogUtil.i(TAG, "Give up judgement confirmed.");
					ReportManager.getInstance().reportData("judgement_video_recording", "giveup_report");
					cancelUploadVideo();
					deleteUploadFile(mVideoPath);
					SrpUIController.getInstance().dismissJudgementDialog(GameEngineMessageEventManager.getDefaultJudgementJsonInfo());
				}
			});
			break;
			
		case R.id.btn_continue:
			// The report info is cached before the network check, so it is saved even if the
			// upload is then refused or deferred.
			saveJudgementInfo(mVideoPath);
			uploadVideo();
			break;
			
		case R.id.video_thumbnail:
			//开启预览
			SrpUIController.getInstance().showPreviewDialog(2, mVideoPath);
			break;
			
		case R.id.btn_reset:
			// Re-recording closes the dialog with the default result without deleting here;
			// cleanup is left to onDestroy.
			SrpUIController.getInstance().showJudgeMentRestartWarning(mContext, new WarnDialog.PositiveListener() {
				
				@Override
				public void onClick() {
					LogUtil.i(TAG, "Re-recording judgement video confirmed.");
					ReportManager.getInstance().reportData("judgement_video_recording", "rerecording_video");
					SrpUIController.getInstance().dismissJudgementDialog(GameEngineMessageEventManager.getDefaultJudgementJsonInfo());
				}
			});
			break;
		default:
			break;
		}
	}
}
