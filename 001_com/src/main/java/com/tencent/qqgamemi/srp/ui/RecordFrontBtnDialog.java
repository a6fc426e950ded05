/*
 * Floating record button that shows upload progress on a wheel, a red dot when a new manual video
 * is ready, and a status text after a recording finishes. Record-status and red-dot events from
 * EventCenter, plus upload-state callbacks from UploaderManager, all go through sendMsg into one
 * main-looper Handler, so every view change happens on the UI thread. The red-dot flag is static
 * and is written to RecordSettings on each change and on destroy, so a newly created panel
 * restores it in onCreate. The observers and the file observer set up in the constructor and
 * onCreate are released in onDestroy. A click closes this panel and opens the expanded dialog.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.observer.FileChangeObserver;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;
import com.tencent.qqgamemi.srp.aws.upload.UploaderFilterType;
import com.tencent.qqgamemi.srp.aws.upload.UploaderManager;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderListener;
import com.tencent.qqgamemi.srp.aws.upload.VideoUploaderTask;
import com.tencent.qqgamemi.srp.ui.component.MovableClickFloatPanel;
import com.tencent.qqgamemi.srp.ui.widget.ProgressWheel;
import com.tencent.qqgamemi.srp.util.PathUtil;

public class RecordFrontBtnDialog extends MovableClickFloatPanel implements View.OnClickListener
{
	private String TAG = "RecordFrontBtnDialog";

	private static final int WHAT_PROGRESS = 0;

	private static final int WHAT_REDDOT = 1;
	private static final int WHAT_RECORD_FINISH = 2;
	private TextView txt_status = null;
	private ProgressWheel mProgressWheel;
	private ImageView mRedDot;

	//用来判断录制按钮是否显示小红点
	private static boolean isRedDot = false;

	/**
	 * Set through setShowType; when true at onCreate, a "show_recorder" report is sent.
	 */
	private boolean isFirstShow = false;


	public RecordFrontBtnDialog(Context context) {
		super(context);
		this.mContext = context;
		this.setRevertMark(false);
		registerRecordStatusEvent();
		registerRedDotStatusEvent();
		// Watches the manual video directory for moves and deletions; onDestroy stops it.
		FileChangeObserver.startFileChangeObserver(PathUtil.getManualVideoPath(), FileObserver.MOVED_FROM | FileObserver.DELETE | FileObserver.DELETE_SELF);
	}

	private Context mContext;


	/**
	 * Bound to the main looper so that messages sent from event or upload callbacks touch views
	 * only on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case WHAT_PROGRESS:
					int progress = (Integer) msg.obj;
					LogUtil.i(TAG,"progress ="+progress);
					if(mProgressWheel != null){
						// A value of 360 or more hides the wheel; anything lower, for example 120,
						// shows it and passes that value on.
						if(progress >= 360) {
							mProgressWheel.setVisibility(View.GONE);
						}else {
							mProgressWheel.setVisibility(View.VISIBLE);
							mProgressWheel.setProgress(progress);
						}
					}
					break;
				case WHAT_REDDOT:
					boolean redDot = (Boolean) msg.obj;
					LogUtil.i(TAG,"redDot ="+redDot);
					// The static flag is persisted right away, so a panel created later reads the
					// same state in onCreate.
					isRedDot = redDot;
					if(mRedDot != null){
						mRedDot.setVisibility(redDot?View.VISIBLE:View.GONE);
					}
					RecordSettings.getInstance().setOpenRedDot(isRedDot);
					break;
				// This message reschedules itself every second. The first run shows the text,
				// turns on the red dot and sets the count to 1. The runs at 1 s and 2 s only raise
				// the count to 2 and then 3. The run at 3 s sees 3 and hides the text, so the text
				// stays up for about three seconds. If txt_status is still null, the chain never
				// starts.
				case WHAT_RECORD_FINISH:
					if(txt_status != null) {
					    if (recordFinishWarnCount >= 3) {
							setStatusViewState(true);
                        } else {
							if (txt_status.getVisibility() != View.VISIBLE) {
								setStatusViewState(false);
								sendMsg(WHAT_REDDOT, true);
							}
							recordFinishWarnCount++;
                            mainHandler.sendEmptyMessageDelayed(WHAT_RECORD_FINISH, 1000);
                        }
                    }
					break;
			}
		}
	};

	private String recordVideoFile;
	private int recordFinishWarnCount = 0;
	private Observer recordStatusListener = new Observer() {
		@Override
		public void onNotify(Event event) {
			// Event what 1 carries the finished file path as its first parameter.
			if (event != null && event.what == 1 && event.params != null) {
				Object[] params = (Object[]) event.params;
				if (params.length > 0) {
					try {
						String filePath = (String) params[0];
						// Only a new path, or a null on either side, restarts the finish sequence,
						// so repeated notices for the same file don't show the text again.
						if (recordVideoFile == null || filePath == null || !recordVideoFile.equals(filePath)) {
							recordFinishWarnCount = 0;
							recordVideoFile = filePath;
							sendMsg(WHAT_RECORD_FINISH, null);
						}

					} catch (Exception e) {
						LogUtil.e(TAG, e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			}
		}
	};

	private Observer redDotStatusListener = new Observer() {
		@Override
		public void onNotify(Event event) {
			// Any "redDotNotify" event with what 1 clears the dot.
			if (event != null && event.what == 1) {
				try {
					sendMsg(RecordFrontBtnDialog.WHAT_REDDOT, false);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		}
	};

	public void registerRecordStatusEvent() {
		// This is called from the constructor, before onCreate has found the views, so handler
		// cases must null-check them.
		EventCenter.getInstance().addUIObserver(recordStatusListener, "RecorderStatuNotify", 1);
	}

	private void registerRedDotStatusEvent() {
		EventCenter.getInstance().addUIObserver(redDotStatusListener, "redDotNotify", 1);
	}

	/**
	 * Requires txt_status to be set; the only caller checks it first.
	 */
	private void setStatusViewState(boolean gone) {
		LogUtil.i(TAG, "setStatusViewState:" + gone);
		if (gone) {
			txt_status.setVisibility(View.GONE);
		} else {
			txt_status.setVisibility(View.VISIBLE);
		}
	}

	private VideoUploaderListener videoUploaderListener = new VideoUploaderListener() {
		@Override
		public void onProgressChanged(VideoUploaderTask task, long bytesCurrent, long bytesTotal, int progress) {

		}

		@Override
		public void onStateChanged(VideoUploaderTask task, UploadState state) {
			if (state == UploadState.SUCCESS) {
				LogUtil.i(TAG,"onTaskSuccess is "+ task.uploadFilePath);
				// Turns on the red dot for a successful upload unless LocalVideoListManagerDialog
				// reports list type 1.
				if(LocalVideoListManagerDialog.getCurVideoListType() != 1){
					sendMsg(WHAT_REDDOT, true);
				}
			}
		}

		@Override
		public void onError(VideoUploaderTask task) {

		}

		@Override
		public void onProgressMultiChanged(long bytesCurrent, long bytesTotal, int progress) {
		}
	};


	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.layout_record_front);
		findViewById(R.id.record_layout).setOnClickListener(this);
		txt_status = (TextView) findViewById(R.id.txt_status);
		mProgressWheel = (ProgressWheel)findViewById(R.id.pb_progress);
		mRedDot = (ImageView)findViewById(R.id.red_dot);
		// Restores the dot that an earlier instance saved.
		isRedDot = RecordSettings.getInstance().isRedDotShow();
		if(isRedDot){
			mRedDot.setVisibility(View.VISIBLE);
		}else{
			mRedDot.setVisibility(View.GONE);
		}

		// Listens only to MANUAL uploads; removed again in onDestroy.
		UploaderManager.getInstance().registerListener(videoUploaderListener, UploaderFilterType.MANUAL);

		PointF pointF = QMiCommon.getRecordInitPos();
		LogUtil.i(TAG,"QMiCommon.initPosition x:"+pointF.x+",y:"+pointF.y);
		this.initPosition(pointF.x, pointF.y);
		if(QMiCommon.isLockPosition) {
			this.lockMove();
		}
		if(isFirstShow) {
			ReportManager.getInstance().reportData("free_video_recording","show_recorder");
		}
	}

	/**
	 * Passing true twice in a row yields false, so only the first of two consecutive true calls
	 * triggers the report. Any false call resets the flag.
	 */
	public void setShowType(boolean isFirstShow){
		if(isFirstShow && this.isFirstShow){
			this.isFirstShow = false;
		}else{
			this.isFirstShow = isFirstShow;
		}
	}



	@Override
	public void onClick(final View v) {

		// Disables the tapped view for 500 ms to swallow repeated taps.
		v.setEnabled(false);
		v.postDelayed(new Runnable(){ 
			@Override
			public void run() {
				v.setEnabled(true);
			}
			
		}, 500);
		
		 switch (v.getId()) {
		case R.id.record_layout:
			finish();
			SrpUIController.getInstance().showExpandeDialog();
			break;
		 }
	}

	/**
	 * Every view update goes through this method, so handleMessage is the single place that
	 * touches the views.
	 */
	private void sendMsg(int what, Object obj){
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		mainHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UploaderManager.getInstance().unRegisterListener(videoUploaderListener, UploaderFilterType.MANUAL);
		// Saves the static flag one last time before the observers are detached.
		RecordSettings.getInstance().setOpenRedDot(isRedDot);
		EventCenter.getInstance().removeObserver(recordStatusListener);
		EventCenter.getInstance().removeObserver(redDotStatusListener);
        FileChangeObserver.stopFileChangeObserver();
	}

}
