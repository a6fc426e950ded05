/*
 * Drives the floating record panel's views through idle, recording, encoding and finish looks, and
 * turns clicks on the record circle into actions chosen by the owner dialog's status. bindViews
 * must run before the state methods, since they use the views directly; only showFinishState
 * checks viewsBound. startRecordingTimer schedules a per-second task. While the owner is
 * RECORDING, that task computes the elapsed time, or uses the text from showFixedTime while that
 * countdown is active, and posts it to the main thread. A click in RECORDING stops the timer and
 * tells the listener only after 3000 ms have been recorded; in PREVIEW it passes on the path
 * stored by onPreviewReady.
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
import com.tencent.component.utils.timer.ScheduledCallback;
import com.tencent.component.utils.timer.ScheduledTask;
import com.tencent.component.utils.timer.TaskTick;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.ui.component.ProgressWheel;
import com.tencent.qqgamemi.srp.ui.component.RoundProgerssView;
import com.tencent.qqgamemi.srp.util.MediaInfoUtils;
import com.tencent.qqgamemi.srp.util.VideoUtil;

public class RecordDialogPanel implements View.OnClickListener {
	private RecordDialog owner;
	private Context context;
	private String logTag = "RecordDialogUI";
	private RelativeLayout recordLayout;
	private TextView statusText;
	private ImageView redDot;
	private ImageView recordButton;
	private ProgressWheel progressWheel;
	private RoundProgerssView encodingProgressBar;
	private RecordDialogListener listener;
	/**
	 * The recording tick reads this, and the fixed-time tick and stopFixedTimer write it; while it
	 * is true the tick shows displayTime instead of the elapsed time.
	 */
	private volatile boolean fixedTimeActive = false;
	private ScheduledTask fixedTimeTask;
	private int fixedTimeElapsed = 0;
	private ScheduledTask recordingTimerTask;
	public long recordStartTime;
	/**
	 * startRecordingTimer resets this to 0, and each recording tick that isn't showing fixed text
	 * updates it; onClick compares it against 3000 ms to decide whether stopping is allowed.
	 */
	private long recordedMillis = 0;
	private String savedFilePath;
	private String displayTime;
	private ObjectAnimator blinkAnimator;

	/**
	 * -1 means no stop click has been accepted yet; the value is used to drop a second stop click
	 * that comes within 300 ms.
	 */
	private long lastStopClickTime = -1;
	private boolean viewsBound = false;

	public RecordDialogPanel(RecordDialog parent, Context ctx,
			RecordDialogListener cb) {
		context = ctx;
		owner = parent;
		listener = cb;
	}

	public void bindViews(View parent) {
		findViews(parent);
	}

	private void findViews(View parent) {
		recordLayout = (RelativeLayout) parent
				.findViewById(R.id.record_layout);
		recordLayout.setOnClickListener(this);
		progressWheel = (ProgressWheel) parent.findViewById(R.id.pb_progress);
		recordButton = (ImageView) parent.findViewById(R.id.img_record_start);
		redDot = (ImageView) parent.findViewById(R.id.red_dot);
		encodingProgressBar = (RoundProgerssView) parent
				.findViewById(R.id.record_encoding_progress_bar);
		statusText = (TextView) parent.findViewById(R.id.txt_status);
		viewsBound = true;
	}

	public TextView getStatusView() {
		return statusText;
	}

	/**
	 * Guards showRecordingState so repeated calls skip the view setup; showFinishState clears it.
	 */
	private boolean recording = false;

	/**
	 * Returns early before bindViews, because every view field is null until then. It restores the
	 * idle look and leaves the finish text set but hidden.
	 */
	public void showFinishState() {
		if (!viewsBound) {
			return;
		}

		recording = false;
		// 录制完成后恢复圆环背景到正常录制状态
		recordLayout
				.setBackgroundResource(R.drawable.circle_black_bg);
		progressWheel.setVisibility(View.VISIBLE);
		recordButton.setImageResource(R.drawable.ic_record_front);
		recordButton.setVisibility(View.VISIBLE);
		redDot.setVisibility(View.GONE);
		encodingProgressBar.setVisibility(View.GONE);
		setStatusDrawable(false);
		statusText.setText(context.getResources().getString(
				R.string.record_warn_finish));
		statusText.setVisibility(View.GONE);
		// 录制完成后停止闪烁动画
		stopBlinkAnimation();
	}

	/**
	 * Applies the recording look once per recording; it doesn't check viewsBound, so the views
	 * must already be bound.
	 */
	public void showRecordingState() {
		if (!recording) {
			recording = true;
			// 录制时使用红色圆环背景
			recordLayout
					.setBackgroundResource(R.drawable.circle_red_bg);
			progressWheel.setVisibility(View.GONE);
			recordButton.setImageResource(R.drawable.ic_recording);
			redDot.setVisibility(View.GONE);
			encodingProgressBar.setVisibility(View.GONE);
			setStatusDrawable(true);
			statusText.setText("");
			statusText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passing 0 as the left drawable id removes the compound drawable.
	 */
	private void setStatusDrawable(boolean recording) {
		int drawable = recording ? R.drawable.reddot_bg : 0;
		statusText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
	}

	/**
	 * A value of 360 or more hides the wheel instead of being passed to setProgress.
	 */
	public void setProgress(int progress) {
		if (null != progressWheel) {
			if (progress >= 360) {
				progressWheel.setVisibility(View.GONE);
			} else {
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.setProgress(progress);
			}
		}
	}

	public void setRedDotVisible(boolean visible) {
		if (null != redDot) {
			int vis = visible ? View.VISIBLE : View.GONE;
			redDot.setVisibility(vis);
		}
	}

	public void setStatusVisible(boolean visible) {
		if (null != statusText) {
			int vis = visible ? View.VISIBLE : View.GONE;
			statusText.setVisibility(vis);
		}
	}

	/**
	 * Empty or null text only makes the view visible, keeping its current text and drawable.
	 */
	private void showStatusText(String text, boolean redDotVisible) {
		setStatusVisible(true);

		if (!TextUtils.isEmpty(text)) {
			statusText.setText(text);
			setStatusDrawable(redDotVisible);
		}
	}

	/**
	 * Cancels any earlier timer before restarting the clock, so an old task doesn't keep writing
	 * the status alongside the new one.
	 */
	public void startRecordingTimer() {
		encodingProgressBar.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
		cancelRecordingTimer();
		recordStartTime = System.currentTimeMillis();
		recordedMillis = 0;
		recordingTimerTask = ScheduledTask.schedule(1000, 0,
				new ScheduledCallback() {

					@Override
					public boolean onTick(TaskTick tick) {
						// Once the owner leaves RECORDING, the tick does no work and returns
						// false, as the fixed-time tick does when its countdown ends.
						if (owner.getStatus() != RecordDialog.Status.RECORDING) {
							return false;
						}

						final String text;
						if (fixedTimeActive && displayTime != null) {
							text = displayTime;
						} else {
							// For example, 65,400 ms elapsed gives 65 whole seconds to
							// formatRecordTime.
							recordedMillis = System.currentTimeMillis()
									- recordStartTime;
							text = MediaInfoUtils
									.formatRecordTime((int) (recordedMillis / 1000));
						}

						// The view update is posted to the main thread and checks the status
						// again, because the status may change between the tick and the post.
						PluginCommon.runOnMainThread(new Runnable() {

							@Override
							public void run() {
								if (owner.getStatus() == RecordDialog.Status.RECORDING) {
									showStatusText(text, true);
								}
							}
						});

						return true;
					}
				});
		// 开始录制计时后启动录制按钮闪烁动画
		startBlinkAnimation();
	}

	/**
	 * 启动录制按钮透明度闪烁动画（录制中红色圆环时使用）
	 */
	private void startBlinkAnimation() {
		// Stops any running animator first, so that two animators don't drive the same alpha.
		stopBlinkAnimation();
		// Alpha runs from 1 to 0.2 over 1200 ms and back, repeating until stopBlinkAnimation is
		// called.
		blinkAnimator = ObjectAnimator.ofFloat(recordButton, "alpha", 1f, 0.2f);
		blinkAnimator.setDuration(1200);
		blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		blinkAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		blinkAnimator.start();
	}

	/**
	 * 停止录制按钮透明度闪烁动画
	 */
	private void stopBlinkAnimation() {
		if (blinkAnimator != null) {
			// The repeat count is zeroed before cancel and end, and alpha is then forced back to 1
			// so the button isn't left faded.
			blinkAnimator.setRepeatCount(0);
			blinkAnimator.cancel();
			blinkAnimator.end();
			recordButton.setAlpha(1f);
		}
	}

	/**
	 * Stops the timer, passes savedFilePath to VideoUtil.scanMediaFile, and after 100 ms repeats
	 * the record-circle click, whose action depends on the owner's status at that moment.
	 */
	public void onShareClick() {
		cancelRecordingTimer();
		encodingProgressBar.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
		VideoUtil.scanMediaFile(context, savedFilePath);

		PluginCommon.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onClick(recordLayout);
			}
		}, 100);
	}

	/**
	 * Replaces the button with the encoding progress ring and shows the encoding text without the
	 * red dot.
	 */
	public void showEncodingState() {
		cancelRecordingTimer();
		encodingProgressBar.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		showStatusText(context.getResources().getString(R.string.encoding),
				false);
	}

	/**
	 * Stores the path before switching the owner to PREVIEW, so a click in that status hands this
	 * file to onPreview.
	 */
	public void onPreviewReady(String path) {
		savedFilePath = path;
		owner.setStatus(RecordDialog.Status.PREVIEW);
	}

	/**
	 * Makes the recording tick show text instead of the elapsed time for a countdown of `seconds`
	 * ticks; calling it again restarts the count and stops any running countdown task.
	 */
	public void showFixedTime(String text, final int seconds) {
		displayTime = text;
		fixedTimeElapsed = 0;
		fixedTimeActive = true;
		if (fixedTimeTask != null && !fixedTimeTask.isFinished()) {
			fixedTimeTask.stop();
		}

		fixedTimeTask = ScheduledTask.schedule(1000, 0, new ScheduledCallback() {

			@Override
			public boolean onTick(TaskTick tick) {
				// With seconds = 3, ticks one to three raise the count to 3, and the fourth tick
				// clears fixedTimeActive and stops the task; with seconds = 0 the first tick
				// clears it.
				if (fixedTimeElapsed >= seconds) {
					fixedTimeElapsed = 0;
					fixedTimeActive = false;
					fixedTimeTask.stop();
					return false;
				} else {
					++fixedTimeElapsed;
					return true;
				}
			}
		});
	}

	public long getRecordedTime() {
		return recordedMillis;
	}

	/**
	 * A null task, as before the first startRecordingTimer call, is skipped.
	 */
	private void cancelRecordingTimer() {
		if (recordingTimerTask != null) {
			ScheduledTask.cancel(recordingTimerTask);
		}
	}

	/**
	 * Writes x and y into the params returned by owner.getPanelLayoutParams(); it doesn't hand
	 * them to the WindowManager.
	 */
	protected void updateWindowPosition(PointF relativeLocation, Point absoluteLocation) {
		float x = relativeLocation.x;
		float y = relativeLocation.y;
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams param = owner.getPanelLayoutParams();

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// -1 表示未指定绝对坐标，按相对位置计算
		if (absoluteLocation.x == -1 || absoluteLocation.y == -1) {
			// For relative input, a negative value pins the panel to the left (x) or bottom (y)
			// edge, 0–1 is a screen fraction with the panel centred on it, and a value above 1 is
			// taken as pixels. For example, x = 0.5 on a 1080 px screen with a 200 px panel gives
			// 540 − 100 = 440.
			if (x < 0) {
				param.x = 0;
			} else if (x <= 1) {
				param.x = (int) (metrics.widthPixels * x - owner.getContentView()
						.getMeasuredWidth() / 2);
				if (param.x < 0) {
					param.x = 0;
				}
			} else {
				param.x = (int) x;
			}

			if (y < 0) {
				param.y = metrics.heightPixels
						- owner.getContentView().getMeasuredHeight();
			} else if (y <= 1) {
				param.y = (int) (metrics.heightPixels * y - owner.getContentView()
						.getMeasuredHeight() / 2);
				if (param.y < 0) {
					param.y = 0;
				}
			} else {
				param.y = (int) y;
			}
		} else {
			if (absoluteLocation.equals(0, 0)) {
				param.x = 0;
				param.y = 0;
			} else {
				param.x = absoluteLocation.x;
				param.y = absoluteLocation.y;
			}
		}
	}

	public interface RecordDialogListener {
		void onRecordComplete();

		void onPreview(String path);
	}

	@Override
	public void onClick(final View button) {
		// Disables the clicked view for 500 ms to drop rapid repeat clicks.
		button.setEnabled(false);
		button.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				button.setEnabled(true);
			}
		}, 500);
		
		int id = button.getId();
		if (id == R.id.record_layout) {
			switch (owner.getStatus()) {
			// In INIT the click closes this dialog and opens the expand dialog instead.
			case INIT:
				SrpUIManager.getInstance().dismissRecordDialog();
				SrpUIManager.getInstance().showExpandDialog(context);
				break;
			case RECORDING:
				Logger.i(logTag,
						"allRecordTime is " + recordedMillis);
				// A stop click before 3000 ms have been recorded is ignored, and recording
				// continues.
				if (recordedMillis >= 3000) {
					Logger.i(logTag,
							"allRecordTime is over 3000");

					long currentClickTime = System.currentTimeMillis();
					// A second qualifying click within 300 ms of the last accepted one is dropped.
					if (lastStopClickTime > 0) {
						if (currentClickTime - lastStopClickTime < 300) {
							break;
						}
					}
					lastStopClickTime = currentClickTime;

					// The timer is cancelled and the blinking stopped before onRecordComplete
					// runs, so the status text stops updating first.
					ScheduledTask.cancel(recordingTimerTask);
					// 停止闪烁动画
					stopBlinkAnimation();

					if (listener != null) {
						listener.onRecordComplete();
					}

				}
				break;
			case PREVIEW:
				if (listener != null) {
					listener.onPreview(savedFilePath);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Clears the fixed-time state at once, so the next recording tick shows the elapsed time
	 * again.
	 */
	public void stopFixedTimer() {
		if (fixedTimeTask != null) {
			fixedTimeTask.stop();
		}
		fixedTimeElapsed = 0;
		fixedTimeActive = false;
	}

}
