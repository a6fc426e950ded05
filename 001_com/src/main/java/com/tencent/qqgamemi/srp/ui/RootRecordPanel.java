/*
 * A draggable floating panel that drives a root screen recording through five states: normal,
 * starting, recording, encoding and finish. A tap on the record layout moves to starting and asks
 * RootRecordTask to authorize and then start recording. A tap on the recording layout moves to
 * encoding and stops the recording. switchRecordStatus is the single place that swaps layouts, the
 * one-second timer and the blinking icon, and it stores the state in a static RecordState shared
 * by every instance, so a recreated panel resumes the elapsed time. The panel's position comes
 * from RecordSettings or from QMiCommon, and it is saved on every move.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.agent.RecordTaskImp;
import com.tencent.qqgamemi.srp.agent.root.RootRecordTask;
import com.tencent.qqgamemi.srp.ui.component.MovableClickFloatPanel;
import com.tencent.qqgamemi.srp.ui.component.RoundProgerssView;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.Utility;

public class RootRecordPanel extends MovableClickFloatPanel {
    private static final String TAG = "RootRecordPanel|Qmi";

    /**
     * State codes stored in sRecordState; a finished recording returns to NORMAL by itself after 3
     * s.
     */
    public static final int RECORD_STATUS_NORMAL = 0;
    public static final int RECORD_STATUS_STARTING_RECORD = 1;
    public static final int RECORD_STATUS_RECORDING = 2;
    public static final int RECORD_STATUS_ENCODING = 3;
    public static final int RECORD_STATUS_FINISH = 4;

    private View mRecordLayout;
    private View mRecordingLayout;
    private ImageView mRecordStatusStopIcon;
    private TextView mStatusTextView;
    private RoundProgerssView mRecordStatusEncodingView;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Until this is true the views are null, so switchRecordStatus only stores the state.
     */
    private boolean mIsCreate = false; // Panel是否被创建

    /**
     * Length in seconds of the last finished recording, copied from sRecordState on entering
     * FINISH.
     */
    private int mRecordTime = 0;
    /**
     * Static, so the current state and start time outlive a destroyed panel and are seen by any
     * new instance.
     */
    private static RecordState sRecordState = new RecordState();
    private ObjectAnimator mAlphaAnimator;
    /**
     * Handle of the repeating one-second clock; stopRecordTimer cancels it.
     */
    private SimpleClock mClock;

    public RootRecordPanel(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.layout_record_root);
        setPoint();
        bindView();
        mIsCreate = true;
        // Replays the state stored while no panel existed; for example, RECORDING here resumes the
        // timer from the old start time instead of zero.
        switchRecordStatus(sRecordState.getCurState());
    }

    private void bindView() {
        mRecordLayout = findViewById(R.id.record_layout);
        mRecordingLayout = findViewById(R.id.recording_layout);
        bindViewForRecord();
        bindViewForRecording();
    }

    /**
     * Blocks taps on the recording layout for disabledTime ms, then re-enables it only if the
     * panel is not finishing.
     */
    private void disableRecordingLayout(int disabledTime) {
        mRecordingLayout.setEnabled(false);
        mRecordingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()) mRecordingLayout.setEnabled(true);
            }
        }, disabledTime);
    }

    private void bindViewForRecord() {
        mRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "点击启动录制,当前状态: " + getStatus());
                // When mClickable is false, the touch was a drag of the panel, not a tap.
                if (!mClickable) {
                    LogUtil.e(TAG, "Panel不可点, 在做移动操作");
                    return;
                }

                // Runs before the status check, so even a rejected tap blocks the newly shown stop
                // layout for 1 s.
                disableRecordingLayout(1000);

                LogUtil.i(TAG, "点击开始录制, 当前状态: " + getStatus());
                // Only NORMAL may start; repeated taps while starting or recording are ignored
                // here.
                if (getStatus() != RootRecordPanel.RECORD_STATUS_NORMAL) {
                    LogUtil.e(TAG, "状态非法");
                    return;
                }

                switchRecordStatus(RootRecordPanel.RECORD_STATUS_STARTING_RECORD);
                // recording starts whatever authTyp is; the panel stays in STARTING until
                // switchRecordStatus is called with RECORDING.
                RootRecordTask.getInstance().authRecord(new RecordTaskImp.AuthRecordCallback() {

                    @Override
                    public void getAuthState(int authTyp) {
                        LogUtil.i(TAG, "authTyp is " + authTyp);
                        RootRecordTask.getInstance().startRecord();
                    }

                });
            }
        });
    }

    private void bindViewForRecording() {
        mRecordingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "点击停止录制,当前状态: " + getStatus());
                if (!mClickable) {
                    LogUtil.e(TAG, "Panel不可点，在做移动操作");
                    return;
                }
                // Stopping is valid only while recording.
                if (getStatus() != RootRecordPanel.RECORD_STATUS_RECORDING) {
                    LogUtil.e(TAG, "状态非法");
                    return;
                }
                // ENCODING is set before stopRecord so the timer ticks stop changing the text and
                // updateEncodeProgress starts accepting progress.
                switchRecordStatus(RootRecordPanel.RECORD_STATUS_ENCODING);
                RootRecordTask.getInstance().stopRecord(0);
            }
        });
        // The timer, encoding and finish helpers use these views without null checks, so they
        // depend on bindView having run.
        mStatusTextView = (TextView) findViewById(R.id.txt_status);
        mRecordStatusStopIcon = (ImageView) findViewById(R.id.img_record_stop);
        mRecordStatusEncodingView = (RoundProgerssView) findViewById(R.id.record_encoding_progress_bar);
    }

    private void switchToNormal() {
        if (mRecordLayout != null) mRecordLayout.setVisibility(View.VISIBLE);
        if (mRecordingLayout != null) mRecordingLayout.setVisibility(View.INVISIBLE);
        // Leaves the status text as it was; only the layouts, the clock and the blinking change.
        stopRecordTimer();
        stopRecordingAnimator();
    }

    private void switchToRecording() {
        if (mRecordLayout != null) mRecordLayout.setVisibility(View.INVISIBLE);
        if (mRecordingLayout != null) mRecordingLayout.setVisibility(View.VISIBLE);
        // Cancels any earlier clock first so that repeated RECORDING calls never leave two clocks
        // ticking.
        stopRecordTimer();
        startRecordTimer();
        startRecordingAnimator();
    }

    private void updateRecordTime() {
        // Uses the interval from the last tick, not the current time; 65400 ms gives 65.
        mRecordTime = sRecordState.getInterval();
        LogUtil.d(TAG, "updateRecordTime, mRecordTime=" + mRecordTime);
    }

    public int getRecordTime() {
        LogUtil.d(TAG, "getRecordTime, mRecordTime=" + mRecordTime);
        return mRecordTime;
    }

    private void startRecordTimer() {
        mRecordStatusEncodingView.setVisibility(View.GONE);
        mRecordStatusStopIcon.setVisibility(View.VISIBLE);

        // sRecordState still holds the previous state here, because switchRecordStatus updates it
        // only after the switch.
        if (sRecordState.getCurState() != RootRecordPanel.RECORD_STATUS_RECORDING) {
            // 正常录制流程中，从正常状态进入到正在录制状态
            sRecordState.resetInterval();
        } else {
            LogUtil.i(TAG, "接上一个状态");
            // 已处于录制状态时，接上一个状态继续计时
            int interval = sRecordState.updateInterval();
            String time = DateUtil.getVideoRecordDuration(interval);
            mStatusTextView.setText(time);
        }

        // Fires every 1000 ms; each tick is posted to the main-looper handler so the TextView is
        // changed on the UI thread.
        mClock = SimpleClock.set(1000, 0, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock clock) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The interval and the text are updated only in RECORDING, so the
                        // encoding and finish labels stay.
                        if (getStatus() == RootRecordPanel.RECORD_STATUS_RECORDING) {
                            int interval = sRecordState.updateInterval();
                            String time = DateUtil.getVideoRecordDuration(interval);
                            mStatusTextView.setText(time);
                        }
                    }

                });
                return true;
            }
        });
    }

    private void stopRecordTimer() {
        if (mClock != null) {
            SimpleClock.cancel(mClock);
        }
    }

    private void stopRecordingAnimator() {
        if (mAlphaAnimator != null) {
            // The icon is forced back to full alpha because stopping can leave it partway through
            // a fade.
            mAlphaAnimator.setRepeatCount(0);
            mAlphaAnimator.cancel();
            mAlphaAnimator.end();
            mRecordStatusStopIcon.setAlpha(1.0f);
        }
    }

    private void startRecordingAnimator() {
        // Fades between 1 and 0.2 over 1.2 s and reverses endlessly, so the stop icon blinks while
        // recording.
        mAlphaAnimator = ObjectAnimator.ofFloat(mRecordStatusStopIcon, "alpha", new float[] { 1f, 0.2f });
        mAlphaAnimator.setDuration(1200);
        mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAlphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAlphaAnimator.start();
    }

    public void updateEncodeProgress(float progress) {
        // Progress is dropped before the views are bound or outside ENCODING.
        if (mRecordStatusEncodingView != null && getStatus() == RootRecordPanel.RECORD_STATUS_ENCODING) {
            mRecordStatusEncodingView.setProgress(progress);
        }
    }

    private void switchToEncoding() {
        // The recording layout stays visible and the clock keeps running; the RECORDING check in
        // the tick keeps this label.
        mRecordStatusEncodingView.setVisibility(View.VISIBLE);
        mRecordStatusStopIcon.setVisibility(View.GONE);
        mStatusTextView.setText(R.string.encoding);
    }

    private void switchToStartingRecord() {
        if (mRecordLayout != null) mRecordLayout.setVisibility(View.INVISIBLE);
        if (mRecordingLayout != null) mRecordingLayout.setVisibility(View.VISIBLE);

        mRecordStatusEncodingView.setVisibility(View.GONE);
        mRecordStatusStopIcon.setVisibility(View.VISIBLE);
        mStatusTextView.setText("启动中");
    }

    private void switchToFinish() {
        mRecordStatusEncodingView.setVisibility(View.GONE);
        mRecordStatusStopIcon.setVisibility(View.VISIBLE);
        mStatusTextView.setText("录制完成");
        // The tap block and the delayed return to NORMAL both last 3 s, so the stop layout cannot
        // be tapped while the finish label shows.
        disableRecordingLayout(3 * 1000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchRecordStatus(RECORD_STATUS_NORMAL);
            }
        }, 3 * 1000);
        stopRecordTimer();
        stopRecordingAnimator();
    }

    /**
     * 切换录制状态
     */
    public void switchRecordStatus(int status) {
        LogUtil.i(TAG, "switchRecordStatus, status:" + status);
        // The state is still stored, so onCreate can apply it later.
        if (!mIsCreate) {
            LogUtil.w(TAG, "switchRecordStatus, mIsCreate=" + mIsCreate);
            sRecordState.updateCurState(status);
            return;
        }
        switch (status) {
            case RootRecordPanel.RECORD_STATUS_NORMAL:
                switchToNormal();
                break;
            case RootRecordPanel.RECORD_STATUS_STARTING_RECORD:
                switchToStartingRecord();
                break;
            case RootRecordPanel.RECORD_STATUS_RECORDING:
                switchToRecording();
                break;
            case RootRecordPanel.RECORD_STATUS_ENCODING:
                switchToEncoding();
                break;
            case RootRecordPanel.RECORD_STATUS_FINISH:
                // Snapshot first: the stored interval is from the last tick before encoding, so it
                // can be up to about 1 s short.
                updateRecordTime();
                switchToFinish();
                break;
            default:
                break;
        }
        // Stored last so the helpers above can read the previous state.
        sRecordState.updateCurState(status);
    }

    public int getStatus() {
        // Reads the static state, so it reports changes made through any instance.
        return sRecordState.getCurState();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // The timer and animator are stopped, but sRecordState is kept for the next onCreate to
        // resume.
        stopRecordTimer();
        stopRecordingAnimator();
        super.onDestroy();
    }

    @Override
    public void show() {
        LogUtil.i(TAG, "show");
        super.show();
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        // Same cleanup as onDestroy; a later onCreate restarts the timer from the stored state.
        stopRecordTimer();
        stopRecordingAnimator();
        super.onStop();
    }

    @Override
    protected void onPanelMove() {
        // Every drag stores the window position, so the next panel reopens where it was left.
        savePosition();
    }

    public void savePosition() {
        WindowManager.LayoutParams l = getAttributes();
        int x = l.x;
        int y = l.y;
        RecordSettings.getInstance().setRecordIconPosition(x, y);
    }

    /**
     * 根据上次保存的位置或客户端指定的位置设置面板位置
     */
    private void setPoint() {
        LogUtil.d(TAG, "setPoint");
        // Takes the screen size from the default display to place the panel when there is no saved
        // position.
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams l = getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        Point point = RecordSettings.getInstance().getRecordIconPosition();
        LogUtil.i(TAG, "Last Pos:" + point.x + "," + point.y);
        LogUtil.i(TAG, "setPos, x: " + QMiCommon.recordPosX + ",y:" + QMiCommon.recordPosY);
        // -1 in either saved coordinate means nothing saved; then each QMiCommon value is a
        // fraction of the screen when between 0 and 1, absolute pixels above 1, and a negative
        // value means the right edge for x or the top for y.
        if (point.x == -1 || point.y == -1) {
            if (QMiCommon.recordPosX < 0) {
                l.x = displayMetrics.widthPixels - getViewContainer().getMeasuredWidth();
            } else if (QMiCommon.recordPosX <= 1) {
                // The fraction centers the panel on that point; for example, a width of 1080, x of
                // 0.5 and a panel width of 100 give 540 - 50 = 490, clamped at 0.
                l.x = (int) (displayMetrics.widthPixels * QMiCommon.recordPosX - getViewContainer()
                        .getMeasuredWidth() / 2);
                if (l.x < 0) {
                    l.x = 0;
                }
            } else {
                l.x = (int) QMiCommon.recordPosX;
            }
            if (QMiCommon.recordPosY < 0) {
                l.y = 0;
            } else if (QMiCommon.recordPosY <= 1) {
                l.y = (int) (displayMetrics.heightPixels * QMiCommon.recordPosY - getViewContainer()
                        .getMeasuredHeight() / 2);
                if (l.y < 0) {
                    l.y = 0;
                }
            } else {
                l.y = (int) QMiCommon.recordPosY;
            }
        } else {
            // A saved (0,0) is not used as is; the panel goes to the top, 100 dp left of the
            // right-edge position.
            if (point.equals(0, 0)) {
                l.x = displayMetrics.widthPixels - getViewContainer().getMeasuredWidth()
                        - Utility.getPixFromDip(100.0f, getContext());
                l.y = 0;
            } else {
                l.x = point.x;
                l.y = point.y;
            }
        }
    }

    /**
     * mStartTime and mInterval are in milliseconds; the getters return whole seconds.
     */
    private static class RecordState {
        private int mCurState = RECORD_STATUS_NORMAL;
        private long mInterval = 0;
        private long mStartTime;

        public int getCurState() {
            return mCurState;
        }

        public void updateCurState(int curState) {
            this.mCurState = curState;
        }

        public void resetInterval() {
            mStartTime = System.currentTimeMillis();
        }

        public int updateInterval() {
            // For example, a start at 10000 and now at 73500 give 63500 ms and return 63.
            mInterval = System.currentTimeMillis() - mStartTime;
            return (int) (mInterval / 1000);
        }

        public int getInterval() {
            return (int) (mInterval / 1000);
        }
    }
}
