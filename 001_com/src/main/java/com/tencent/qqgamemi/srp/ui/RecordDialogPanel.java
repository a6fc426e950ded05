/*
 * Drives the record button panel of a floating record dialog: it binds the child views, switches
 * them between finish, recording and encoding looks, and handles clicks according to the dialog's
 * status. startRecording schedules a tick task that writes the time since startTime into
 * recordedMillis and posts the formatted time, or a fixed text set by showFixedText, to the main
 * thread. A click while recording stops only after at least 3000 ms recorded and then calls
 * Listener.onStop. In PREVIEW a click passes the path stored by showPreview to Listener.onPreview.
 * onEncodeComplete prepares sharing for that path and then simulates a click 100 ms later.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.timer.ScheduledTimer;
import com.tencent.component.utils.timer.TimerCallback;
import com.tencent.component.utils.timer.TimerEvent;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.RoundProgerssView;
import com.tencent.qqgamemi.srp.ui.widget.ProgressWheel;
import com.tencent.qqgamemi.srp.util.TimeFormatter;
import com.tencent.qqgamemi.srp.util.VideoShareHelper;

public class RecordDialogPanel implements OnClickListener {

	private ObjectAnimator blinkAnimator;

	private String logTag = "RecordDialogUI";
	private RecordDialog recordDialog;
	private Context context;
	private ScheduledTimer tickTask;
	public long startTime;
	private String timeText;
	// true while a fixed text is shown instead of the record time
	private volatile boolean showingFixedText = false;
	private Listener callback;
	private ScheduledTimer previewTimer;
	/**
	 * Counts previewTimer ticks since showFixedText started; it is reset to 0 on start and on
	 * expiry.
	 */
	private int fixedTextElapsed = 0;
	/**
	 * Written only inside the tick callback, so it lags real time by up to one tick; onClick
	 * compares it with 3000 ms.
	 */
	private long recordedMillis = 0l;
	/**
	 * -1 means no stop click yet; the > 0 test in onClick skips the 300 ms debounce for the first
	 * one.
	 */
	private long lastStopClickTime = -1;
	/**
	 * Set only by bindViews; showFinishState returns early until then, while most other methods
	 * assume the views exist or check them one by one.
	 */
	private boolean viewsReady = false;
	/**
	 * Stops showRecordingState from reapplying the same look; only showFinishState clears it.
	 */
	private boolean recording = false;

	public RecordDialogPanel(RecordDialog recordDialog, Context context,
			Listener callback) {
		this.context = context;
		this.recordDialog = recordDialog;
		this.callback = callback;
	}

	private RoundProgerssView encodingProgressBar;

	private TextView statusText;
	private RelativeLayout recordLayout;
	private ProgressWheel progressWheel;
	private ImageView recordStartIcon;
	private ImageView redDot;

	public void attachView(View parent) {
		bindViews(parent);
	}

	/**
	 * Every lookup assumes the parent holds these ids; this panel becomes the click handler of the
	 * record layout.
	 */
	private void bindViews(View parent) {
		recordLayout = (RelativeLayout) parent.findViewById(
				R.id.record_layout);
		recordLayout.setOnClickListener(this);
		progressWheel = (ProgressWheel) parent.findViewById(
				R.id.pb_progress);
		recordStartIcon = (ImageView) parent.findViewById(
				R.id.img_record_start);
		redDot = (ImageView) parent.findViewById(
				R.id.red_dot);
		encodingProgressBar = (RoundProgerssView) parent
				.findViewById(R.id.record_encoding_progress_bar);
		statusText = (TextView) parent.findViewById(
				R.id.txt_status);
		viewsReady = true;
	}

	public TextView getStatusText() {
		return statusText;
	}

	public void showFinishState() {
		if (!viewsReady) {
			return;
		}
		// Clearing the flag lets the next showRecordingState run again.
		recording = false;
		recordLayout.setBackgroundResource(R.drawable.circle_black_bg);
		progressWheel.setVisibility(View.VISIBLE);
		recordStartIcon.setImageResource(R.drawable.ic_record_front);
		recordStartIcon.setVisibility(View.VISIBLE);
		redDot.setVisibility(View.GONE);
		encodingProgressBar.setVisibility(View.GONE);
		setStatusIcon(false);
		statusText.setText(context.getResources().getString(
				R.string.record_warn_finish));
		// The finish text is set but hidden, so a later setStatusVisible(true) shows it.
		statusText.setVisibility(View.GONE);

		stopBlinking();
	}

	/**
	 * Has no viewsReady check, so it must follow attachView.
	 */
	public void showRecordingState() {
		if (recording) {
			return;
		}
		recording = true;
		recordLayout.setBackgroundResource(R.drawable.circle_red_bg);
		progressWheel.setVisibility(View.GONE);
		recordStartIcon.setImageResource(R.drawable.ic_recording);
		redDot.setVisibility(View.GONE);

		encodingProgressBar.setVisibility(View.GONE);
		setStatusIcon(true);
		statusText.setText("");
		statusText.setVisibility(View.VISIBLE);
	}

	/**
	 * A resource id of 0 sets no drawable, so false removes the left dot.
	 */
	private void setStatusIcon(boolean show) {
		int dot = show ? R.drawable.reddot_bg : 0;
		statusText.setCompoundDrawablesWithIntrinsicBounds(dot, 0, 0, 0);
	}

	/**
	 * Values below 360 are drawn, e.g. 359 stays visible with progress 359, while 360 or more
	 * hides the wheel.
	 */
	public void updateWheelProgress(int progress) {
		if (progressWheel != null) {
			if (progress >= 360) {
				progressWheel.setVisibility(View.GONE);
			} else {
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.setProgress(progress);
			}
		}
	}

	public void setRedDotVisible(boolean visible) {
		if (redDot != null) {
			redDot.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusVisible(boolean visible) {
		if (statusText != null) {
			statusText.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Null or empty text still makes the view visible but keeps the previous text and icon.
	 */
	private void showStatus(String statusText, boolean showReddot) {
		setStatusVisible(true);

		if (!TextUtils.isEmpty(statusText)) {
			this.statusText.setText(statusText);
			setStatusIcon(showReddot);
		}
	}

	public void startRecording() {
		encodingProgressBar.setVisibility(View.GONE);
		recordStartIcon.setVisibility(View.VISIBLE);
		// Stops any earlier tick task so only one task writes recordedMillis.
		cancelTimer();
		startTime = System.currentTimeMillis();
		recordedMillis = 0l;
		tickTask = ScheduledTimer.schedule(1000L, 0L,
				new TimerCallback() {

					@Override
					public boolean onTick(TimerEvent event) {
						// Returns false once the dialog leaves RECORDING and true otherwise.
						if (RecordDialogPanel.this.recordDialog.getStatus() != RecordDialog.Status.RECORDING)
							return false;
						// The assignment sits only in the time branch, so recordedMillis stops
						// advancing while fixed text shows. Example: 12500 ms since startTime
						// gives 12500 / 1000 = 12 seconds for TimeFormatter.
						final String tmpText = showingFixedText && timeText != null ? timeText
								: TimeFormatter
										.format((int) ((recordedMillis = System
												.currentTimeMillis() - startTime) / 1000));
						QMiCommon.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								// Status is checked again on the main thread because it can change
								// between the tick and this run.
								if (RecordDialogPanel.this.recordDialog
										.getStatus() == RecordDialog.Status.RECORDING) {
									showStatus(tmpText, true);
								}

							}
						});
						return true;

					}
				});
		startBlinking();
	}

	private void startBlinking() {
		// Ends any earlier infinite animator first, so two never fight over the alpha; each fade
		// from 1 to 0.2 takes 1200 ms, then reverses.
		stopBlinking();
		blinkAnimator = ObjectAnimator.ofFloat(recordStartIcon, "alpha", 1f,
				0.2f);
		blinkAnimator.setDuration(1200);
		blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
		blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
		blinkAnimator.start();
	}

	private void stopBlinking() {
		if (blinkAnimator != null) {
			// Repeat count goes to 0 before cancel and end, and alpha is then forced to 1 so the
			// icon is left fully opaque.
			blinkAnimator.setRepeatCount(0);
			blinkAnimator.cancel();
			blinkAnimator.end();
			recordStartIcon.setAlpha(1f);
		}
	}

	public void onEncodeComplete() {
		cancelTimer();
		encodingProgressBar.setVisibility(View.GONE);
		recordStartIcon.setVisibility(View.VISIBLE);
		// outputPath comes from showPreview; the delayed click goes through onClick with whatever
		// status the dialog has then, e.g. PREVIEW calls onPreview.
		VideoShareHelper.prepareShare(context, outputPath);
		QMiCommon.mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RecordDialogPanel.this.onClick(recordLayout);

			}
		}, 100);
	}

	private String outputPath;

	public void showEncoding() {
		// Stopping the tick keeps the encoding text from being overwritten with the time.
		cancelTimer();
		encodingProgressBar.setVisibility(View.VISIBLE);
		recordStartIcon.setVisibility(View.GONE);
		showStatus(context.getResources().getString(R.string.encoding), false);
	}

	public void showPreview(String videoPlayPath) {
		outputPath = videoPlayPath;
		// With PREVIEW set, the next click on the record layout hands this path to onPreview.
		recordDialog.setStatus(RecordDialog.Status.PREVIEW);
	}

	/**
	 * elapsed counts ticks: with 3, three ticks raise the counter to 3 and return true, and the
	 * fourth sees 3 >= 3, clears the flag and cancels. Any older previewTimer is cancelled first
	 * so two timers never share the counter.
	 */
	public void showFixedText(final String time, final int elapsed) {
		timeText = time;
		fixedTextElapsed = 0;
		showingFixedText = true;
		if (previewTimer != null && !previewTimer.isCancelled()) {
			previewTimer.cancel();
		}
		previewTimer = ScheduledTimer.schedule(1000L, 0L,
				new TimerCallback() {

					@Override
					public boolean onTick(TimerEvent event) {
						if (fixedTextElapsed >= elapsed) {
							fixedTextElapsed = 0;
							showingFixedText = false;
							previewTimer.cancel();
							return false;
						} else {
							fixedTextElapsed++;
							return true;
						}

					}
				});

	}

	public long getRecordedMillis() {
		return recordedMillis;
	}

	/**
	 * tickTask is not cleared, so a later call stops the same task again.
	 */
	private void cancelTimer() {
		if (tickTask != null) {
			ScheduledTimer.stop(tickTask);
		}
	}

	public static interface Listener {

		public void onStop();

		public void onPreview(String path);
	}

	/**
	 * Saved record coordinates win unless either is -1. Otherwise each axis of pointF is read as:
	 * negative for the left or bottom edge, 0 to 1 as a screen fraction centred on the panel and
	 * clamped at 0, above 1 as pixels. Example: 0.5 on a 1080 px width with a 200 px panel gives
	 * 540 - 100 = 440.
	 */
	protected void updateWindowPosition(PointF pointF, Point record) {
		float relateX = pointF.x;
		float relateY = pointF.y;
		WindowManager windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		WindowManager.LayoutParams windowParams = recordDialog.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		if (record.x != -1 && record.y != -1) {
			if (record.equals(0, 0)) {
				windowParams.x = 0;
				windowParams.y = 0;
			} else {
				windowParams.x = record.x;
				windowParams.y = record.y;
			}
			return;
		}


		if (relateX < 0) {
			windowParams.x = 0;
		} else if (relateX <= 1) {
			windowParams.x = (int) (relateX * dm.widthPixels
					- recordDialog.getPanelView().getMeasuredWidth() / 2);
			if (windowParams.x < 0) {
				windowParams.x = 0;
			}
		} else {
			windowParams.x = (int) relateX;
		}
		if (relateY < 0) {
			windowParams.y = dm.heightPixels
					- recordDialog.getPanelView().getMeasuredHeight();
		} else if (relateY <= 1) {
			windowParams.y = (int) (relateY * dm.heightPixels - recordDialog
					.getPanelView().getMeasuredHeight() / 2);
			if (windowParams.y < 0) {
				windowParams.y = 0;
			}
		} else {
			windowParams.y = (int) relateY;
		}
	}

	@Override
	public void onClick(final View view) {
		// The view stays disabled for 500 ms to absorb repeated taps.
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			public void run() {
				view.setEnabled(true);
			}
		}, 500);
		if (view.getId() == R.id.record_layout) {
			switch (recordDialog.getStatus()) {
			case INIT:
				SrpUiManager.getInstance().dismissRecordDialog();
				SrpUiManager.getInstance().showExpandDialog(context);
				break;
			case RECORDING:
				LogUtil.info(logTag, "allRecordTime is " + recordedMillis);
				// Clicks before 3000 ms recorded are ignored; since recordedMillis moves only on
				// ticks, the first tick after 3 s is needed.
				if (recordedMillis >= 3000L) {
					LogUtil.info(logTag, "allRecordTime is over 3000");
				} else {
					break;
				}
				long now = System.currentTimeMillis();
				// A second click within 300 ms of the last accepted stop is dropped.
				if (lastStopClickTime > 0 && now - lastStopClickTime < 300) {
					break;
				}
				lastStopClickTime = now;
				// The tick stops before onStop so the time text stops updating.
				ScheduledTimer.stop(tickTask);
				stopBlinking();
				if (callback != null) {
					callback.onStop();
				}
				break;
			case PREVIEW:
				if (callback != null) {
					callback.onPreview(outputPath);
				}
				break;
			default:
				break;
			}
		}
	}

	public void cancelPreviewTimer() {
		if (previewTimer != null) {
			previewTimer.cancel();
		}
		// The flag is cleared even without a timer, so the next tick shows the live time.
		showingFixedText = false;
	}
}
