/*
 * Drives the floating record button's views through the init, recording, encoding and preview
 * states, based on the status that the owning RecordDialog reports. onViewCreated must run first,
 * because it binds the views and sets isInit, which setInitRecordView checks. While recording, a
 * one-second SimpleClock recomputes the elapsed time from mStartTime and posts the text to the
 * main thread. Pause and resume shift mStartTime so that paused time is left out. A warning can
 * replace the elapsed-time text for a while, and taps on the layout are routed by status to the
 * controller or the listener.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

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
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.component.RoundProgerssView;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

/**
 * 录制悬浮窗
 *
 */
public class RecordDialogUI implements View.OnClickListener {
	private final String TAG = "RecordDialogUI";
	private RecordDialog mFloatPanel;
	private Context mContext;
	private RelativeLayout recordLayout;
	private ProgressWheel progressWheel;
	private ImageView ic_reddot;
	private ImageView ic_start;
	private TextView txt_status;
	private String mFilePath;
	private RoundProgerssView roundProgerssView;
	private SimpleClock mClock;
	private SimpleClock warnClock;
	/**
	 * Set while a warning message should replace the elapsed time; the warning clock clears it
	 * after shortLength ticks, and the recording clock reads it.
	 */
	private volatile boolean isWarn = false;
	private String warnMessage;
	private int warnTimeCount = 0;
	private RecordSatusDialogListener mListener;
	public long mStartTime;
	/**
	 * Elapsed recording milliseconds, refreshed on each recording clock tick when no warning is
	 * shown; onClick requires at least 3000 before a stop is accepted.
	 */
	private long interval = 0;
	/**
	 * Stays at -1 until the first accepted stop tap, so the 300 ms repeat check is skipped that
	 * first time.
	 */
	private long mLastClickTime = -1;
	/** 暂停时间点 */
	private long mPauseTimePoint;

	/** View 是否初始化完成 */
	private boolean isInit = false;
	/** 当前录制 View 状态 */
	private boolean isStartRecordView = false;
	private ObjectAnimator mAlphaAnimator;

	public RecordDialogUI(RecordDialog floatPanel, Context context,
			RecordSatusDialogListener listener) {
		this.mContext = context;
		this.mFloatPanel = floatPanel;
		this.mListener = listener;
	}

	public void onViewCreated(View view) {
		initView(view);
	}

	private void initView(View view) {
		recordLayout = (RelativeLayout) view.findViewById(R.id.record_layout);
		recordLayout.setOnClickListener(this);
		progressWheel = (ProgressWheel) view.findViewById(R.id.pb_progress);
		ic_start = (ImageView) view.findViewById(R.id.img_record_start);
		ic_reddot = (ImageView) view.findViewById(R.id.red_dot);
		roundProgerssView = (RoundProgerssView) view
				.findViewById(R.id.record_encoding_progress_bar);
		txt_status = (TextView) view.findViewById(R.id.txt_status);
		isInit = true;
	}

	/**
	 * 获取录制状态控件
	 * @return TextView
	 */
	public TextView getStatusView() {
		return txt_status;
	}
	
	/**
	 * 设置初始化 view
	 */
	public void setInitRecordView() {
		// The views stay null until initView runs, so this returns early instead of touching them.
		if (!isInit)
			return;

		isStartRecordView = false;
		recordLayout.setBackgroundResource(R.drawable.circle_black_bg);
		progressWheel.setVisibility(View.VISIBLE);
		ic_start.setImageResource(R.drawable.ic_record_front);
		ic_start.setVisibility(View.VISIBLE);
		ic_reddot.setVisibility(View.GONE);
		roundProgerssView.setVisibility(View.GONE);
		setRecordStatusViewRedDot(false);
		txt_status.setText(mContext.getResources().getString(
				R.string.record_warn_finish));
		txt_status.setVisibility(View.GONE);
		stopAnimation();
	}

