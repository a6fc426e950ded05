/*
 * Coordinates the plugin's floating dialogs and toasts through one lazily created singleton that
 * holds at most one instance of each dialog kind. Show methods reuse the held dialog unless it is
 * null or reports dismissed, in which case they build a new one, mostly from the plugin context
 * that initContext sets. Dismiss methods dismiss the dialog and clear its field so the next show
 * rebuilds it. The record dialog has an extra path: a record dialog newly created while the game
 * is in background is queued in a DialogCommandControl, which stopEventHelper (called by
 * releaseAll) replays and resumeEventHelper discards. Toasts are posted to a main-looper Handler,
 * so callers on any thread can request them.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.core.LoginManager;
import com.tencent.qqgamemi.plugin.PluginConfig;
import com.tencent.qqgamemi.plugin.QmiSdkApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.VideoFileCache;
import com.tencent.qqgamemi.srp.error.GameEngineMessageManager;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.tencent.qqgamemi.srp.ui.component.dialog.DialogHolder;
import com.tencent.qqgamemi.srp.ui.component.dialog.LoadingDialog;
import com.tencent.qqgamemi.srp.ui.component.dialog.WarnDialog;
import com.tencent.qqgamemi.srp.util.FileChecker;
import com.tencent.qqgamemi.srp.util.MiscUtil;
import com.tencent.qqgamemi.srp.util.ToastUtil;

/**
 * Manages the dialogs and toasts of the plugin.
 */
public class SrpUIManager {
	private final static String TAG = "SrpUIManager";

	/**
	 * Volatile is required for the double-checked locking in getInstance, so another thread never
	 * sees a partly constructed instance.
	 */
	private static volatile SrpUIManager instance;
	/**
	 * Plugin context set by initContext and null until then; most show methods and toasts silently
	 * do nothing while it is null.
	 */
	private Context context;
	/**
	 * Bound to the main looper at construction, so the posted toasts and the corner-dialog
	 * dismissal run on the UI thread whichever thread calls them.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Only this dialog and the record dialog are considered by isAnyDialogShowing, the pause and
	 * resume methods, moveDialogs and getRecordDialogPosition.
	 */
	private ExpandeDialog expandeDialog = null;
	private RecordDialog recordDialog = null;

	/**
	 * Handed to every RecordDialog that ensureRecordDialog builds; a preview click re-enters
	 * showRecordDialog(false), which finds the dialog already held and switches it to non-free
	 * mode.
	 */
	private RecordPanel.RecordCallback recordTaskListener = new RecordPanel.RecordCallback() {

		@Override
		public void onStopRecordBtn() {
			Logger.info(TAG, "onStopRecordBtn clicked.");
			RecorderManager.getInstance().stopManualRecord(0);

			ReportManager.getInstance().reportEvent("free_video_recording",
					"stop_recording");
		}

		@Override
		public void onPreviewBtnClick(String outputPath) {
			showRecordDialog(false);
			Logger.info(TAG, "onPreviewBtnClick====");
		}
	};
	/**
	 * Makes pauseDialogs idempotent: a second pause without a resume in between does nothing,
	 * while resumeDialogs clears the flag unconditionally.
	 */
	private boolean paused = false;
	private UploadShareVideoDialog floatingDialog = null;
	private MomentVideoShareDialog cornerDialog = null;
	private MomentVideoShareDialogClose momentShareDialog = null;
	private LoadingDialog loadingDialog;
	private WarnDialog warnDialog = null;
	private AlertWiFiDialog alertWiFiDialog = null;
	private ManualAlertWiFiDialog manualAlertWiFiDialog = null;
	/**
	 * Shown and dismissed together with the onShowVideoPlayer notifications to
	 * GameEngineMessageManager.
	 */
	VideoPreviewDialog spaceLackDialog = null;
	private LocalVideoListManagerDialog toastTipDialog = null;
	
