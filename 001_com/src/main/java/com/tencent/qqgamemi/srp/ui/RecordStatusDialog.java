/*
 * Runs a floating recording control panel that moves through idle, loading, recording, encoding
 * and preview states, swapping which icon is visible for each. Clicks on the panel are dispatched
 * by the current state: idle asks RecordPrepareManager to prepare, recording stops the timer and
 * blink animation and tells the listener to stop, and preview hands the saved path to the listener
 * and returns to idle when a listener is set. Entering the recording state starts a SimpleClock
 * and an ObjectAnimator, which later states, a stop click or dismiss cancel. onCreate must run
 * before any state change, since every UI method uses the views it looks up.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.component.utils.clock.SimpleClock;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.PanelPositionConfig;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.support.v6.app.MovableFloatPanel;
import com.tencent.qqgamemi.srp.RecordConfig;
import com.tencent.qqgamemi.srp.agent.RecordPrepareManager;
import com.tencent.qqgamemi.srp.ui.component.RoundProgerssView;
import com.tencent.qqgamemi.srp.util.DisplayUtil;
import com.tencent.qqgamemi.srp.util.MediaUtil;

public class RecordStatusDialog extends MovableFloatPanel {
	private ImageView startIcon;
	private ImageView stopIcon;
	private ImageView previewIcon;
	private ProgressBar loadingIcon;
	private RoundProgerssView encodingProgress;
	/**
	 * Current state; onPanelClick dispatches on it, and dismiss resets it to SHOWING.
	 */
	private Status status;
	/**
	 * Timer created on entry to RECORDING; cancelled on entry to PREVIEW or ENCODING, on a stop
	 * click and on dismiss.
	 */
	private SimpleClock clock;
	long startTime;
	/**
	 * Time of the last accepted stop click in the RECORDING branch; it stays 0 until the first
	 * one, so the first stop click is never filtered out.
	 */
	private long lastClickTime;
	private RecordPanelListener listener;
	Handler handler;
	String logTag;
	private String previewPath;
	TextView timerText;
	private ObjectAnimator blinkAnimator;
	Context context;

	public enum Status {
		SHOWING,
		RECORDING,
		ENCODING,
		PREVIEW,
		LOADING;

		private Status() {
		}
	}

	protected RecordStatusDialog() {
		super(null);
	}

	/**
	 * The state is stored before dispatching, so getStatus already reports it while the matching
	 * show method runs. LOADING and SHOWING leave any running clock alone; PREVIEW and ENCODING
	 * cancel it before their UI appears.
	 */
	private void setStatus(Status status) {
		this.status = status;
		switch(this.status) {
		case LOADING:
			this.showLoadingUi();
			break;
		case SHOWING:
			this.showIdleUi();
			break;
		case RECORDING:
			this.showRecordingUi();
			break;
		case PREVIEW:
			this.cancelClock();
			this.showPreviewUi();
			break;
		case ENCODING:
			this.cancelClock();
			this.showEncodingUi();
			break;
		default:
			break;
		}

	}

	/**
	 * Does nothing if no clock has been created yet.
	 */
	private void cancelClock() {
		if(this.clock != null) {
			SimpleClock.cancel(this.clock);
		}

	}

	private void showEncodingUi() {
		this.startIcon.setVisibility(View.GONE);
		this.previewIcon.setVisibility(View.GONE);
		this.encodingProgress.setVisibility(View.VISIBLE);
		this.stopIcon.setVisibility(View.GONE);
		this.loadingIcon.setVisibility(View.GONE);
		this.timerText.setText(R.string.encoding);
		this.showTip(R.string.tip_encoding);
	}

	private void showIdleUi() {
		this.startIcon.setVisibility(View.VISIBLE);
		this.previewIcon.setVisibility(View.GONE);
		this.encodingProgress.setVisibility(View.GONE);
		this.stopIcon.setVisibility(View.GONE);
		this.loadingIcon.setVisibility(View.GONE);
		this.timerText.setText("开始录制");
	}

	private void showLoadingUi() {
		this.startIcon.setVisibility(View.GONE);
		this.previewIcon.setVisibility(View.GONE);
		this.encodingProgress.setVisibility(View.GONE);
		this.stopIcon.setVisibility(View.GONE);
		this.loadingIcon.setVisibility(View.VISIBLE);
		this.timerText.setText("开始录制");
	}

	private void showPreviewUi() {
		this.startIcon.setVisibility(View.GONE);
		this.previewIcon.setVisibility(View.VISIBLE);
		this.encodingProgress.setVisibility(View.GONE);
		this.stopIcon.setVisibility(View.GONE);
		this.loadingIcon.setVisibility(View.GONE);
		this.timerText.setText("分享");
		MediaUtil.scanVideo(this.getContext(), this.previewPath);
		this.showTip(R.string.tip_encode_finish);
		// The follow-up task runs on the handler 100 ms after this method returns, not inline with
		// the view changes.
		this.handler.postDelayed(new RecordStatusPreviewTask(this), 100L);
	}

	private void showTip(int tipResId) {
	}

	public void showIdle() {
		this.setStatus(Status.SHOWING);
	}

	public Status getStatus() {
		return this.status;
	}

	private void showRecordingUi() {
		this.startIcon.setVisibility(View.GONE);
		this.previewIcon.setVisibility(View.GONE);
		this.encodingProgress.setVisibility(View.GONE);
		this.stopIcon.setVisibility(View.VISIBLE);
		this.loadingIcon.setVisibility(View.GONE);
		// The old clock is cancelled first so re-entering RECORDING does not leave two timers
		// running; startTime is reset to now for each new recording.
		this.cancelClock();
		this.startTime = System.currentTimeMillis();
		this.clock = SimpleClock.set(1000L, 0L, new RecordStatusClockTask(this));
		// Pulses the stop icon's alpha from 1.0 to 0.2 and back: repeat count -1 is infinite and
		// mode 2 is reverse, each half taking 1200 ms.
		this.blinkAnimator = ObjectAnimator.ofFloat(this.stopIcon, "alpha", new float[]{1.0F, 0.2F});
		this.blinkAnimator.setDuration(1200L);
		this.blinkAnimator.setRepeatCount(-1);
		this.blinkAnimator.setRepeatMode(2);
		this.blinkAnimator.start();
	}

	@Override
	protected void onPanelClick() {
		// The panel view is disabled at once and RecordStatusEnableTask is posted for 500 ms
		// later, before the state is even checked.
		this.getContentView().setEnabled(false);
		this.getContentView().postDelayed(new RecordStatusEnableTask(this), 500L);
		LogUtil.i(this.logTag, "onPanelClick====");
		switch(this.status) {
		case SHOWING:
			this.onShowingClick();
			break;
		case RECORDING:
			// For example, with the last stop click at 10000 ms and this one at 10250 ms, the gap
			// is 250 ms and the click is dropped before the clock or animator is touched.
			long currentTime = System.currentTimeMillis();
			// ignore clicks that follow each other within 300 ms
			if(this.lastClickTime > 0L && currentTime - this.lastClickTime < 300L) {
				return;
			}

			this.lastClickTime = currentTime;
			SimpleClock.cancel(this.clock);
			// Alpha is forced back to 1.0 after the animation is stopped so the stop icon is not
			// left at a partial fade.
			if(this.blinkAnimator != null) {
				this.blinkAnimator.setRepeatCount(0);
				this.blinkAnimator.cancel();
				this.blinkAnimator.end();
				this.stopIcon.setAlpha(1.0F);
			}

			if(this.listener != null) {
				this.listener.onStopClick();
			}
			break;
		case PREVIEW:
			// Without a listener the click is ignored and the panel stays in PREVIEW.
			if(this.listener != null) {
				this.listener.onPreviewClick(this.previewPath);
				this.showIdle();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate() {
		super.onCreate();
		this.setContentView(R.layout.dialog_recording);
		this.timerText = (TextView)this.findViewById(R.id.record_timer);
		this.startIcon = (ImageView)this.findViewById(R.id.record_start_icon);
		this.stopIcon = (ImageView)this.findViewById(R.id.record_stop_icon);
		this.previewIcon = (ImageView)this.findViewById(R.id.record_preview_icon);
		this.encodingProgress = (RoundProgerssView)this.findViewById(R.id.record_encoding_progress_bar);
		this.encodingProgress.setRoundWidth(DisplayUtil.dip2px(1.2F, this.getContext()));
		this.loadingIcon = (ProgressBar)this.findViewById(R.id.record_loading_icon);
		// Screen metrics come from the application context's window manager and are used only to
		// place the panel below.
		WindowManager wm = (WindowManager)this.getContext().getApplicationContext().getSystemService("window");
		WindowManager.LayoutParams wmLp = this.getWindowLayoutParams();
		// TYPE_SYSTEM_ALERT makes the panel float above other apps' windows.
		wmLp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// A saved position with -1 in either coordinate means none is stored; (0,0) asks for the
		// default spot near the top right, e.g. a 1080 px wide screen, a 200 px panel and 100 dp
		// at density 3 (300 px) give x = 1080 - 200 - 300 = 580, y = 0.
		Point pos = RecordConfig.getInstance().getPanelPosition();
		if(pos.x != -1 && pos.y != -1) {
			if(pos.equals(0, 0)) {
				wmLp.x = dm.widthPixels - this.getContentView().getMeasuredWidth() - DisplayUtil.dip2px(100.0F, this.getContext());
				wmLp.y = 0;
			} else {
				wmLp.x = pos.x;
				wmLp.y = pos.y;
			}
		} else {
			// values up to 1 are fractions of the screen, larger values are pixels
			if(PanelPositionConfig.getPanelX() < 0.0F) {
				wmLp.x = dm.widthPixels - this.getContentView().getMeasuredWidth();
			} else if(PanelPositionConfig.getPanelX() <= 1.0F) {
				wmLp.x = (int)(dm.widthPixels * PanelPositionConfig.getPanelX() - this.getContentView().getMeasuredWidth() / 2);
				if(wmLp.x < 0) {
					wmLp.x = 0;
				}
			} else {
				wmLp.x = (int)PanelPositionConfig.getPanelX();
			}

			// Y follows the same rules as X, except that a negative value places the panel at the
			// top.
			if(PanelPositionConfig.getPanelY() < 0.0F) {
				wmLp.y = 0;
			} else if(PanelPositionConfig.getPanelY() <= 1.0F) {
				wmLp.y = (int)(dm.heightPixels * PanelPositionConfig.getPanelY() - this.getContentView().getMeasuredHeight() / 2);
				if(wmLp.y < 0) {
					wmLp.y = 0;
				}
			} else {
				wmLp.y = (int)PanelPositionConfig.getPanelY();
			}
		}

		LogUtil.i(this.logTag, "onCreate position is " + wmLp.x + ":" + wmLp.y);
	}

	private void onShowingClick() {
		// The prepare result comes back through RecordStatusPrepareCallback; this click does not
		// change the state itself.
		RecordPrepareManager.getInstance().prepare(new RecordStatusPrepareCallback(this));
	}

	public void onRecordButtonClick() {
		this.requestStart();
	}

	/**
	 * Does nothing without a listener. In screen record mode on API levels below 16,
	 * RecordStatusLowApiTask is posted to the handler and onStartClick is not called.
	 */
	private void requestStart() {
		if(this.listener != null) {
			if(RecordConfig.getInstance().isScreenRecordMode() && Build.VERSION.SDK_INT < 16) {
				this.handler.post(new RecordStatusLowApiTask(this));
			} else {
				LogUtil.d(this.logTag, "onTBStartRecordBtnClick===========");
				this.listener.onStartClick(this);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The state is set directly rather than through setStatus, so the views keep whatever the last
	 * state showed until the next setStatus call; the clock and blink animator are stopped so
	 * neither keeps running after dismissal.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		this.cancelClock();
		if(this.blinkAnimator != null) {
			this.blinkAnimator.cancel();
		}
		this.status = Status.SHOWING;
	}
}
