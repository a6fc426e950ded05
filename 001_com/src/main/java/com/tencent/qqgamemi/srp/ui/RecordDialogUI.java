/*
 * Builds and drives the views of the floating record button for the RecordDialog that owns it,
 * which calls in on each Status change and is queried back for the current status. While
 * recording, a one-second SimpleClock refreshes an elapsed-time label, or shows a temporary
 * warning timed by a second clock, and a looping alpha animation pulses the icon; pause and resume
 * shift the start time so paused time is not counted. Taps on the button are routed by status to
 * the owner's controller or to the RecordSatusDialogListener callbacks. Views exist only after
 * onViewCreated.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.RoundProgerssView;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

public class RecordDialogUI implements View.OnClickListener {
    private String TAG = RecordDialogUI.class.getSimpleName();

    private RecordDialog mFloatPanel;
    private Context mContext;
    private RecordSatusDialogListener mListener;
    private RelativeLayout recordLayout;//录屏设置
    private ProgressWheel progressWheel;
    private ImageView ic_start;
    private ImageView ic_reddot;
    private TextView txt_status;
    private RoundProgerssView roundProgerssView;
    private String mFilePath;
    private ObjectAnimator mAlphaAnimator;
    private SimpleClock mClock;
    private SimpleClock warnClock;
    private String warnMessage;
    /**
     * Volatile because it is read by the recording clock callback, which hands its UI work to the
     * main thread, and written by the warning clock and updateWarningStatus.
     */
    private volatile boolean isWarn = false;
    private int warnTimeCount = 0;
    /**
     * Last elapsed recording time in ms, refreshed on each non-warning clock tick; read by
     * getRecordInteval and the 3 s stop rule in onClick.
     */
    private long interval = 0;
    /**
     * Time of the last accepted stop tap, -1 before any.
     */
    private long mLastClickTime = -1;

    /**
     * Set once initView has looked up the views; setInitRecordView does nothing before that.
     */
    private boolean isInit = false;
	/**
	 * Keeps setStartRecordView from restyling on every non-INIT status; cleared by
	 * setInitRecordView.
	 */
	private boolean isStartRecordView = false;
	
    /**
     * Recording start in epoch ms, moved forward by updateResumeStatus so paused time is excluded.
     */
    public long mStartTime;
    /**
     * Start of the current pause, 0 when not paused.
     */
    private long mPauseTimePoint;

    public RecordDialogUI(RecordDialog mFloatPanel, Context context, RecordSatusDialogListener listener) {
        this.mContext = context;
        this.mFloatPanel = mFloatPanel;
        this.mListener = listener;

    }

    public void onViewCreated(View view) {
        initView(view);
    }

    private void initView(View view) {
        this.recordLayout = (RelativeLayout)view.findViewById(R.id.record_layout);
        this.recordLayout.setOnClickListener(this);
        this.progressWheel = (ProgressWheel) view.findViewById(R.id.pb_progress);
        this.ic_start = (ImageView) view.findViewById(R.id.img_record_start);
        this.ic_reddot = (ImageView) view.findViewById(R.id.red_dot);
        this.roundProgerssView = (RoundProgerssView) view.findViewById(R.id.record_encoding_progress_bar);
        this.txt_status = (TextView)view.findViewById(R.id.txt_status);        
        isInit = true;
    }

    /**
     * Called from onClick: onStopRecordBtnClick in RECORDING, onPreviewBtnClick in PREVIEW.
     */
    public interface RecordSatusDialogListener {
        void onPreviewBtnClick(String filePath);
        void onStopRecordBtnClick();
    }

    public TextView getStatusView() {
        return txt_status;
    }
    /**
     * Idle look: black circle, upload wheel visible, status text hidden with the finish notice
     * preloaded, so RecordDialog only needs to toggle its visibility.
     */
    public void setInitRecordView() {
        if(isInit) {
            isStartRecordView = false;
            recordLayout.setBackgroundResource(R.drawable.circle_black_bg);
            progressWheel.setVisibility(View.VISIBLE);
            ic_start.setImageResource(R.drawable.ic_record_front);
            ic_start.setVisibility(View.VISIBLE);
            ic_reddot.setVisibility(View.GONE);
            roundProgerssView.setVisibility(View.GONE);
            setRecordStatusViewRedDot(false);
            txt_status.setText(mContext.getResources().getString(R.string.record_warn_finish));
            txt_status.setVisibility(View.GONE);
            stopAnimation();
        }
    }

    /**
     * Recording look: red circle, wheel and red dot hidden, empty status text shown with its left
     * dot.
     */
    public void setStartRecordView() {
		if(!isStartRecordView) {
            isStartRecordView = true;
            recordLayout.setBackgroundResource(R.drawable.circle_red_bg);
			progressWheel.setVisibility(View.GONE);
			ic_start.setImageResource(R.drawable.ic_recording);
			ic_reddot.setVisibility(View.GONE);
			roundProgerssView.setVisibility(View.GONE);
            setRecordStatusViewRedDot(true);
			txt_status.setText("");
			txt_status.setVisibility(View.VISIBLE);
		}
    }

    private void setRecordStatusViewRedDot(boolean isRedDot) {
        // Resource id 0 clears the left drawable.
        int redDot = 0;
        if(isRedDot) {
            redDot = R.drawable.reddot_bg;
        }
        txt_status.setCompoundDrawablesWithIntrinsicBounds(redDot, 0, 0, 0);
    }

    public void updateProgressWheel(int progress){
       if(progressWheel != null) {
           // 360 is the full circle from RecordDialog's progress mapping, so a finished upload
           // hides the wheel.
           if(progress >= 360) {
               progressWheel.setVisibility(View.GONE);
           }else {
               progressWheel.setVisibility(View.VISIBLE);
               progressWheel.setProgress(progress);
           }
       }
    }

    public void updateRedDot(boolean redDot) {
        if(ic_reddot != null) {
            int visible = redDot ? View.VISIBLE : View.GONE;
            ic_reddot.setVisibility(visible);
        }
    }

    public void updateInitRecordStatusView(boolean visible) {
        if(txt_status != null) {
            int visible_i = visible ? View.VISIBLE : View.GONE;
            txt_status.setVisibility(visible_i);
        }
    }

    private void updateStartRecordStatusView(String status, boolean visible) {
        // The view is always shown; text and left dot change only for a non-empty status.
        updateInitRecordStatusView(true);
        if(!TextUtils.isEmpty(status)) {
            txt_status.setText(status);
            setRecordStatusViewRedDot(visible);
        }
    }

    public void updateRecordingStatus() {
        roundProgerssView.setVisibility(View.GONE);
        ic_start.setVisibility(View.VISIBLE);

        stopTimer();
        mStartTime = System.currentTimeMillis();
        // Ticks every 1000 ms and answers false once the owner leaves RECORDING. The label shows
        // the warning while one is active, otherwise the whole seconds since mStartTime, e.g. a
        // start 5000 ms ago gives 5.
        mClock = SimpleClock.set(1000, 0, new OnClockListener() {

            @Override
            public boolean onClockArrived(Clock clock) {
                if (mFloatPanel.getStatus() != RecordDialog.Status.RECORDING) {
                    return false;
                }
                final String text;
                if (isWarn && warnMessage != null) {
                    text = warnMessage;
                } else {
                    // interval is refreshed only here, so it keeps its last value while a warning
                    // is shown.
                    interval = System.currentTimeMillis() - mStartTime;
                    text = DateUtil.getVideoRecordDuration((int) (interval / 1000));
                }
                // The text is built in the clock callback and applied on the main thread; the
                // status is checked again because it may change before the runnable runs.
                QMiCommon.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mFloatPanel.getStatus() == RecordDialog.Status.RECORDING) {
                            updateStartRecordStatusView(text, true);
                        }
                    }
                });
                return true;
            }
        });
        // Any earlier animator is stopped before a new one starts, so two never run at once.
        stopAnimation();
        startAnimation();
    }

    /**
     * 呼吸灯动画
     */
    private void startAnimation() {
        // Fades 1 to 0.2 over 1200 ms and back, a 2.4 s cycle repeated until stopAnimation.
        mAlphaAnimator = ObjectAnimator.ofFloat(ic_start, "alpha", 1f, 0.2f);
        mAlphaAnimator.setDuration(1200);
        mAlphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAlphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mAlphaAnimator.start();
    }

    /**
     * 停止呼吸灯动画
     */
    private void stopAnimation() {
        if (mAlphaAnimator != null) {
            // Repeat count is zeroed before cancel and end, and alpha is restored to 1 because
            // stopping can leave the icon part-faded.
            mAlphaAnimator.setRepeatCount(0);
            mAlphaAnimator.cancel();
            mAlphaAnimator.end();
            ic_start.setAlpha(1.0f);
        }
    }

    public void updatePreviewStatus() {
        stopTimer();
        roundProgerssView.setVisibility(View.GONE);
        ic_start.setVisibility(View.VISIBLE);

        // Scans the path stored by startPreview; 100 ms later a simulated tap on the button, now
        // in PREVIEW, calls onPreviewBtnClick with that path.
        VideoUtil.scanFile(mContext, mFilePath);
        QMiCommon.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onClick(recordLayout);
            }
        }, 100);
    }

    public void updateEncodingStatus() {
        stopTimer();
        roundProgerssView.setVisibility(View.VISIBLE);
        ic_start.setVisibility(View.GONE);

        // The encoding text is shown without the left dot.
        updateStartRecordStatusView(mContext.getResources().getString(R.string.encoding), false);
    }

    /**
     * 进入预览
     */
    public void startPreview(String filePath) {
        // The path must be stored before updateStatus, whose PREVIEW branch scans it and later
        // passes it to the listener.
        mFilePath = filePath;
        mFloatPanel.updateStatus(RecordDialog.Status.PREVIEW);
    }

    /**
     * Shows message instead of the timer for lengthShort one-second ticks. A new call cancels any
     * running warning clock and restarts the count. With lengthShort 3 the count goes 1, 2, 3 on
     * three ticks and the fourth tick clears the warning.
     */
    public void updateWarningStatus(final String message, final int lengthShort) {
        warnMessage = message;
        warnTimeCount = 0;
        isWarn = true;
        if(warnClock != null) {
            if(!warnClock.isCanceled()) {
                warnClock.cancel();
            }
        }
        warnClock = SimpleClock.set(1000, 0, new OnClockListener() {

            @Override
            public boolean onClockArrived(Clock clock) {
                if (warnTimeCount >= lengthShort) {
                    warnTimeCount = 0;
                    isWarn = false;
                    warnClock.cancel();
                    return false;
                } else {
                    warnTimeCount++;
                    return true;
                }

            }
        });
    }

    public void updatePauseStatus() {
        // Only the first of repeated pause calls is recorded, until resume resets the point to 0.
        if (mPauseTimePoint == 0) {
            mPauseTimePoint = System.currentTimeMillis();
        }
    }

    public void updateResumeStatus() {
        // Shifts the start by the paused span, e.g. pause at 10 s and resume at 15 s move the
        // start 5 s later, so 20 s of wall time reads as 15 s. Relies on an earlier
        // updatePauseStatus having set the pause point.
        mStartTime += System.currentTimeMillis() - mPauseTimePoint;
        mPauseTimePoint = 0;
    }

    public long getRecordInteval() {
        return interval;
    }

    private void stopTimer() {
        // Cancels the recording clock; mClock keeps its reference.
        if (mClock != null) {
            SimpleClock.cancel(mClock);
        }
    }

    /**
     * 设置录制窗口的位置
     * @param initPosition 初始位置，0到1之间按屏幕比例计算
     * @param backupPosition 保存的位置，(-1, -1) 表示未保存
     */
    protected void initPosition(PointF initPosition, Point backupPosition) {
		float x = initPosition.x;
        float y = initPosition.y;
		WindowManager windowManager = (WindowManager)this.mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = mFloatPanel.getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		Point point = backupPosition;
        // A saved position with neither coordinate at -1 wins over the configured fractions; both
        // branches copy it as is.
        if((point.x != -1) && (point.y != -1)){
            if (point.equals(0, 0)){//if backupPosition = (0, 0), position = (0, 0)
                layoutParams.x = 0;
                layoutParams.y = 0;
            } else {
                layoutParams.x = point.x;
                layoutParams.y = point.y;
            }
        } else {
            // Per axis, a negative value means an edge, 0..1 is a screen fraction with the panel
            // centred on it, above 1 is absolute pixels. E.g. x 0.5 on a 1080 px wide screen with
            // a 100 px panel gives 540 - 50 = 490.
            if (x < 0.0F) {
                layoutParams.x = 0;
            } else if (x <= 1.0F) {
                layoutParams.x = ((int)(x * displayMetrics.widthPixels - this.mFloatPanel.getViewContainer().getMeasuredWidth() / 2));
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                }
            } else {
                layoutParams.x = ((int)x);
            }
            // A negative y places the panel at the bottom: screen height minus panel height, e.g.
            // 1920 - 100 = 1820.
            if (y < 0.0F) {
                layoutParams.y = (displayMetrics.heightPixels - this.mFloatPanel.getViewContainer().getMeasuredHeight());
            } else if (y <= 1.0F) {
                layoutParams.y = ((int)(y * displayMetrics.heightPixels - this.mFloatPanel.getViewContainer().getMeasuredHeight() / 2));
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                }
            } else {
                layoutParams.y = ((int)y);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The view is disabled for 500 ms so repeated taps are ignored.
        v.setEnabled(false);
        // 防止快速点击，500毫秒后解锁
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);
        switch (v.getId()) {
            case R.id.record_layout:
                // ENCODING has no branch, so taps during encoding do nothing.
                switch (mFloatPanel.getStatus()) {
                    // An idle tap closes this panel and opens the expanded dialog.
                    case INIT:
                        SrpUIController.getInstance().dismissRecordDialog();
                        SrpUIController.getInstance().showExpandeDialog(mContext);
                        break;
                    case RECORDING:
						LogUtil.i(TAG, "allRecordTime is " + interval);
						// Stop is refused until interval reaches 3000 ms; since interval refreshes
						// once a second, the effective minimum can be slightly over 3 s.
						if(interval < 3000) {//大于3s 才能停止录屏
							return;
						}
						LogUtil.i(TAG, "allRecordTime is over 3000");
                        long nowTime = System.currentTimeMillis();
                        // A second stop within 300 ms of the last accepted one is also ignored.
                        if(mLastClickTime > 0 && nowTime - mLastClickTime < 300) {//防止快速点击
                            return;
                        }
                        mLastClickTime = nowTime;
                        // Timer and pulse stop before the listener is notified, so the label
                        // freezes at the stop time.
                        SimpleClock.cancel(mClock);
                        stopAnimation();
					    if (mListener != null) {
						    mListener.onStopRecordBtnClick();
					    }
                        break;
                    case PREVIEW:
                        if (mListener != null) {
                            mListener.onPreviewBtnClick(mFilePath);
                        }
                        break;
                }
            default:
                break;
        }
    }

    public void onDestroy() {
        // Only the warning clock is cancelled here; the recording clock is stopped by stopTimer or
        // ends once the status leaves RECORDING.
        if(warnClock != null) {
            warnClock.cancel();
        }
    }

}