	/**
	 * 设置录制中 View
	 */
	public void setStartRecordView() {
		// Only setInitRecordView clears this flag, so the recording look is applied once per
		// recording even if this is called repeatedly.
		if (isStartRecordView)
			return;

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

	/**
	 * 设置录制提示面板红点
	 * 
	 * @param isStartRecord
	 * 		是否在录制
	 */
	private void setRecordStatusViewRedDot(boolean isStartRecord) {
		// A drawable id of 0 removes the left drawable, so the red dot shows only while recording.
		int dawableId = isStartRecord ? R.drawable.reddot_bg : 0;
		txt_status.setCompoundDrawablesWithIntrinsicBounds(dawableId, 0, 0, 0);
	}

	/**
	 * 更新进度条
	 * 
	 * @param value
	 */
	public void updateProgressWheel(int value) {
		if (progressWheel != null) {
			// Values of 360 or more hide the wheel; a lower value such as 180 keeps it visible and
			// sets that progress.
			if (value >= 360) {
				progressWheel.setVisibility(View.GONE);
			} else {
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.setProgress(value);
			}
		}
	}

	public void updateRedDot(boolean show) {
		if (ic_reddot != null) {
			int visibility = show ? View.VISIBLE : View.GONE;
			ic_reddot.setVisibility(visibility);
		}
	}

	/**
	 * 更新状态控件可见性
	 * 
	 * @param show
	 */
	public void updateInitRecordStatusView(boolean show) {
		if (txt_status != null) {
			int visibility = show ? View.VISIBLE : View.GONE;
			txt_status.setVisibility(visibility);
		}
	}

	/**
	 * 更新状态
	 * 
	 * @param content
	 */
	private void updateStartRecordStatusView(String content, boolean visible) {
		updateInitRecordStatusView(true);
		// Visibility is forced on before this check, so empty content leaves the old text and
		// drawable in place but still shows them.
		if (TextUtils.isEmpty(content))
			return;
		txt_status.setText(content);
		setRecordStatusViewRedDot(visible);
	}

	/**
	 * 更新悬浮窗为录制中状态
	 */
	public void updateRecordingStatus() {
		roundProgerssView.setVisibility(View.GONE);
		ic_start.setVisibility(View.VISIBLE);
		// Cancels any earlier recording clock so that repeated calls do not leave two clocks
		// ticking.
		stopTimer();
		// Resetting mStartTime restarts the elapsed count at zero; updateResumeStatus later moves
		// it forward by each pause.
		mStartTime = System.currentTimeMillis();
		mClock = SimpleClock.set(1000, 0, new OnClockListener() {

			@Override
			public boolean onClockArrived(Clock clock) {
				if (RecordDialog.Status.RECORDING != mFloatPanel.getStatus()) {
					return false;
				}
				final String time;
				if (isWarn  && warnMessage != null) {
					time = warnMessage;
				} else {
					// Example: with mStartTime 65,400 ms ago, interval is 65400 and 65 whole
					// seconds are formatted, because the integer division drops the fraction.
					interval = System.currentTimeMillis() - mStartTime;
					time = DateUtil.getVideoRecordDuration((int) (interval / 1000));
				}
				QMiCommon.runOnMain(new Runnable() {
					public void run() {
						// The status is checked again on the main thread because it can change
						// between the clock tick and the moment the posted runnable runs.
						if (RecordDialog.Status.RECORDING == mFloatPanel
								.getStatus()) {
							updateStartRecordStatusView(time, true);
						}
					}
				});
				return true;
			}
		});
		// Stopping first cancels any previous animator before a new one replaces mAlphaAnimator.
		stopAnimation();
		startAnimation();
	}

	private void startAnimation() {
		// Fades ic_start from full alpha to 0.2 over 1200 ms and back again, repeating until
		// stopAnimation runs.
		mAlphaAnimator = ObjectAnimator.ofFloat(ic_start, "alpha", 1f, 0.2f);
		mAlphaAnimator.setDuration(1200);
		mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAlphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
		mAlphaAnimator.start();
	}

	private void stopAnimation() {
		if (mAlphaAnimator != null) {
			// The repeat count is zeroed before cancel and end, and alpha is reset to 1 so the
			// icon is not left partly faded.
			mAlphaAnimator.setRepeatCount(0);
			mAlphaAnimator.cancel();
			mAlphaAnimator.end();
			ic_start.setAlpha(1.0f);
		}
	}

	/**
	 * 更新预览
	 */
	public void updatePreviewStatus() {
		stopTimer();
		roundProgerssView.setVisibility(View.GONE);
		ic_start.setVisibility(View.VISIBLE);
		// mFilePath is set only by startPreview, so that method must supply the path first; after
		// 100 ms a simulated tap on the layout runs the PREVIEW branch of onClick.
		VideoUtil.scanFile(mContext, mFilePath);
		QMiCommon.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onClick(recordLayout);
			}
		}, 100);
	}

	/**
	 * 更新转码中状态
	 */
	public void updateEncodingStatus() {
		stopTimer();
		roundProgerssView.setVisibility(View.VISIBLE);
		ic_start.setVisibility(View.GONE);
		updateStartRecordStatusView(mContext.getResources().getString(
				R.string.encoding), false);
	}

	/**
	 * 开始预览
	 * @param filepath
	 * 		视频文件路径
	 */
	public void startPreview(String filepath) {
		// The path is stored before the status change so that any preview handling triggered by it
		// sees the new file.
		this.mFilePath = filepath;
		mFloatPanel.updateStatus(RecordDialog.Status.PREVIEW);
	}

	/**
	 * 更新警告状态
	 * 
	 * @param warn
	 * @param shortLength
	 * 		长度
	 */
	public void updateWarningStatus(String warn, final int shortLength) {
		// A new warning resets the count and replaces any running warning clock, so only the
		// latest warning's length applies.
		warnMessage = warn;
		warnTimeCount = 0;
		isWarn = true;
		if (warnClock != null && !warnClock.isCanceled()) {
			warnClock.cancel();
		}
		warnClock = SimpleClock.set(1000, 0, new OnClockListener() {
			@Override
			public boolean onClockArrived(Clock clock) {
				// With shortLength 3, the first three ticks raise the count to 3, and the fourth
				// clears isWarn and cancels the clock.
				if(warnTimeCount >= shortLength){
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

	/**
	 * 更新暂停状态
	 */
	public void updatePauseStatus() {
		// Only the first pause records a time point, so repeated pause calls do not move it.
		if (mPauseTimePoint == 0) {
			mPauseTimePoint = System.currentTimeMillis();
		}
	}

	/**
	 * 更新恢复录制状态
	 */
	public void updateResumeStatus() {
		// Adds the paused span to the start time: paused at 10,000 and resumed at 14,000 moves
		// mStartTime by 4000 ms, so the elapsed time leaves out the pause.
		mStartTime += System.currentTimeMillis() - mPauseTimePoint;
		mPauseTimePoint = 0;
	}

	/**
	 * 获取录制时间间隔
	 * 
	 * @return long 时间\ms
	 */
	public long getRecordInteval() {
		return interval;
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		if (mClock != null) {
			SimpleClock.cancel(mClock);
		}
	}

	/**
	 * A systemPos of -1 on either axis means no saved position, so srpcPer is used: a negative x
	 * places the panel at the left and a negative y at the bottom, a value from 0 to 1 is a screen
	 * fraction centred on the panel and clamped at 0, and a value above 1 is taken as pixels.
	 */
	protected void initPosition(PointF srpcPer, Point systemPos) {
		float presetX = srpcPer.x;
		float presetY = srpcPer.y;

		WindowManager wm = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wl = mFloatPanel.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// 系统位置无效时按预设比例定位
		if (systemPos.x == -1 || systemPos.y == -1) {
			if (presetX < 0) {
				wl.x = 0;
			} else if (presetX <= 1) {
				// Example: a width of 1080, presetX 0.5 and a panel width of 200 give 540 - 100 =
				// 440.
				wl.x = (int) (dm.widthPixels * presetX
						- mFloatPanel.getViewContainer().getMeasuredWidth() / 2);
				if (wl.x < 0) {
					wl.x = 0;
				}
			} else {
				wl.x = (int) presetX;
			}
			if (presetY < 0) {
				wl.y = dm.heightPixels
						- mFloatPanel.getViewContainer().getMeasuredHeight();
			} else if (presetY <= 1) {
				wl.y = (int) (dm.heightPixels * presetY
						- mFloatPanel.getViewContainer().getMeasuredHeight() / 2);
				if (wl.y < 0) {
					wl.y = 0;
				}
			} else {
				wl.y = (int) presetY;
			}
		} else {
			if (systemPos.equals(0, 0)) {
				wl.x = 0;
				wl.y = 0;
			} else {
				wl.x = systemPos.x;
				wl.y = systemPos.y;
			}
		}
	}

	public interface RecordSatusDialogListener {
		void onPreviewBtnClick(String videoPath);

		void onStopRecordBtnClick();
	}

	@Override
	public void onClick(final View v) {
		// Disables the tapped view for 500 ms to absorb rapid repeat taps; the switch below still
		// handles this tap.
		v.setEnabled(false);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 500);
		if (v.getId() == R.id.record_layout) {
			switch (mFloatPanel.getStatus()) {
				case INIT :
					// In INIT, the tap swaps this dialog for the expanded dialog through
					// SrpUIController.
					SrpUIController.getInstance().dismissRecordDialog();
					SrpUIController.getInstance().showExpandeDialog(mContext);
					break;
				case RECORDING : {
					LogUtil.i(TAG, "allRecordTime is " + interval);
					// interval only changes on clock ticks, so a stop tap counts only after a tick
					// has recorded at least 3000 ms.
					if (interval < 3000)
						return;

					LogUtil.i(TAG, "allRecordTime is over 3000");

					long nowTime = System.currentTimeMillis();
					long d = nowTime - mLastClickTime;
					// A second debounce: a stop tap within 300 ms of the last accepted one is
					// dropped.
					if (mLastClickTime > 0 && d < 300) {
						return;
					}
					mLastClickTime = nowTime;
					// The timer and animation stop before the listener is called, so the display
					// keeps the last time shown.
					SimpleClock.cancel(mClock);
					stopAnimation();
					if (mListener != null) {
						mListener.onStopRecordBtnClick();
					}
					break;
				}
				case PREVIEW : {
					if (mListener != null) {
						mListener.onPreviewBtnClick(mFilePath);
					}
					break;
				}
			}
		}
	}

	public void onDestroy() {
		// Only the warning clock is cancelled here; the recording clock is cancelled by stopTimer
		// or by the stop tap.
		if (warnClock != null) {
			warnClock.cancel();
		}
	}
}