	/**
	 * Holds record-dialog show requests made while the game is in background until they are
	 * replayed or cleared.
	 */
	private DialogCommandControl eventHelper = new DialogCommandControl();

	private SrpUIManager() {

	}

	/**
	 * Get {@code instance} of the class
	 * 
	 * @return {@code instance} of the class
	 */
	public static SrpUIManager getInstance() {
		// The unlocked check keeps the common path lock-free; the second check inside the lock
		// stops two threads that both saw null from creating two instances.
		if (instance == null) {
			synchronized (SrpUIManager.class) {
				if (instance == null) {
					instance = new SrpUIManager();
				}
			}
		}

		return instance;
	}

	public void initContext() {
		context = PluginConfig.getPluginContext();
	}
	
	public boolean isAnyDialogShowing() {
		if (recordDialog != null && !recordDialog.isDismissed()) {
			return true;
		}
		
		if (expandeDialog != null && !expandeDialog.isDismissed()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Show expande dialog showing.
	 * 
	 * @param context
	 *            The context for dialog
	 */
	public void showExpandeDialog(Context context) {
		// A dismissed instance is replaced rather than reshown. Unlike most show methods, this one
		// builds from the caller's context, not the field.
		if (expandeDialog == null || expandeDialog.isDismissed()) {
			expandeDialog = new ExpandeDialog(context);
			expandeDialog.onShow();
		} else {
			expandeDialog.onShow();
		}
	}

	/**
	 * Dismiss expande dialog showing.
	 * 
	 * @return <code>true</code> if dismissal succeeds, <code>false</code>
	 *         otherwise.
	 */
	public boolean dismissExpandeDialog() {

		// Returns true whenever a dialog object was held, even one already dismissed, because only
		// null is tested.
		if (expandeDialog != null) {
			expandeDialog.dismiss();
			expandeDialog = null;
			return true;
		}

		return false;
	}

    /**
     * Replays the queued dialog commands. resumeEventHelper instead discards them without showing
     * anything.
     */
    public void stopEventHelper() {
        if (eventHelper != null) {
            eventHelper.replayCache();
        }
    }
    
    public void resumeEventHelper() {
        if (eventHelper != null) {
            eventHelper.clearCache();
        }
    }
    
    /**
     * Creates the record dialog if it does not exist yet.
     * @return Whether a new record dialog was created
     */
    private boolean ensureRecordDialog() {
        // Returns false both when a dialog already exists and when context is null; in the latter
        // case recordDialog stays null, which is why callers null-check it.
        if (recordDialog == null && context != null) {
            recordDialog = new RecordDialog(context, recordTaskListener);
            return true;
        }
        
        return false;
    }
    
    /**
     * Show the record dialog, or queue it while the game is in background.
     * @param isFreeOperationMode
     */
    public void showRecordDialog(boolean isFreeOperationMode) {
        // needNew is taken before the background check, so only a dialog created by this call is
        // queued.
        boolean needNew = ensureRecordDialog();
        if (QmiSdkApi.getInstance().isInBackground()) {
            // Example: the first call in background creates the dialog, caches command 0 with the
            // mode flag and returns, so setFreeVideoMode below is skipped. A second background
            // call finds the dialog held, does not show it, and still updates its mode.
            if (needNew) {
                eventHelper.cacheDialog(0, isFreeOperationMode);
                Logger.info(TAG, "showRecordDialogForInit on background to show");
                return;
            } else {
                Logger.info(TAG, "showRecordDialogForInit on background to hide");
            }
        } else {
            if (recordDialog != null) {
                recordDialog.onShow();
            }
        }

        if (recordDialog != null) {
            recordDialog.setFreeVideoMode(isFreeOperationMode);
        }

    }
	
    /**
     * Show the record dialog and start recording.
     */
    public void forceShowRecordDialog() {

        // The result is ignored, so recordDialog is non-null here only if initContext has run or a
        // record dialog is already held. Background state is not checked.
        ensureRecordDialog();

        recordDialog.onShow();
        recordDialog.startRecording();
    }
    
    public void collapseRecordDialog() {
        if (recordDialog != null) {
            recordDialog.startEncoding();
        }
    }


	/**
	 * Pass the output path to the record dialog.
	 * 
	 * @param path
	 *            The video file to save
	 */
	public void showRecordMessage(String path) {

		// The path is dropped when no record dialog is held.
		if (recordDialog != null) {
			recordDialog.setOutputPath(path);
		}
	}

	/**
	 * Update the record dialog maximum recording time.
	 * 
	 * @param path
	 *            Output path
	 * @param seconds
	 *            Seconds for max record time
	 */
	public void showRecordMessageAt(String path, int seconds) {

		if (recordDialog != null) {
			recordDialog.setOutputPathAndLimit(path, seconds);
		}
	}
	
	public RecordDialog getRecordDialog() {
		return recordDialog;
	}

	/**
	 * Dismiss record dialog.
	 * 
	 * @return <code>true</code> if dismissal succeeds, <code>false</code>
	 *         otherwise.
	 */
	public boolean dismissRecordDialog() {
		// Clearing the field means the next showRecordDialog creates a dialog, and if the game is
		// in background it queues that dialog rather than showing it.
		if (recordDialog != null) {
			recordDialog.dismiss();
			recordDialog = null;
			return true;
		}

		return false;
	}
	
	/**
	 * Acts on the shared DialogHolder.dialog, not on cornerDialog, and reads it when the runnable
	 * runs, not when it is posted.
	 */
	public void dismissCornerDialogAsync(final Context context) {
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (DialogHolder.dialog != null && DialogHolder.dialog.isShowing()) {
					DialogHolder.dialog.dismiss();
				}
			}
		});
	}
	
	public void dismissManualRecordDialogs() {
		Logger.info(TAG, "dismissManualRecordDialogs called.");
		
		// Both dismissals run before the test, so short-circuiting cannot skip one; the event is
		// reported once if either held a dialog.
		boolean b1 = dismissExpandeDialog();
		boolean b2 = dismissRecordDialog();
		
		if (b1 || b2) {
			ReportManager.getInstance().reportEvent("free_video_recording",
					"hide_recorder");
		}
	}
	
	/**
	 * Recreate the record dialog on the main thread.
	 */
	public void restoreRecordDialog() {
		// The dismiss-then-show pair always yields a fresh dialog in free mode; because needNew is
		// then true, a call while in background is queued rather than displayed.
		PluginConfig.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				SrpUIManager.getInstance().dismissRecordDialog();
				SrpUIManager.getInstance().showRecordDialog(true);
			}
		});
	}

	/**
	 * Pause the record and expande dialogs if not paused yet.
	 */
	public void pauseDialogs() {
		// Only dialogs that are held and not dismissed are paused.
		if (!paused) {
			paused = true;
			if (recordDialog != null && !recordDialog.isDismissed()) {
				recordDialog.pause();
			}
			if (expandeDialog != null && !expandeDialog.isDismissed()) {
				expandeDialog.pause();
			}
		}
	}

	/**
	 * Resume the record and expande dialogs.
	 */
	public void resumeDialogs() {
		// There is no paused check here, so two calls in a row resume each live dialog twice.
		paused = false;
		if (recordDialog != null && !recordDialog.isDismissed()) {
			recordDialog.resume();
		}
		if (expandeDialog != null && !expandeDialog.isDismissed()) {
			expandeDialog.resume();
		}
	}

	/**
	 * Move the showing record and expande dialogs to the given position.
	 */
	public void moveDialogs(float x, float y) {
		if (recordDialog != null && !recordDialog.isDismissed()) {
			recordDialog.setPosition(x, y);
		}
		if (expandeDialog != null && !expandeDialog.isDismissed()) {
			expandeDialog.setPosition(x, y);
		}
	}
	
	/**
	 * Get the <b>relative</b> position of the showing record dialog or
	 * expande dialog.
	 * 
	 * @return The position, or (-1, -1) if neither dialog is showing
	 */
	public PointF getRecordDialogPosition() {
		// The record dialog wins when both are live; (-1, -1) is returned when neither is held or
		// both are dismissed.
		if (recordDialog != null && !recordDialog.isDismissed()) {
			return recordDialog.getRelativePosition();
		}
		
		if (expandeDialog != null && !expandeDialog.isDismissed()) {
			return expandeDialog.getRelativePosition();
		}
		
		return  new PointF(-1, -1);
	}

	/**
	 * Show floating dialog at the given position.
	 * 
	 * @param x
	 *            Horizontal position
	 * @param y
	 *            Vertical position
	 */
	public void showFloatingDialog(float x, float y) {
		// The coordinates are used only when a new dialog is built; a live dialog is reshown and
		// the new x and y are ignored.
		if (floatingDialog == null || floatingDialog.isDismissed()) {
			if (context != null) {
				floatingDialog = new UploadShareVideoDialog(context, x, y);
				floatingDialog.onShow();
			}
		} else {
			floatingDialog.onShow();
		}
	}

	/**
	 * Dismiss the floating dialog.
	 */
	public void dismissFloatingDialog() {
		if (floatingDialog != null) {
			floatingDialog.dismiss();
		}
		// The field is cleared even when it was already null.
		floatingDialog = null;
	}

	/**
	 * Show short capture dialog.
	 * 
	 * @param x
	 *            Horizontal position
	 * @param y
	 *            Vertical position
	 */
	public void showCornerDialog(float x, float y) {
		// With the current constants (legacy true, new false), the condition always holds.
		if (supportsLegacyCornerDialog() || supportsCornerDialog()) {
			if (cornerDialog == null || cornerDialog.isDismissed()) {
				if (context != null) {
					cornerDialog = new MomentVideoShareDialog(context, x, y);
					cornerDialog.onShow();
				}
			} else {
				cornerDialog.onShow();
			}
		}
	}

	/**
	 * Fixed flags tested as a pair by both showCornerDialog and dismissCornerDialog, so the two
	 * methods stay in step.
	 */
	public static boolean supportsCornerDialog() {
		return false;
	}

	public static boolean supportsLegacyCornerDialog() {
		return true;
	}

	public void dismissCornerDialog() {
		// Align with showCornerDialog
		if (supportsLegacyCornerDialog() || supportsCornerDialog()) {
			if (cornerDialog != null) {
				cornerDialog.dismiss();
				cornerDialog = null;
			}
		}
	}

	/**
	 * Show shortcut dialog.
	 */
	public void showMomentShareDialog() {
		// The same reuse-or-rebuild rule applies as for the other dialogs; with a null context
		// nothing happens.
		if (momentShareDialog == null || momentShareDialog.isDismissed()) {
			if (context != null) {
				momentShareDialog = new MomentVideoShareDialogClose(context);
				momentShareDialog.onShow();
			}
		} else {
			momentShareDialog.onShow();
		}
	}

	/**
	 * Dismiss the shortcut dialog.
	 */
	public void dismissMomentShareDialog() {
		if (momentShareDialog != null) {
			momentShareDialog.dismiss();
			momentShareDialog = null;
		}
	}

    private boolean isWarnDialogShowing() {
        if (warnDialog != null && !warnDialog.isDismissed()) {
            return true;
        }
        
        return false;
    }
    
	/**
	 * Only one warn dialog is kept. While it is live, further requests are ignored even when they
	 * carry a different tag or listener. The wrapper tolerates a null listener.
	 */
	public void showDeleteVideoWarn(final Context context, final WarnDialog.ContinueListener listener, final String tag) {
	    if (!isWarnDialogShowing()) {
            warnDialog = new WarnDialog.Builder(context)
            .setMessage(context.getString(R.string.are_you_sure_delete_video))
            .setStopButton(R.string.cancel, null)
            .setContinueButton(R.string.ok, new WarnDialog.ContinueListener() {

                @Override
                public void onContinue() {
                    if (listener != null) {
                        listener.onContinue();
                    }
                }
            }).create();
            warnDialog.setTag(tag);
            warnDialog.onShow();
        }
	}
	
	/**
	 * Dismisses only when the held dialog's tag equals the given string; a null tag on either side
	 * leaves the dialog in place. Tags set by showDeleteVideoWarn are Strings.
	 */
	public void dismissWarnDialogFor(String tag) {
	    if (warnDialog != null) {
	        Object dialogTag = warnDialog.getTag();
	        if (dialogTag != null && tag != null && ((String) dialogTag).equals(tag)) {
	            warnDialog.dismiss();
                warnDialog = null;
	        }
	    }
	}

	public void dismissWarnDialog() {
		if (warnDialog != null) {
			warnDialog.dismiss();
			warnDialog = null;
		}
	}
	
	/**
	 * Show alert wifi dialog.
	 */
	public void showAlertWiFiDialog(AlertWiFiDialog.AlertWiFiDialogListener alertWiFiListener, String videoPath) {
		// With a null context nothing happens, even if a dialog is held. The listener and path are
		// used only when building a dialog, so reshowing a live one ignores the new arguments.
		if (context != null) {
			if (alertWiFiDialog == null || alertWiFiDialog.isDismissed()) {
				alertWiFiDialog = new AlertWiFiDialog(context, alertWiFiListener, videoPath);
				alertWiFiDialog.onShow();
			} else {
				alertWiFiDialog.onShow();
			}
		}
	}
	
	/**
	 * Dismiss alert wifi dialog.
	 */
	public void dismissAlertWiFiDialog() {
		if (alertWiFiDialog != null) {
			alertWiFiDialog.dismiss();
			alertWiFiDialog = null;
		}
	}
	
	/**
	 * Show manual alert wifi dialog.
	 */
	public void showManualAlertWiFiDialog(ManualAlertWiFiDialog.ManualAlertWiFiDialogListener alertWiFiListener, String videoPath) {
		// The same rules apply as for showAlertWiFiDialog: a null context blocks reshowing, and
		// the arguments are used only on creation.
		if (context != null) {
			if (manualAlertWiFiDialog == null || manualAlertWiFiDialog.isDismissed()) {
				manualAlertWiFiDialog = new ManualAlertWiFiDialog(context, alertWiFiListener, videoPath);
				manualAlertWiFiDialog.onShow();
			} else {
				manualAlertWiFiDialog.onShow();
			}
		}
	}

	/**
	 * Dismiss manual record alert wifi dialog.
	 */
	public void dismissManualAlertWiFiDialog() {
		if (manualAlertWiFiDialog != null) {
			manualAlertWiFiDialog.dismiss();
			manualAlertWiFiDialog = null;
		}
	}
	
	public void showSpaceLackCleanToast() {
		// The duration value 1 is passed through unchanged to ToastUtil.
		postToastByRes(R.string.toast_spacelack_clean_try,
				1);
	}
	
	public void showSpaceLackToast(Context context) {
		// The text is built with the caller's context, but showToastWithDuration posts with the
		// field context, so no toast appears until initContext has run.
		String nowMb = FileChecker.formatMegabytes(context,
				MiscUtil.StorageInfo.getAvailableMegabytes());
		String formatString = context.getString(R.string.toast_spacelack_please_clean);

		showToastWithDuration(String.format(formatString, nowMb), 3000);
	}
	
	public void showSpaceLackStopToast() {
		postToastByRes(R.string.toast_space_lack_then_stoprecord,
				1);
	}
	
	/**
	 * Reload the video caches and reset manual recording.
	 */
	public void releaseAll(Context context) {
	    // Refreshes the connection, then replays queued dialog commands, then reloads the three
	    // video caches from storage, and finally resets manual recording.
	    LoginManager.getInstance().refreshConnection();
        stopEventHelper();
	    VideoFileCache.loadVideoIds();
        VideoFileCache.loadFileLists();
        VideoFileCache.loadUploadDoneLabels();
        
        RecorderManager.getInstance().resetManualRecord();
	}
	
    /**
     * Saves the three video caches, mirroring the loads in releaseAll, before releasing dialogs;
     * releaseDialogs only dismisses the loading dialog.
     */
    public void clearCachesAndRelease() {
        VideoFileCache.saveVideoIds();
        VideoFileCache.saveFileLists();
        VideoFileCache.saveUploadDoneLabels();
        
        releaseDialogs();
    }
    

	private void releaseDialogs() {
	    dismissLoadingDialog();
	}
	
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void resetDialogsAndHelper() {
	    
	    // The loading dialog is dismissed and queued dialog commands are discarded without being
	    // replayed.
	    dismissLoadingDialog();
		
	    resumeEventHelper();
	}

	
	public void showSpaceDialog(int loginType, String videoPath) {
  
        // A null or empty path shows nothing. Unlike the other dialogs, a live dialog is not
        // reshown, and onShowVideoPlayer(true) fires only when a new one is built;
        // dismissSpaceDialog sends false only when one was held, so the notifications stay paired.
        if (!TextUtils.isEmpty(videoPath)) {
            if (context != null 
                    && (spaceLackDialog == null || spaceLackDialog.isDismissed())) {
                spaceLackDialog = new VideoPreviewDialog(context, loginType, true, videoPath);
                spaceLackDialog.onShow();
                GameEngineMessageManager.getInstance().onShowVideoPlayer(true);
            }
        }
    
    }
	
	public boolean isSpaceDialogShowing() {
	    if (spaceLackDialog != null && !spaceLackDialog.isDismissed()) {
	        return true;
	    }
	    
	    return false;
	}
	
	public void dismissSpaceDialog() {
        if (spaceLackDialog != null) {
            spaceLackDialog.dismiss();
            spaceLackDialog = null;
            GameEngineMessageManager.getInstance().onShowVideoPlayer(false);
        }
    }
	
	public void showToastTipDialog(int enterInfo) {
		if (context != null) {
			// enterInfo is used only when a dialog is created, but onShow runs in both cases.
			if (toastTipDialog == null || toastTipDialog.isDismissed()) {
				toastTipDialog = new LocalVideoListManagerDialog(context, enterInfo);
			}
			Logger.info(TAG, "is not null:" + (toastTipDialog != null));
			toastTipDialog.onShow();
		}
	}
	
	public void dismissToastTipDialog() {
		if (toastTipDialog != null) {
			toastTipDialog.dismiss();
			toastTipDialog = null;
		}
	}
	
	public void showToast(String content) {
		// A duration of 0 is passed to ToastUtil, as showToastResId also does.
		showToastWithDuration(content, 0);
	}
	
	public void showToastResId(int resId) {
		postToastByRes(resId, 0);
	}
	
	public void showToastWithDuration(String content, int duration) {
		postToast(context, content, duration);
	}
	
	public void postToast(final Context context, final String content,
			final int duration) {
		// This overload uses the passed context and silently drops the toast when that context is
		// null.
		if (mainHandler != null && context != null) {
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.makeText(context, content, duration).show();
				}
			});
		}
	}

	public void postToastByRes(final int contentResourceId, final int duration) {
		// Context is checked when the toast is posted, but run reads the field again when the
		// toast is shown on the main thread.
		if (mainHandler != null && context != null) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtil.makeText(context, contentResourceId, duration).show();
				}
			});
		}
	}
}
