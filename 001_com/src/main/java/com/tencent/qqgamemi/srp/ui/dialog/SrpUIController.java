/*
 * Central point of control for the plugin's floating recorder and video-sharing dialogs, reached
 * through one lazily created shared instance. Each dialog kind is held in its own field: show
 * methods reuse a live instance or build a new one from the context captured by init(), and
 * dismiss methods finish it and clear the field so the next show builds it again. A dialog
 * requested while the game is in the background is queued in a DialogCommandControl and shown
 * later by onGameResume(). Toasts and the progress dialog are posted to a main-looper Handler, so
 * callers may invoke them from any thread.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.login.GRLoginManager;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.QmiSdkApiImpl;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.broadcast.GameEngineMessageEventManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.tencent.qqgamemi.srp.ui.component.dialog.CustomProgressDialog;
import com.tencent.qqgamemi.srp.ui.component.dialog.SRPAlertDialog;
import com.tencent.qqgamemi.srp.ui.component.dialog.WarnDialog;
import com.tencent.qqgamemi.srp.util.ToastUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;

public class SrpUIController {
	private static final String TAG = "SrpUIManager";
	
	/**
	 * Volatile so the double-checked locking in getInstance() never hands another thread a partly
	 * built instance.
	 */
	private static volatile SrpUIController sInstance = null;
	/**
	 * Set only by init(); until then it is null, and most show methods that build a dialog from it
	 * return without showing anything.
	 */
	private Context mContext;

	private SrpUIController() {
	}

	public static SrpUIController getInstance() {
		if (sInstance == null) {
			synchronized (SrpUIController.class) {
				if (sInstance == null) {
					sInstance = new SrpUIController();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Holds dialog requests made while the game is in the background; it is created with the
	 * instance and never reassigned here, so the null checks below always pass.
	 */
	private DialogCommandControl dialogControl = new DialogCommandControl();
	
	public void init() {
        mContext = QMiCommon.getPluginContext();
	}
	
	public void showCacheDialogs() {
		if(dialogControl != null) {
			dialogControl.showCacheDialogs();
		}
	}
	
	/**
	 * Posted to the main thread. Dismissing first clears mRecordDialog, so the following call
	 * always builds a fresh dialog: it is shown at once in the foreground, or queued if the game
	 * is in the background.
	 */
	public void showManualRecordDialog() {
		QMiCommon.runOnMain(new Runnable() {
			
			@Override
			public void run() {
				SrpUIController.getInstance().dismissRecordDialog();
				SrpUIController.getInstance().showRecordDialogForInit(true);
			}
		});
	}

	/**
	 * Saves the three VideoMapListCache sets and closes the alert dialog; onGameResume() reads the
	 * same three sets back.
	 */
	public void onEnterBackground() {
		VideoMapListCache.saveUploadVideoIdsToSP();
		VideoMapListCache.saveNewVideoLabelToSP();
		VideoMapListCache.saveUploadDoneLabelToSP();
		hideAlertDialog();
	}

	/**
	 * Reconnects login and shows the dialogs queued while in the background before the cached sets
	 * are reloaded, then lets the recorder show any pending exception warning.
	 */
	public void onGameResume(Context context) {
		GRLoginManager.getInstance().refreshConnect();
		showCacheDialogs();
		VideoMapListCache.getUploadVideoIdsFromSP();
		VideoMapListCache.getNewVideoLabelFromSP();
		VideoMapListCache.getUploadDoneLabelFromSP();
		RecorderManager.getInstance().showexceptionwarning();
	}
	
	public void clearCacheDialogs() {
		if(dialogControl != null) {
			dialogControl.clearCacheDialogs();
		}
	}
	
    private ExpandeDialog mExpandeDialog = null;
	
	/**
	 * A dialog counts as showing while its field is set and it is not finishing; the record dialog
	 * is checked before the expanded one.
	 */
	public boolean isShowed() {
		if (mRecordDialog != null && !mRecordDialog.isFinishing()) {
			return true;
		}
		if (mExpandeDialog != null && !mExpandeDialog.isFinishing()) {
			return true;
		}
		return false;
	}
	
	public void showExpandeDialog(Context context) {
		if (mExpandeDialog != null && !mExpandeDialog.isFinishing()) {
			mExpandeDialog.show();
		} else {
			mExpandeDialog = new ExpandeDialog(context);
			mExpandeDialog.show();
		}
	}
	
	/**
	 * Returns whether there was a dialog to close, which dismissManualRecordDialogs() uses to
	 * decide whether to report.
	 */
	public boolean dismissExpandeDialog() {
		if (mExpandeDialog != null) {
			mExpandeDialog.finish();
			mExpandeDialog = null;
			return true;
		}
		return false;
	}
	
	private RecordDialog mRecordDialog = null;
	
	/**
	 * Returns true only when this call created the dialog; an existing dialog, or a missing
	 * context, gives false.
	 */
	private boolean checkRecordDialog() {
		if (mRecordDialog == null && mContext != null) {
            /* create main record dialog. */
            mRecordDialog = new RecordDialog(mContext, mRecordStatusDialogListener);
            return true;
        }
		return false;
	}
	
	/**
	 * Three cases follow. In the background with a freshly built dialog, the request is queued and
	 * showType is not applied yet. In the background with an existing dialog, it is neither shown
	 * nor hidden here, but it still receives showType. In the foreground, the dialog is shown and
	 * then given showType.
	 */
	public void showRecordDialogForInit(boolean showType) {
		boolean isNewRecord = checkRecordDialog();
			
		if (QmiSdkApiImpl.getInstance().isBackground()) {
			if(isNewRecord) {
				// defer showing until the game is back in the foreground
				dialogControl.addCacheDialogID(0, showType);
				LogUtil.i(TAG, "showRecordDialogForInit on background to show");
				return;
			}else {
				LogUtil.i(TAG, "showRecordDialogForInit on background to hide");
			}
		} else {
			if(mRecordDialog != null) {
				mRecordDialog.show();
			}
		}
		if(mRecordDialog != null) {
			mRecordDialog.setShowType(showType);
		}
	}
	
	/**
	 * Relies on init() having set mContext, since the dialog is used right after
	 * checkRecordDialog() without a null check.
	 */
	public void showRecordDialogForRecording() {
		checkRecordDialog();
        mRecordDialog.show();
        mRecordDialog.startRecord();
	}
	
	/**
	 * This method and the ones after it up to getRecordDialog() only forward to an existing
	 * dialog; with no dialog they do nothing.
	 */
	public void showRecordDialogForEncoding() {
		if(mRecordDialog != null) {
			mRecordDialog.startEncoding();
		}
	}
	
	public void showRecordDialogForPreview(String thumbPath) {
		if(mRecordDialog != null) {
			mRecordDialog.startPreview(thumbPath);
		}
	}
	
	public void updateRecordDialogWarn(String warningMsg,int warnLevel) {
		if(mRecordDialog != null) {
			mRecordDialog.updateWarningStatus(warningMsg, warnLevel);
		}
	}
	
	public void updateRecordDialogPause() {
		if(mRecordDialog != null) {
			mRecordDialog.updatePauseStatus();
		}
	}
	
	public void updateRecordDialogResume() {
		if(mRecordDialog != null) {
			mRecordDialog.updateResumeStatus();
		}
	}
	
	public RecordDialog getRecordDialog() {
		return mRecordDialog;
	}
	
	/**
	 * Finishing the dialog and clearing the field means the next checkRecordDialog() call creates
	 * a new one.
	 */
	public boolean dismissRecordDialog() {
		if (mRecordDialog != null) {
			mRecordDialog.finish();
			mRecordDialog = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
	 * posts it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The new dialog is kept in CustomProgressDialog's static field so hideProgressBar() can find
     * it; a second call replaces that reference, and a later hide closes only the newest dialog.
     */
    public void showProgressBar(final Context context, final String content, final String title, final boolean needOvertime) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final CustomProgressDialog dialog = CustomProgressDialog.createDialog(context, needOvertime);
		        CustomProgressDialog.customProgressDialog = dialog;
		        CustomProgressDialog.customProgressDialog.setMessage(content);
		        CustomProgressDialog.customProgressDialog.setTitle(title);
				CustomProgressDialog.customProgressDialog.show();
			}
		});
		
	}
	
	/**
	 * The context argument is not used; the dismissal acts on whichever dialog the static field
	 * holds when the Runnable runs.
	 */
	public void hideProgressBar(final Context context) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(CustomProgressDialog.customProgressDialog != null && CustomProgressDialog.customProgressDialog.isShowing()) {
					CustomProgressDialog.customProgressDialog.dismiss();
				}
			}
			
		});
	}
	
	/**
	 * Both dismissals are evaluated before the test, so both dialogs are always closed; the hide
	 * event is reported once if either one existed.
	 */
	public void dismissManualRecordDialogs() {
		LogUtil.i(TAG, "dismissManualRecordDialogs called.");
		boolean isExpandeDialogDismissed = dismissExpandeDialog();
		boolean isRecordDialogDismissed = dismissRecordDialog();
		if(isExpandeDialogDismissed || isRecordDialogDismissed) {
			ReportManager.getInstance().reportData("free_video_recording", "hide_recorder");
		}
		
	}
	
	/**
	 * Same test as isShowed().
	 */
	public boolean isManualDialogShowing() {
		if(mRecordDialog !=null && !mRecordDialog.isFinishing()) {
			return true;
		}
		if(mExpandeDialog != null && !mExpandeDialog.isFinishing()) {
			return true;
		}
		return false;
	}

	/**
	 * Stop ends the manual recording with argument 0 and reports it. Preview re-enters
	 * showRecordDialogForInit(false), which follows the same background and foreground rules as an
	 * external call.
	 */
	private RecordDialogUI.RecordSatusDialogListener mRecordStatusDialogListener = new RecordDialogUI.RecordSatusDialogListener() {
		
		@Override
		public void onStopRecordBtnClick() {
			LogUtil.i(TAG, "onStopRecordBtn clicked.");
			RecorderManager.getInstance().stopManualRecord(0);
			ReportManager.getInstance().reportData("free_video_recording", "stop_recording");
		}

		@Override
		public void onPreviewBtnClick(String previewPath) {
			showRecordDialogForInit(false);
			LogUtil.i(TAG, "onPreviewBtnClick====");
		}
	};
	
	/**
	 * Set by lockManualRecorderDialog() and cleared by unLockManualRecorderDialog(); it only
	 * guards repeated lock calls.
	 */
	private boolean isLockPosition = false;
	
	/**
	 * A second lock call before an unlock returns at once, so lockMove() reaches each live dialog
	 * only once. Unlock has no such guard and always forwards.
	 */
	public void lockManualRecorderDialog() {
		if(isLockPosition) {
			return;
		}
		isLockPosition = true;
		if(mRecordDialog != null && !mRecordDialog.isFinishing()) {
			mRecordDialog.lockMove();
		}
		if(mExpandeDialog != null && !mExpandeDialog.isFinishing()) {
			mExpandeDialog.lockMove();
		}
	}
	
	public void unLockManualRecorderDialog() {
		isLockPosition = false;
		if(mRecordDialog != null && !mRecordDialog.isFinishing()) {
			mRecordDialog.unLockMove();
		}
		if(mExpandeDialog != null && !mExpandeDialog.isFinishing()) {
			mExpandeDialog.unLockMove();
		}
	}
	
	/**
	 * Positions are given as fractions of the screen and forwarded to whichever of the two dialogs
	 * are live.
	 */
	public void setRecorderPosition(float xPercent, float yPercent) {
		if(mRecordDialog != null && !mRecordDialog.isFinishing()) {
			mRecordDialog.setPosition(xPercent,yPercent);
		}
		if(mExpandeDialog != null && !mExpandeDialog.isFinishing()) {
			mExpandeDialog.setPosition(xPercent,yPercent);
		}
	}
	
	/**
	 * The record dialog takes precedence; (-1, -1) signals that neither dialog is live.
	 */
	public PointF getRecorderCurPosition() {
		if(mRecordDialog != null && !mRecordDialog.isFinishing()) {
			return mRecordDialog.getCurCenterPositionPercent();
		}
		if(mExpandeDialog != null && !mExpandeDialog.isFinishing()) {
			return mExpandeDialog.getCurCenterPositionPercent();
		}
		return new PointF(-1,-1);
	}
	
	private UploadVideowithShareDialog mUploadVideoWithShareDialog = null;
	/**
	 * A live dialog is reshown with its original circle centre; the new coordinates are used only
	 * when a dialog is built.
	 */
	public void showUploadShareVideoDialog(float circleCenterX,float circleCenterY) {
		if(mUploadVideoWithShareDialog != null && !mUploadVideoWithShareDialog.isFinishing()) {
			mUploadVideoWithShareDialog.show();
		} else {
			if(mContext == null) {
				return;
			}
			mUploadVideoWithShareDialog = new UploadVideowithShareDialog(mContext,circleCenterX,circleCenterY) ;
			mUploadVideoWithShareDialog.show();
		}
	}
	
	/**
	 * The field is cleared whether or not a dialog existed.
	 */
	public void dimissUploadShareVideoDialog() {
		if(mUploadVideoWithShareDialog != null) {
			mUploadVideoWithShareDialog.finish();
		}
		mUploadVideoWithShareDialog = null;
	}
	
	private MomentVideoGenerateShareDialog mMomentGenerateShareDialog = null;
	
	/**
	 * Because isMomentVideoGenerateSmallPanel() returns a fixed true, this guard never returns
	 * early, and the same holds for the dismiss method and the share callbacks.
	 */
	public void showMomentVideoShareDialog(float circleCenterX,float circleCenterY) {
		if (!isMomentVideoGenerateSmallPanel() && !isMomentVideoGenerateLargePanel()) {
			return;
		}
		
		if(mMomentGenerateShareDialog != null && !mMomentGenerateShareDialog.isFinishing()) {
			mMomentGenerateShareDialog.show();
		} else {
			if(mContext == null) {
				return;
			}
			mMomentGenerateShareDialog = new MomentVideoGenerateShareDialog(mContext,circleCenterX,circleCenterY);
			mMomentGenerateShareDialog.show();
		}
	}
	
	public void dismissMomentVideoShareDialog() {
		if (!isMomentVideoGenerateSmallPanel() && !isMomentVideoGenerateLargePanel()) {
			return;
		}
		
		if(mMomentGenerateShareDialog != null) {
			mMomentGenerateShareDialog.finish();
			mMomentGenerateShareDialog = null;
		}
	}
	
	public static boolean isMomentVideoGenerateSmallPanel() {
		return true;
	}
	
	public static boolean isMomentVideoGenerateLargePanel() {
		return false;
	}
	
	private SRPAlertDialog mAlertDialog = null;
	
	/**
	 * The caller's listener runs first, then the moment share dialog, if present, is told about
	 * the confirm or cancel for the given path and position.
	 */
	public void showConfirmShareDialog(Context context,String msg,final String videoPath,final int position,
			WarnDialog.PositiveListener positiveListener,WarnDialog.NagetiveListener nagetiveListener) {
		
		WarnDialog.Builder builder = new WarnDialog.Builder(context);
		// the passed-in message is not used; the default text is always shown
		String message = "";
        if (TextUtils.isEmpty(message)) {
            try {
                message = context.getString(R.string.confirm_share_text_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final WarnDialog.PositiveListener finalPositiveListener = positiveListener;
        final WarnDialog.NagetiveListener finalNagetiveListener = nagetiveListener;
        WarnDialog ad = builder.setMessage(message)
            .setPositiveButton(R.string.yes, new WarnDialog.PositiveListener() {
                @Override
                public void onClick() {
                    LogUtil.i(TAG, "onConfirmShare : " + videoPath + ", " + position);
                    if (finalPositiveListener != null) {
                        finalPositiveListener.onClick();
                    }
                    if(isMomentVideoGenerateSmallPanel() || isMomentVideoGenerateLargePanel()) {
	                    if(mMomentGenerateShareDialog != null) {
	                    	mMomentGenerateShareDialog.onConfirmShareVideo(videoPath, position);
	                    }
                    }
                }
            })
            .setNagetiveButton(R.string.cancel, new WarnDialog.NagetiveListener() {
                @Override
                public void onClick() {
                    LogUtil.i(TAG, "onCancelShare : " + videoPath + " , " + position);
                    if (finalNagetiveListener != null) {
                        finalNagetiveListener.onClick();
                    }
                    if(isMomentVideoGenerateSmallPanel() || isMomentVideoGenerateLargePanel()) {
	                    if(mMomentGenerateShareDialog != null) {
	                    	mMomentGenerateShareDialog.onCancelShare(videoPath, position);
	                    }
                    }
                }
            })
            .create();
        ad.show();
	}
	
	/**
	 * If formatting the failure text throws, msg stays empty and the default failure string is
	 * used instead. The button wrappers call the caller's listeners only when they are not null;
	 * reshareCount, index and videoPath are not used.
	 */
	public void showRetryUploadDialog(Context context,String videoName,String videoPath,final int reshareCount,final int index,
			WarnDialog.PositiveListener positiveListener,WarnDialog.NagetiveListener nagetiveListener) {
		WarnDialog.Builder builder = new WarnDialog.Builder(context);
		String msg = "";
        try {
        	msg = String.format(context.getString(R.string.share_failed_text_format), videoName);
        } catch (Exception e) {
        	LogUtil.i(TAG, "get share failed string failed. " + e.getMessage());
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(R.string.share_failed_text_default);
        }
        final WarnDialog.PositiveListener finalPositiveListener = positiveListener;
        final WarnDialog.NagetiveListener finalNagetiveListener = nagetiveListener;
        WarnDialog ad = builder.setMessage(msg)
        .setPositiveButton(R.string.yes,new WarnDialog.PositiveListener() {
			
			@Override
			public void onClick() {
				if(finalPositiveListener != null) {
					finalPositiveListener.onClick();
				}
			}
		})
		.setNagetiveButton(R.string.cancel,new WarnDialog.NagetiveListener() {
			
			@Override
			public void onClick() {
				if(finalNagetiveListener != null) {
					finalNagetiveListener.onClick();
				}
			}
		})
		.create();
        ad.show();
	}
	
	private MomentVideoShareDialogClose momentVideoShareDialogClose = null;
	public void showMomentVideoShareDialogClose() {
		if(momentVideoShareDialogClose != null && !momentVideoShareDialogClose.isFinishing()) {
			momentVideoShareDialogClose.show();
		} else {
			if(mContext == null) {
				return;
			}
			momentVideoShareDialogClose = new MomentVideoShareDialogClose(mContext);
			momentVideoShareDialogClose.show();
		}
	}
	
	public void dismissMomentVideoShareDialogClose() {
		if(momentVideoShareDialogClose != null) {
			momentVideoShareDialogClose.finish();
			momentVideoShareDialogClose = null;
		}
	}
	
	/**
	 * Holds at most one delete confirmation, tagged with the id of the video it concerns.
	 */
	private WarnDialog deleteWarnDialog = null;
	
	private boolean isDeleteWarnDialogShowing(){
		if(deleteWarnDialog != null && !deleteWarnDialog.isFinishing()) {
			return true;
		}
		return false;
	}
	
	/**
	 * While a confirmation is live, later requests are dropped even when they are for a different
	 * video.
	 */
	public void showDeleteVideoWarn(Context context,WarnDialog.PositiveListener positiveListener,String videoId) {
		if(isDeleteWarnDialogShowing()) {
			return;
		}
		
		final WarnDialog.PositiveListener finalPositiveListener = positiveListener;
		deleteWarnDialog = new WarnDialog.Builder(context)
                .setMessage(context.getString(R.string.are_you_sure_delete_video))
                .setNagetiveButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new WarnDialog.PositiveListener() {
                    @Override
                    public void onClick() {
                        if(finalPositiveListener != null) {
                        	finalPositiveListener.onClick();
                        }
                    }
                }).create();
		deleteWarnDialog.setId(videoId);
        deleteWarnDialog.show();
	}
	
	/**
	 * Closes the confirmation only when its stored id equals videoId; if either id is null, the
	 * dialog stays open. For example, if the dialog was tagged "a", calling with "b" leaves it
	 * shown.
	 */
	public void dimissDeleteVideoWarn(String videoId) {
		if(deleteWarnDialog != null) {
			Object targetId = deleteWarnDialog.getId();
			if(targetId != null && videoId != null) {
				if(((String)targetId).equals(videoId)) {
					deleteWarnDialog.finish();
					deleteWarnDialog = null;
				}
			}
		}
	}
	
	public void dimissDeleteVideoWarn() {
		if(deleteWarnDialog != null) {
			deleteWarnDialog.finish();
			deleteWarnDialog = null;
		}
	}
	
	private AlertWiFiDialog mAlterWiFiDialog = null;
	private ManualAlertWiFiDialog mManualAlterWiFiDialog = null;
	
	/**
	 * As with the other reusable dialogs, a live instance is reshown with the listener and video
	 * id it was built with, and the new arguments are ignored.
	 */
	public void showAlterWiFiDialog(AlertWiFiDialog.AlterListener mAlterListener,String videoID) {
		if(mContext == null) {
			return;
		}
		if(mAlterWiFiDialog != null && !mAlterWiFiDialog.isFinishing()) {
			mAlterWiFiDialog.show();
		} else {
			mAlterWiFiDialog = new AlertWiFiDialog(mContext,mAlterListener,videoID);
			mAlterWiFiDialog.show();
		}
	}
	
	public void dismissAlterWiFiDialog() {
		if(mAlterWiFiDialog != null) {
			mAlterWiFiDialog.finish();
			mAlterWiFiDialog = null;
		}
	}
	
	public void showManualAlterWiFiDialog(ManualAlertWiFiDialog.AlterListener listener,String videoID) {
		if(mContext == null) {
			return;
		}
		if(mManualAlterWiFiDialog != null && !mManualAlterWiFiDialog.isFinishing()) {
			mManualAlterWiFiDialog.show();
		} else {
			mManualAlterWiFiDialog = new ManualAlertWiFiDialog(mContext,listener,videoID);
			mManualAlterWiFiDialog.show();
		}
	}
	
	public void dismissManualAlterWiFiDialog() {
		if(mManualAlterWiFiDialog != null) {
			mManualAlterWiFiDialog.finish();
			mManualAlterWiFiDialog = null;
		}
	}
	
	public void showSpaceNotEnoughWarningOnInit() {
		showUISRPToast(R.string.toast_spacelack_clean_try,Toast.LENGTH_LONG);
	}
	
	/**
	 * The remaining recording time is worked out from the free external space in MB and inserted
	 * into the format string.
	 */
	public void showLowStorageSpaceWarning(Context context) {
		String availableTime = VideoUtil.getAvailableTime(context,Utility.Space.getExternalAvailableSpaceInMB());
		String toastMessage = String.format(context.getString(R.string.toast_spacelack_please_clean), availableTime);
		showUISRPToast(toastMessage,3000);
	}
	
	public void showAntoStopByLowStorageSpaceWarning() {
		showUISRPToast(R.string.toast_space_lack_then_stoprecord,Toast.LENGTH_LONG);
	}
	
	/**
	 * Only delegates to dismissAlertDialog(); onEnterBackground() and stop() both reach the same
	 * dismissal.
	 */
	private void hideAlertDialog() {
		dismissAlertDialog();
	}
	
	private void dismissAlertDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}
	
	/**
	 * Clearing the cache means dialogs queued in the background are not shown on a later resume.
	 */
	public void stop() {
		dismissAlertDialog();
		clearCacheDialogs();
	}

    PreviewDialog previewDialog = null;

    /**
     * An empty path or missing context shows nothing. Unlike the other dialogs, a live preview is
     * left as it is rather than reshown, and the game engine is told the player is shown only when
     * a new dialog is created.
     */
    public void showPreviewDialog(int index, String path) {
    	if (TextUtils.isEmpty(path)) {
			return;
		}
    	if (mContext == null) {
            return;
        }
        if (previewDialog == null || previewDialog.isFinishing()) {
            previewDialog = new PreviewDialog(mContext, index, true, path);
            previewDialog.show();
            GameEngineMessageEventManager.getInstance().onShowVideoPlayer(true);
        }
    }
    
    public boolean isPreviewDialogShow() {
    	return (previewDialog != null && !previewDialog.isFinishing());
    }

    /**
     * Pairs with showPreviewDialog(): the engine gets the false notice only when a dialog was
     * actually closed.
     */
    public void dismissPreviewDialog() {
        if (previewDialog != null) {
            previewDialog.finish();
            previewDialog = null;
            GameEngineMessageEventManager.getInstance().onShowVideoPlayer(false);
        }
    }
    
    /*
     * 管理本地列表界面dialog
     */
    private LocalVideoListManagerDialog mLocalVideoListManagerDialog = null;
    
    /**
     * A live dialog is reused as it is, so type applies only when a new one is built.
     */
    public void showLocalVideoListManagerDialog(int type) {
    	if(mContext == null) {
    		return;
    	}
    	if(mLocalVideoListManagerDialog == null || mLocalVideoListManagerDialog.isFinishing()) {
    		mLocalVideoListManagerDialog = new LocalVideoListManagerDialog(mContext,type);
    	}
    	LogUtil.i(TAG, "is not null:" + (mLocalVideoListManagerDialog != null));
    	mLocalVideoListManagerDialog.show();
    }
    
    public void dismissLocalVideoListManagerDialog() {
    	if(mLocalVideoListManagerDialog != null) {
    		mLocalVideoListManagerDialog.finish();
    		mLocalVideoListManagerDialog = null;
    	}
    }
    
    public boolean isLocalVideoListManagerDialogShow() {
    	if(mLocalVideoListManagerDialog == null) {
    		return false;
    	} else {
    		return !mLocalVideoListManagerDialog.isFinishing();
    	}
    }
    
    /**
     * The overloads all lead to posting a toast on the main handler; when the context is null, the
     * toast is silently dropped.
     */
    public void showUISRPToast(String msg) {
    	showUISRPToast(msg, Toast.LENGTH_SHORT);
    }
    
    public void showUISRPToast(int msgId) {
    	showUISRPToast(msgId, Toast.LENGTH_SHORT);
    }
    
    public void showUISRPToast(String msg, final int duration) {
    	showUISRPToast(mContext, msg, duration);
    }
    
    public void showUISRPToast(Context context, final String msg, final int duration) {
    
    	if (mHandler == null || context == null) {
            return;
        }
    	final Context finalContext = context;
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.makeText(finalContext, msg, duration).show();
			}
		});
    }
    
    /**
     * mContext is read when the Runnable runs, not when it is posted.
     */
    public void showUISRPToast(final int msgId, final int duration) {
    
        if (mHandler == null || mContext == null) {
            return;
        }
        mHandler.post(new Runnable() {			
			@Override
			public void run() {
				ToastUtil.makeText(mContext, msgId, duration).show();
			}
		});
    }

}
