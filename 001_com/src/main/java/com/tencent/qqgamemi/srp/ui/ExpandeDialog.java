/*
 * A movable floating panel with back, record and video-manager buttons, a loading spinner, a
 * progress wheel and a red dot. The red dot's first state comes from RecordSettings. After that it
 * changes on "redDotNotify" events from EventCenter and on upload successes from
 * VideoUploadManager. Both sources post a message to a main-looper Handler, which updates the
 * views and saves the state. The event observer is added in the constructor and the upload
 * listener in onCreate; onDestroy removes both.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.ui.component.MovableClickFloatPanel;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.util.PathUtil;

import java.util.List;

public class ExpandeDialog extends MovableClickFloatPanel implements
		android.view.View.OnClickListener {

	private ProgressBar mRecordStatusLoadProgress;
	private ProgressWheel mProgressWheel;
	private ImageView btn_record;
	private ImageView btn_viewManger;
	private ImageView mRedDot;
	/**
	 * Static, so every instance shares one red-dot state; onDestroy writes it back to
	 * RecordSettings.
	 */
	private static boolean isRedDot = false;
	private Context mContext;
	private String TAG = "ExpandeDialog";

	public ExpandeDialog(Context context) {
		super(context);
		this.mContext = context;
		registerRedDotStatusEvent();
	}

	private void registerRedDotStatusEvent() {
		EventCenter.getInstance().addUIObserver(redDotStatusListener,
				"redDotNotify", 1, 0);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.expand_record_layout);
		findViewById(R.id.ic_back).setOnClickListener(this);
		btn_record = (ImageView) findViewById(R.id.btn_record);
		btn_record.setOnClickListener(this);
		btn_viewManger = (ImageView) findViewById(R.id.btn_videomanager);
		btn_viewManger.setOnClickListener(this);
		mRecordStatusLoadProgress = (ProgressBar) findViewById(R.id.record_loading_icon);
		mProgressWheel = (ProgressWheel) findViewById(R.id.pb_progress);
		mRedDot = (ImageView) findViewById(R.id.red_dot);
		isRedDot = RecordSettings.getInstance().isRedDotShow();
		if(isRedDot){
			mRedDot.setVisibility(View.VISIBLE);
		}else{
			mRedDot.setVisibility(View.GONE);
		}
		// Starts in the idle state: spinner hidden and record button clickable.
		setRecordStatusDialogLoading(false);
		if (QMiCommon.isLockPosition) {
			lockMove();
		}
		// The same uin lookup is repeated in onDestroy to remove this listener from the same
		// manager instance.
		VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin())
				.addTaskListListener(mTaskListListener);
	}

	public void show() {
		super.show();
	}

	private void startLoading() {
		mRecordStatusLoadProgress.setVisibility(View.VISIBLE);
		btn_record.setClickable(false);
	}

	private void startShowing() {
		mRecordStatusLoadProgress.setVisibility(View.GONE);
		btn_record.setClickable(true);
	}

	/**
	 * true shows the spinner and blocks record clicks; false hides it and allows them again.
	 */
	public void setRecordStatusDialogLoading(boolean flag) {
		if (flag)
			startLoading();
		else
			startShowing();
	}

	@Override
	public void onClick(final View v) {
		// Disabling the view and enabling it again after 500 ms drops repeat taps, so a double tap
		// within half a second acts once.
		v.setEnabled(false);
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 500);
		switch (v.getId()) {
		case R.id.ic_back:
			finish();
			// Back closes this panel and reopens the record dialog with false.
			SrpUIController.getInstance().showRecordDialogForInit(false);
			break;
		case R.id.btn_record:
			RecorderManager.getInstance().startManualRecord();
			break;
		case R.id.btn_videomanager:
			// The list type 1 passed here is the same value onTaskSuccess compares against before
			// it lights the red dot.
			SrpUIController.getInstance().showLocalVideoListManagerDialog(1);
			break;
		}
	}

	/**
	 * Bound to the main looper, so view changes run on the UI thread whatever thread sendMsg is
	 * called from.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_PROGRESS:
				int progress = (Integer) msg.obj;
				LogUtil.i(TAG, "progress =" + progress);
				if (mProgressWheel != null) {
					// Progress is read on a 0 to 360 scale: 360 or more hides the wheel, and 180
					// shows it with progress 180.
					if (progress >= 360) {
						mProgressWheel.setVisibility(View.INVISIBLE);
					} else {
						mProgressWheel.setVisibility(View.VISIBLE);
						mProgressWheel.setProgress(progress);
					}
				}
				break;
			case WHAT_REDDOT:
				boolean redDot = (Boolean) msg.obj;
				LogUtil.i(TAG, "redDot =" + redDot);
				isRedDot = redDot;
				if (isRedDot) {
					mRedDot.setVisibility(View.VISIBLE);
				} else {
					mRedDot.setVisibility(View.GONE);
				}
				// Saving at once keeps the setting in step even if the panel is never destroyed
				// normally.
				RecordSettings.getInstance().setOpenRedDot(isRedDot);
				break;
			}
		}
	};
	private static final int WHAT_PROGRESS = 0;
	private static final int WHAT_REDDOT = 1;

	/**
	 * Message.obtain takes a message from the shared pool instead of allocating a new one each
	 * time.
	 */
	private void sendMsg(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VideoUploadManager.getInstance(QMiApi.getInstance(mContext).getUin())
				.removeTaskListListener(mTaskListListener);
		RecordSettings.getInstance().setOpenRedDot(isRedDot);
		EventCenter.getInstance().removeObserver(redDotStatusListener);
	}

	private Observer redDotStatusListener = new Observer() {

		@Override
		public void onNotify(Event event) {
			if (event != null) {
				// what 1 clears the dot and what 0 lights it; any other value is ignored.
				if (event.what == 1) {
					try {
						sendMsg(WHAT_REDDOT, false);
					} catch (Exception e) {
						LogUtil.e(TAG, e.getLocalizedMessage());
						e.printStackTrace();
					}
				} else if (event.what == 0) {
					try {
						sendMsg(WHAT_REDDOT, true);
					} catch (Exception e) {
						LogUtil.e(TAG, e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			}
		}
	};

	private VideoUploadManager.VideoTaskListListener mTaskListListener = new VideoUploadManager.VideoTaskListListener() {

		@Override
		public String getTaskFileFilter() {
			// Gives the manual video path as this listener's file filter.
			return PathUtil.getManualVideoPath();
		}

		@Override
		public void onTaskListChange(List<UploadTask> uploadingTasks) {
		}

		@Override
		public void onTaskSuccess(UploadTask task) {

		}

		@Override
		public void onTaskSuccess(UploadTask task, VideoInfo videoInfo) {
			LogUtil.i(TAG, "onTaskSuccess is " + task.fileSize);
			// A finished upload lights the red dot unless the current video list type is 1.
			if (LocalVideoListManagerDialog.getCurVideoListType() != 1) {
				sendMsg(WHAT_REDDOT, true);
			}
		}

		@Override
		public void onTaskFailed(UploadTask task) {
		}

		@Override
		public void onTastListProgressChange(float totalSize, float sendSize) {
		}
	};
}
