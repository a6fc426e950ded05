/*
 * Floating status panel that steps through recording, encoding and preview. startRecord,
 * startEncoding and startPreview set the state through updateStatus, which swaps the visible views
 * and starts or stops the per-second SimpleClock that shows elapsed time. In recording, a tap asks
 * the listener to stop, but only once at least 3000 ms have been counted. In preview, a tap hands
 * the file path to the listener, and entering preview makes that tap itself after 100 ms. A
 * warning text can replace the elapsed time for a set number of ticks, and pause and resume shift
 * mStartTime so that paused time is not counted.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.MovableClickFloatPanel;
import com.tencent.qqgamemi.srp.ui.component.RoundProgerssView;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

public class RecordStartStatusDialog extends MovableClickFloatPanel{
	private String TAG = "RecordStartStatusDialog";
	
	private Context mContext;
	private Status mStatus = Status.RECORDING;
	
	private RoundProgerssView mRecordStatusEncodingView;
	private SimpleClock mClock;
	private TextView mStatusTextView;
	public long mStartTime;
	/**
	 * Zero means not paused; updatePauseStatus records only the first pause time.
	 */
	private long mPauseTimePoint;

	private ImageView mRecordStatusStopIcon,redDog;
	private RecordSatusDialogListener mListener;
	private String mFilePath;

	private ObjectAnimator mAlphaAnimator;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Elapsed recording time in ms; only recording-clock ticks outside a warning update it, and
	 * stopping is gated on it.
	 */
	private long interval = 0;


	/**
	 * -1 until the first accepted stop tap.
	 */
	private long mLastClickTime = -1;

	/**
	 * Set by updateWarningStatus and cleared by the warning clock; while true, recording ticks
	 * show warnMessage instead of the time.
	 */
	private volatile boolean isWarn = false;
	private SimpleClock warnClock;
	private String warnMessage;
	private int warnTimeCount = 0;


	public enum Status {
		RECORDING, ENCODING, PREVIEW
	}

	public RecordStartStatusDialog(Context context, RecordSatusDialogListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

	public Status getStatus() {
		return mStatus;
	};

    @Override
	protected void onPanelClick() {
        // Blocks further taps on the panel for 600 ms.
        getViewContainer().setEnabled(false);
        getViewContainer().postDelayed(new Runnable() {
            @Override
            public void run() {
                getViewContainer().setEnabled(true);
            }
        }, 600);
    	switch (mStatus) {
		case RECORDING:
			LogUtil.i(TAG,"allRecordTime is " + this.interval);
			// interval is refreshed only once per tick, so a tap at 3.5 s is accepted only after a
			// tick has stored a value of 3000 ms or more.
			if(this.interval >= 3000){
				LogUtil.i(TAG,"allRecordTime is over 3000" );
				long currentTime = System.currentTimeMillis();
				// A second stop tap within 300 ms of the last accepted one is dropped.
				if (this.mLastClickTime > 0 && (currentTime - this.mLastClickTime) < 300) {
					return;
				}

				this.mLastClickTime = currentTime;
				// Stops the clock and the blinking and restores full opacity before the listener
				// is told to stop.
				SimpleClock.cancel(mClock);
				if (mAlphaAnimator != null) {
					mAlphaAnimator.setRepeatCount(0);
					mAlphaAnimator.cancel();
					mAlphaAnimator.end();
					mRecordStatusStopIcon.setAlpha(1f);
				}
				if (mListener != null) {
					mListener.onStopRecordBtnClick();
				}
			}

			break;
		case PREVIEW:
			if (mListener != null) {
				mListener.onPreviewBtnClick(this.mFilePath);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate() {
		super.onCreate();
        setContentView(R.layout.layout_record_start);
		redDog = (ImageView)findViewById(R.id.red_dot);
		mStatusTextView = (TextView) findViewById(R.id.txt_status);
		
		mRecordStatusStopIcon = (ImageView) findViewById(R.id.img_record_stop);
		mRecordStatusEncodingView = (RoundProgerssView) findViewById(com.tencent.qqgamemi.plugin.dpsrp.R.id.record_encoding_progress_bar);
		if(QMiCommon.isLockPosition) {
			this.lockMove();
		}
	}


	/**
	 * ENCODING and PREVIEW stop the clock here; RECORDING restarts it inside
	 * updateRecordingStatus.
	 */
	private void updateStatus(Status status) {
		mStatus = status;

		switch (mStatus) {
		case RECORDING:
			updateRecordingStatus();
			break;
		case ENCODING:
            stopTimer();
			updateEncodingStatus();
			break;
		case PREVIEW:
            stopTimer();
			updatePreviewStatus();
			break;
		default:
			break;
		}
	}
	public void startRecord() {
		updateStatus(Status.RECORDING);

	}
	public void startEncoding() {
		updateStatus(Status.ENCODING);
	}

	public void startPreview(String filePath) {
		mFilePath = filePath;
		updateStatus(Status.PREVIEW);
	}

	private void stopTimer(){
        if(mClock != null){
            SimpleClock.cancel(mClock);
        }
    }

	public void updateProgress(float progress) {
		// Progress is ignored outside ENCODING.
		if (mRecordStatusEncodingView != null && mStatus ==Status.ENCODING) {
			mRecordStatusEncodingView.setProgress(progress);
		}
	}

	public long getRecordInteval(){
		return this.interval;
	}

	private void updateRecordingStatus() {
		mRecordStatusEncodingView.setVisibility(View.GONE);
		mRecordStatusStopIcon.setVisibility(View.VISIBLE);
        stopTimer();
		// Resets the base that elapsed time is measured from; updateResumeStatus later moves it
		// forward.
		mStartTime = System.currentTimeMillis();
		// The callback returns true to keep going and false once the state has left RECORDING.
		mClock = SimpleClock.set(1000, 0, new OnClockListener() {

			@Override
			public boolean onClockArrived(Clock clock) {
				if (getStatus() != Status.RECORDING) {
					return false;
				}
				final String s;
				if (isWarn && warnMessage != null) {
					s = warnMessage;
				} else {
					interval = System.currentTimeMillis() - mStartTime;
					// For example, an interval of 65400 ms becomes 65 seconds, which DateUtil
					// formats for display.
					int seconds = (int) (interval / 1000);
					s = DateUtil.getVideoRecordDuration(seconds);
				}
				// Posts the text to the main thread and checks the state again, since the state
				// can change before the runnable runs.
				mHandler.post(new Runnable() {
						@Override
						public void run() {
                            if (getStatus() == Status.RECORDING)
                                setStatusText(s, true);
					}
				});

				return true;
			}
		});
		
		// The stop icon blinks from alpha 1 to 0.2 over 1200 ms, reversing with no end (repeat
		// count -1), until a stop tap or onDestroy cancels it.
		mAlphaAnimator = ObjectAnimator.ofFloat(mRecordStatusStopIcon, "alpha", 1f, 0.2f);
		mAlphaAnimator.setDuration(1200);
		mAlphaAnimator.setRepeatCount(-1);
		mAlphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		mAlphaAnimator.start();
	}
	
	private void setStatusText(String text,boolean isShowRedDog){
		// Empty text is ignored, so the previous text stays.
		if(!TextUtils.isEmpty(text)){
			mStatusTextView.setText(text);
			setRedDog(isShowRedDog);
		}
	}

	private void setRedDog(boolean isShow){
		if(isShow){
			this.redDog.setVisibility(View.VISIBLE);
		}else{
			this.redDog.setVisibility(View.GONE);
		}
	}

	private void setStatusText(int resId,boolean isShowRedDog) {
		mStatusTextView.setText(resId);
		setRedDog(isShowRedDog);
	}

	private void updateEncodingStatus() {
		mRecordStatusEncodingView.setVisibility(View.VISIBLE);
		mRecordStatusStopIcon.setVisibility(View.GONE);
		setStatusText(R.string.encoding,false);
		
	}
	
	private void updatePreviewStatus(){
		mRecordStatusEncodingView.setVisibility(View.GONE);
		mRecordStatusStopIcon.setVisibility(View.VISIBLE);

        // Scans the file first, then fires a panel tap 100 ms later, which in PREVIEW passes
        // mFilePath to onPreviewBtnClick.
        Context ctx = getContext();
		 VideoUtil.scanFile(ctx, mFilePath);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPanelClick();
            }
        }, 100);
	}


	public void updatePauseStatus() {
		if (mPauseTimePoint == 0) mPauseTimePoint = System.currentTimeMillis();
	}
	public void updateResumeStatus() {
		// Shifts the start by the paused span. For example, start 10000, pause 20000 and resume
		// 25000 give a start of 15000, so 5 s are left out.
		mStartTime += System.currentTimeMillis() - mPauseTimePoint;
		mPauseTimePoint = 0;
	}

	public void updateWarningStatus(String warnMessage,final int lengthShort){
		this.warnMessage = warnMessage;
		this.warnTimeCount = 0;
		this.isWarn = true;
		// Cancels any running warning clock so that only one counts down.
		if (this.warnClock != null && !this.warnClock.isCanceled()) {
			this.warnClock.cancel();
		}
		warnClock = SimpleClock.set(1000, 0, new OnClockListener(){
			@Override
			public boolean onClockArrived(Clock clock) {
				// With lengthShort 3, ticks 1 to 3 raise the count to 3 and tick 4 clears isWarn,
				// so the warning lasts about four ticks.
				if (warnTimeCount >= lengthShort) {
					warnTimeCount = 0;
					isWarn = false;
					warnClock.cancel();
					return false;
				}
				warnTimeCount++;
				return true;
			}
		});

	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
        }
		if (this.warnClock != null) {
			this.warnClock.cancel();
		}
    }

	/**
	 * Implemented by the owner; stop is called only from RECORDING and preview only from PREVIEW.
	 */
	public interface RecordSatusDialogListener {
		void onStopRecordBtnClick();
		void onPreviewBtnClick(String filePath);
	}

}
