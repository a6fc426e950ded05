/*
 * A process-wide singleton that owns one reference per plugin dialog (manual record and expand
 * dialogs, upload and share dialogs, Wi-Fi alerts, delete prompts, preview, judgement, local video
 * list, WeChat circle and share progress) and shows or dismisses them for non-UI callers. Most
 * show methods reuse a live instance and rebuild it when the reference is null or finishing;
 * dismiss methods finish the dialog and null the field. Several show methods build from the
 * context given to init() and do nothing until it is set. The progress bar and toasts are posted
 * to a main-looper Handler, so they can be requested from any thread. Record dialogs built while
 * the game is in background are queued in a DialogCommandControl and replayed when onGameResume
 * calls showCacheDialogs.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.plugin.api.QmiSdkApiImpl;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.component.SRPAlertDialog;
import com.tencent.qqgamemi.srp.ui.preview.PreviewDialog;
import com.tencent.qqgamemi.srp.ui.widget.dialog.CustomProgressDialog;
import com.tencent.qqgamemi.srp.util.ToastUtil;
import com.tencent.qqgamemi.srp.util.Utility;
import com.tencent.qqgamemi.srp.util.VideoUtil;

/**
 * UI的控制器，是插件内UI的管理者。
 * 非UI模块，需要展示、隐藏等UI操作，
 * 均由SrpUIManager代为处理。
 */
public class SrpUIController {

	private static final String TAG = "SrpUIManager";

	private Context mContext;
	/**
	 * Bound to the main looper in the constructor, so runnables posted here run on the UI thread
	 * whichever thread posts them.
	 */
	private Handler mHandler;
	private SRPAlertDialog mAlertDialog;

	//==========================for manual recording============================
	private JudgementDialog mJudgementDialog;
	private ExpandeDialog mExpandeDialog = null;
	private RecordDialog mRecordDialog = null;
	/**
	 * Passed to each RecordDialog built in checkRecordDialog. Stop asks the recorder to end manual
	 * recording with argument 0 and reports the event; preview reopens the record dialog in its
	 * non-first-in init state.
	 */
	private RecordDialogUI.RecordSatusDialogListener mRecordStatusDialogListener = new RecordDialogUI.RecordSatusDialogListener() {

		@Override
		public void onStopRecordBtnClick() {
			LogUtil.i(TAG, "onStopRecordBtn clicked." );

			RecorderManager.getInstance().stopManualRecord(0);
			ReportManager.getInstance().reportData("free_video_recording", "stop_recording");
		}

		@Override
		public void onPreviewBtnClick(String videoPath) {
			showRecordDialogForInit(false);
			LogUtil.i(TAG,"onPreviewBtnClick====");
		}

	};
	/**
	 * Guards lockManualRecorderDialog: once set, further lock calls do nothing until
	 * unLockManualRecorderDialog clears it.
	 */
	private boolean isLockPosition = false;
	//==========================for manual recording============================

	private UploadVideowithShareDialog mUploadVideoWithShareDialog = null;

	private MomentVideoShareDialog momentVideoShareDialog =null;

	private MomentVideoShareDialogClose momentVideoShareDialogClose = null;

	private UploadVideoDialog mUploadVideoDialog = null;

	private WarnDialog deleteWarnDialog = null;

	private VideoDeleteDialog mVideoDeleteDialog = null;

	private AlertWiFiDialog mAlterWiFiDialog = null;
	private ManualAlertWiFiDialog mManualAlterWiFiDialog = null;

	PreviewDialog previewDialog = null;

	private LocalVideoListManagerDialog mLocalVideoListManagerDialog = null;

	private WXGameCircleDialog wxGameCircleDialog;
	private ShareVideoProgressDialog wxSmallVideoShareDialog;
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private volatile static SrpUIController sInstance;

	/**
	 * Holds dialog ids queued while in background; showCacheDialogs replays them and
	 * clearCacheDialogs drops them.
	 */
	private DialogCommandControl dialogControl;

	private SrpUIController() {
		mHandler = new Handler(Looper.getMainLooper());
		dialogControl = new DialogCommandControl();
	}

	public static SrpUIController getInstance(){
		if(sInstance == null){
			synchronized(SrpUIController.class){
				if(sInstance == null){
					sInstance = new SrpUIController();
				}
			}
		}
		return sInstance;	
	}

	public void init(Context context){
		// Must run before the methods that build from mContext. Until it does, checkRecordDialog,
		// the upload, moment, Wi-Fi, delete-list, preview and local-list show methods, and the
		// toasts without an explicit context do nothing.
		mContext = context;
	}

	public void showCacheDialogs(){
		if (dialogControl != null) {
			dialogControl.showCacheDialogs();
		}
	}

	public void showManualRecordDialog(){

		// Runs on the main thread and dismisses before showing, so the record dialog is rebuilt
		// from scratch rather than reused.
		QMiCommon.runOnMain(new Runnable() {
			@Override
			public void run() {
				SrpUIController.getInstance().dismissRecordDialog();
				SrpUIController.getInstance().showRecordDialogForInit(true);
			}
		});
	}

	public void onEnterBackground() {
		// 保存所有的缓存的本地id及其状态，重启时加载
		VideoMapListCache.saveUploadVideoIdsToSP();
		VideoMapListCache.saveNewVideoLabelToSP();
		VideoMapListCache.saveUploadDoneLabelToSP();
		hideAlertDialog();
	}

	public void onGameResume(Context context) {
		QMiLoginManager.getInstance().refreshMsdkLogin(context);
		// Queued dialogs are replayed before the video cache state is reloaded from shared
		// preferences and the recorder's exception warning is shown.
		showCacheDialogs();
		// 加载所有的缓存的本地id及其状态
		VideoMapListCache.getUploadVideoIdsFromSP();
		VideoMapListCache.getNewVideoLabelFromSP();
		VideoMapListCache.getUploadDoneLabelFromSP();
		RecorderManager.getInstance().showexceptionwarning();
	}

	public void clearCacheDialogs(){
		if (dialogControl != null) {
			dialogControl.clearCacheDialogs();
		}
	}

	/**
	 * return whether any float view is currently visible.
	 */
	public boolean isShowed() {
		// Stays false when SCRPlugin has no instance. Otherwise any nonzero count of visible float
		// views gives true: 2 visible gives true, 0 gives false.
		boolean result = false;
		if (SCRPlugin.getInstance() != null) {
			int visibleViewSize = SCRPlugin.getInstance().getFloatViewManager().getVisibleFloatViewSize();
			LogUtil.i(TAG, "visibleViewSize is " + visibleViewSize);
			result = (visibleViewSize == 0 ? false : true);
			return result;
		}

		return result;
	}

	/**	show ExpandeDialog. */
	public void showExpandeDialog(Context context) {
		// A missing or finishing dialog is replaced with one built from the passed context; a live
		// one is simply shown again.
		if (mExpandeDialog == null || mExpandeDialog.isFinishing()) {
			mExpandeDialog = new ExpandeDialog(context);
			mExpandeDialog.show();
		} else {
			mExpandeDialog.show();
		}
	}

	/**	dismiss ExpandeDialog */
	public boolean dismissExpandeDialog() {
		// The return value tells dismissManualRecordDialogs whether a dialog was actually closed,
		// so the hide event is reported only then.
		boolean needHideCommand = false;
		if (mExpandeDialog != null) {
			mExpandeDialog.finish();
			mExpandeDialog = null;
			needHideCommand = true;
		}
		return needHideCommand;
	}

	/**	if recordDialog is null ,create new recordDialog. */
	private boolean checkRecordDialog() {
		// Returns true only when it builds a new dialog. It returns false both when one already
		// exists and when mContext is null, and in the latter case mRecordDialog stays null.
		boolean isNewRecordDialog = false;
		if (mRecordDialog == null && mContext != null) {
			mRecordDialog = new RecordDialog(mContext, mRecordStatusDialogListener);
			isNewRecordDialog = true;
		}
		return isNewRecordDialog;
	}

	/** show RecordDialog in Init status.IsFirst Show recordDialog.*/
	public void showRecordDialogForInit(boolean isFirstIn){
		boolean isNewRecordDialog = checkRecordDialog();
		// In background a newly built dialog is not shown: id 0 and the first-in flag are queued
		// for showCacheDialogs to replay. An existing dialog in background is neither shown nor
		// queued, and only its show type is updated.
		if(QmiSdkApiImpl.getInstance().isBackground()){
			if(isNewRecordDialog){
				dialogControl.addCacheDialogID(0, isFirstIn);
				LogUtil.i(TAG, "showRecordDialogForInit on background to show");
				return;
			}else{
				LogUtil.i(TAG, "showRecordDialogForInit on background to hide");
			}
		} else{
			mRecordDialog.show();
		}
		mRecordDialog.setShowType(isFirstIn);
	}

	/** show recordDialog at Recording status.*/
	public void showRecordDialogForRecording(){
		// Unlike showRecordDialogForInit, this shows the dialog without checking for background.
		checkRecordDialog();
		mRecordDialog.show();
		mRecordDialog.startRecord();
	}

	/** show recordDialog at Encoding status.*/
	public void showRecordDialogForEncoding(){
		// This and the following updaters act only on an existing record dialog and never build
		// one.
		if(mRecordDialog != null)
			mRecordDialog.startEncoding();
	}

	/** show recordDialog at Preview status.*/
	public void showRecordDialogForPreview(String videoPath){
		if(mRecordDialog != null){
			mRecordDialog.startPreview(videoPath);
		}
	}

	/** show warning info in recordDialog. */
	public void updateRecordDialogWarn(String text,int type){
		if(mRecordDialog != null)
			mRecordDialog.updateWarningStatus(text,type);
	}

	/** update recordDialog to pause status. */
	public void updateRecordDialogPause(){
		if (mRecordDialog != null) {
			mRecordDialog.updatePauseStatus();
		}
	}

	/**	update recordDialog to resume status.*/
	public void updateRecordDialogResume(){
		if (mRecordDialog != null) {
			mRecordDialog.updateResumeStatus();
		}
	}

	/**
	 * 	get recordDialog object.
	 */
	public RecordDialog getRecordDialog() {
		return mRecordDialog;
	}

	/**
	 * dismiss recordDialog.
	 */
	public boolean dismissRecordDialog() {
		boolean needHideCommand = false;
		if (mRecordDialog != null) {
			mRecordDialog.finish();
			mRecordDialog = null;
			needHideCommand = true;
		}
		return needHideCommand;
	}

	public void showProgressBar(final Context context, final String message, final String title, final boolean needovertime){
		// On the main thread, a showing dialog held in the static
		// CustomProgressDialog.customProgressDialog is dismissed before a new one replaces it, so
		// this path keeps at most one visible.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (CustomProgressDialog.customProgressDialog != null && CustomProgressDialog.customProgressDialog.isShowing()) {
					CustomProgressDialog.customProgressDialog.dismiss();
				}
				CustomProgressDialog.customProgressDialog = CustomProgressDialog.createDialog(context,needovertime);
				CustomProgressDialog.customProgressDialog.setMessage(message);
				CustomProgressDialog.customProgressDialog.setTitle(title);
				CustomProgressDialog.customProgressDialog.show();
			}
		});

	}

	public void hideProgressBar(final Context context){
		// The context argument is not used; only the static progress dialog is dismissed, and only
		// if it is showing.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (CustomProgressDialog.customProgressDialog != null && CustomProgressDialog.customProgressDialog.isShowing()) {
					CustomProgressDialog.customProgressDialog.dismiss();
				}
			}
		});
	}

	/** dismiss dialogs about manual record.*/
	public void dismissManualRecordDialogs(){
		LogUtil.i(TAG, "dismissManualRecordDialogs called." );
		boolean isDismissDialog = false;
		isDismissDialog = dismissExpandeDialog();
		// dismissRecordDialog is called before the ||, so the record dialog is closed even when
		// the expand dialog already was. With the operands swapped, a true left side would skip
		// it.
		isDismissDialog = dismissRecordDialog()||isDismissDialog;
		if(isDismissDialog){
			ReportManager.getInstance().reportData("free_video_recording", "hide_recorder");
		}
	}

	/** return manual record dialog is showing or not.*/
	public boolean isManualDialogShowing(){
		// True when the record or expand dialog exists and is not finishing.
		if((mRecordDialog != null && !mRecordDialog.isFinishing()) || (mExpandeDialog != null && !mExpandeDialog.isFinishing())){
			return true;
		}else{
			return false;
		}
	}

	/**	lockManualRecorderDialog move operation. */
	public void lockManualRecorderDialog(){
		if(!isLockPosition){
			// The flag is set even when no dialog is live, so a dialog built afterwards is not
			// locked by this call.
			isLockPosition = true;
			if(mRecordDialog != null && !mRecordDialog.isFinishing()){
				mRecordDialog.lockMove();
			}
			if(mExpandeDialog != null && !mExpandeDialog.isFinishing()){
				mExpandeDialog.lockMove();
			}
		}

	}

	/**	unLockManualRecorderDialog move operation. */
	public void unLockManualRecorderDialog(){
		isLockPosition = false;
		if(mRecordDialog != null && !mRecordDialog.isFinishing()){
			mRecordDialog.unLockMove();
		}
		if(mExpandeDialog != null && !mExpandeDialog.isFinishing()){
			mExpandeDialog.unLockMove();
		}
	}

	/** set recorderDialog current position.
	 * @param x position
	 * @param y position
	 * */
	public void setRecorderPosition(float x,float y){
		// Both live manual record dialogs get the same coordinates.
		if(mRecordDialog != null && !mRecordDialog.isFinishing()){
			mRecordDialog.setPosition(x,y);
		}
		if(mExpandeDialog != null && !mExpandeDialog.isFinishing()){
			mExpandeDialog.setPosition(x,y);
		}
	}

	/**
	 * get current position of RecorderDialog.
	 * @return PointF
	 */
	public PointF getRecorderCurPosition(){
		// (-1, -1) comes back when neither dialog is live; the record dialog's position wins when
		// both are.
		PointF position = new PointF(-1, -1);
		if(mRecordDialog != null && !mRecordDialog.isFinishing()){
			position = mRecordDialog.getCurCenterPositionPercent();
		}else if(mExpandeDialog != null && !mExpandeDialog.isFinishing()){
			position = mExpandeDialog.getCurCenterPositionPercent();
		}
		return position;
	}
	//===============================for manual record dlg===============================

	/** show upload and share dialog.
	 * @param x position
	 * @param y position
	 * */
	public void showUploadShareVideoDialog(float x, float y){
		// When a live dialog is reused, x and y are ignored; only a newly built dialog receives
		// them.
		if(mUploadVideoWithShareDialog != null && !mUploadVideoWithShareDialog.isFinishing()){
			mUploadVideoWithShareDialog.show();
		}else if (mContext != null){
			mUploadVideoWithShareDialog = new UploadVideowithShareDialog(mContext, x, y);
			mUploadVideoWithShareDialog.show();
		}
	}

	public void showMomentVideoShareDialog() {
		if (momentVideoShareDialog != null && !momentVideoShareDialog.isFinishing()) {
			momentVideoShareDialog.show();
		} else if (mContext != null){
			momentVideoShareDialog = new MomentVideoShareDialog(mContext);
			momentVideoShareDialog.show();
		}
	}

	public void dismissMomentVideoShareDialog() {
		if (momentVideoShareDialog != null) {
			momentVideoShareDialog.finish();
			momentVideoShareDialog = null;
		}
	}


	public void showMomentVideoShareDialogClose() {
		if(momentVideoShareDialogClose != null && !momentVideoShareDialogClose.isFinishing()){
			momentVideoShareDialogClose.show();
		}else if (mContext != null){
			momentVideoShareDialogClose = new MomentVideoShareDialogClose(mContext);
			momentVideoShareDialogClose.show();
		}
	}

	public void dismissMomentVideoShareDialogClose() {
		if (momentVideoShareDialogClose != null) {
			momentVideoShareDialogClose.finish();
			momentVideoShareDialogClose = null;
		}
	}

	/** Show DialogUpLoadVideo at Share kind key.
	 * @param context context
	 * @param recordPath video path
	 * @param from share kind
	 * */
	public void showUploadVideoDialog(Context context, String recordPath, int from){
		// Builds from the passed context rather than mContext. On reuse, recordPath and from are
		// ignored.
		if(mUploadVideoDialog != null && !mUploadVideoDialog.isFinishing()){
			mUploadVideoDialog.show();
		}else{
			mUploadVideoDialog = new UploadVideoDialog(context, recordPath, from);
			mUploadVideoDialog.show();
		}
	}

	//wheather alertdialog is showing or not.
	private boolean isDeleteWarnDialogShowing() {
		return deleteWarnDialog == null ? false : !deleteWarnDialog.isFinishing();
	}

	/** show delete warning dialog.
	 * @param positiveListener Listener
	 * @param videoId current operation video path.
	 * */
	public void showDeleteVideoWarn(Context context,WarnDialog.PositiveListener positiveListener,String videoId) {
		// A second request while the warning is open is ignored, even for a different video id.
		if (!isDeleteWarnDialogShowing()) {
			WarnDialog.Builder builder = new WarnDialog.Builder(context);
			String deleteWarn = context.getString(R.string.are_you_sure_delect_video);
			deleteWarnDialog = builder.setMessage(deleteWarn)
					.setNagetiveButton(R.string.cancel, null)
					.setPositiveButton(
							R.string.ok,
							new WarnDialog.PositiveListener() {
								@Override
								public void onClick() {		
									if (positiveListener != null) {
										positiveListener.onClick();
									}
								}
							}).create();
			// The video id is stored on the dialog so that dimissDeleteVideoWarn(id) closes it
			// only for the matching video.
			deleteWarnDialog.setId(videoId);
			deleteWarnDialog.show();
			
		}
	}
	
	/**
	 * dismiss delete warning dialog.
	 * @param id
	 */
	public void dimissDeleteVideoWarn(String id){
		if (deleteWarnDialog != null) {
			
			Object obj = deleteWarnDialog.getId();
			// A dialog without an id, a null argument, or a different id all leave the warning
			// open.
			if (obj==null || id == null) {
				return;
			}
			
			String cacheId = (String) obj;
			if (cacheId.equals(id)) {
				deleteWarnDialog.finish();
				deleteWarnDialog = null;
			}
		}
	}

	public void dimissDeleteVideoWarn(){
		if (deleteWarnDialog != null) {
			deleteWarnDialog.finish();
			deleteWarnDialog = null;
		}
	}

	/** Shows the delete confirmation of the video list; nothing is built while mContext is null. */
	public void showDeleteVideoDialog(VideoDeleteDialog.DeleteListener deleteListener) {
		// This does not check isFinishing: while the reference is non-null, further calls do
		// nothing until dismissDeleteVideoDialog clears it.
		if (mVideoDeleteDialog == null && mContext != null) {
			mVideoDeleteDialog = new VideoDeleteDialog(mContext, deleteListener);
			mVideoDeleteDialog.show();
		}
	}

	public void dismissDeleteVideoDialog() {
		if (mVideoDeleteDialog != null) {
			mVideoDeleteDialog.finish();
			mVideoDeleteDialog = null;
		}
	}


	/**	show alert wifiDialog. */
	public void showAlterWiFiDialog(AlertWiFiDialog.AlterListener mAlterListener,String id) {
		if(mContext != null){
			// On reuse, the new listener and id are ignored and the existing dialog is shown
			// again.
			if(mAlterWiFiDialog != null && !mAlterWiFiDialog.isFinishing()){
				mAlterWiFiDialog.show();
			}else{
				mAlterWiFiDialog = new AlertWiFiDialog(mContext,mAlterListener,id);
				mAlterWiFiDialog.show();
			}
		}

	}

	/**	dismiss alert wifiDialog. */
	public void dismissAlterWiFiDialog() {
		if (mAlterWiFiDialog != null) {
			mAlterWiFiDialog.finish();
			mAlterWiFiDialog = null;
		}
	}

	/**	show manual alert wifiDialog.
	 * @param mAlterListener click listener.
	 * @param id flow.
	 * */
	public void showManualAlterWiFiDialog(ManualAlertWiFiDialog.AlterListener mAlterListener,String id) {
		if(mContext != null){
			// As with the plain Wi-Fi alert, a live dialog keeps its original listener and id.
			if(mManualAlterWiFiDialog != null && !mManualAlterWiFiDialog.isFinishing()){
				mManualAlterWiFiDialog.show();
			}else{
				mManualAlterWiFiDialog = new ManualAlertWiFiDialog(mContext,mAlterListener,id);
				mManualAlterWiFiDialog.show();
			}
		}

	}

	/**	dismiss manual alert wifiDialog. */
	public void dismissManualAlterWiFiDialog() {
		if (mManualAlterWiFiDialog != null) {
			mManualAlterWiFiDialog.finish();
			mManualAlterWiFiDialog = null;
		}
	}

	//======================================toast show===========================================

	/** when sdcard space is not enough when initRecord .*/
	public void showSpaceNotEnoughWarningOnInit(){
		showUISRPToast(R.string.toast_spacelack_clean_try,Toast.LENGTH_LONG);
	}

	/** show low storage space warning toast with the available recording time.*/
	public void showLowStorageSpaceWarning(Context context) {
		// Free external space in MB is turned into available-recording-time text and placed into
		// the string's format placeholder.
		String warning = VideoUtil.getAvailableTime(Utility.Space.getExternalAvailableSpaceInMB());
		warning = String.format(context.getString(R.string.toast_spacelack_please_clean),warning);
		// 3000 is passed straight through as the toast's show time.
		showUISRPToast(warning,3000);
	}

	/** show warning toast when recording is stopped by low storage space.*/
	public void showAntoStopByLowStorageSpaceWarning() {
		showUISRPToast(R.string.toast_space_lack_then_stoprecord,Toast.LENGTH_LONG);
	}

	public void showJudgeMentWarning(Context context,WarnDialog.PositiveListener positiveListener) {		
		// Each call builds and shows a new warning without keeping a reference, so repeated calls
		// stack dialogs and none can be dismissed from here.
		WarnDialog.Builder builder = new WarnDialog.Builder(context);
		String deleteWarn = context.getString(R.string.ary_you_sure_abandon_report);
		builder.setMessage(deleteWarn)
		.setNagetiveButton(R.string.no, null)
		.setPositiveButton(
				R.string.yes,
				new WarnDialog.PositiveListener() {
					@Override
					public void onClick() {		
						if (positiveListener != null) {
							positiveListener.onClick();
						}
					}
				}).create().show();	
	}

	public void showJudgeMentRestartWarning(Context context,WarnDialog.PositiveListener positiveListener) {		
		// Same pattern as showJudgeMentWarning, with the restart message; no reference is kept.
		WarnDialog.Builder builder = new WarnDialog.Builder(context);
		String deleteWarn = context.getString(R.string.ary_you_sure_restart_report);
		builder.setMessage(deleteWarn)
		.setNagetiveButton(R.string.no, null)
		.setPositiveButton(
				R.string.yes,
				new WarnDialog.PositiveListener() {
					@Override
					public void onClick() {		
						if (positiveListener != null) {
							positiveListener.onClick();
						}
					}
				}).create().show();	
	}

	private void hideAlertDialog() {
		dismissAlertDialog();
	}

	private void dismissAlertDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	public void showSmallVideoProgressDialog(Context context,
			ShareVideoProgressDialog.ClosedListener callback) {
		// Any earlier progress dialog is finished first, so the field refers only to the newest
		// one and its close callback.
		dismissSmallVideoProgressDialog();
			ShareVideoProgressDialog.Builder builder = new ShareVideoProgressDialog.Builder(
					context);
			builder.setClosedCallback(callback);
			wxSmallVideoShareDialog = builder.create();
			wxSmallVideoShareDialog.show();
	}

	public void dismissSmallVideoProgressDialog() {
		if (wxSmallVideoShareDialog != null) {
			wxSmallVideoShareDialog.finish();
			wxSmallVideoShareDialog = null;
		}
	}

	public void stop() {
		// Leaves the other dialogs open; only the alert dialog and the queued background dialogs
		// are dropped.
		dismissAlertDialog();
		clearCacheDialogs();

	}

	public void showPreviewDialog(int type, String videoPath) {
		if(!TextUtils.isEmpty(videoPath)
				&& mContext != null){
			// A request while a live preview exists is ignored rather than switching videos. The
			// game engine is told the player is shown here, and told the opposite only when
			// dismissPreviewDialog finishes a dialog.
			if(previewDialog == null || previewDialog.isFinishing()){
				previewDialog = new PreviewDialog(mContext,type,true, videoPath);
				previewDialog.show();
				GameEngineMessageEventManager.getInstance().onShowVideoPlayer(true);
			}
		}
	}
	
	public boolean isPreviewDialogShow(){
		return previewDialog!=null && !previewDialog.isFinishing();
	}

	public void dismissPreviewDialog(){
		if(previewDialog != null){
			previewDialog.finish();
			previewDialog = null;
			GameEngineMessageEventManager.getInstance().onShowVideoPlayer(false);
		}
	}

	public void showJudgementDialog(Context context) {
		// A live judgement dialog is reused and shown again; a finishing one is replaced.
		if (mJudgementDialog == null || mJudgementDialog.isFinishing()) {
			mJudgementDialog = new JudgementDialog(context);
		}
		mJudgementDialog.show();
	}

	public void dismissJudgementDialog(String method){
		if(mJudgementDialog != null){
			mJudgementDialog.finish();
		}
		// The engine is told the judgement recording closed, with the given method, even when no
		// dialog existed.
		mJudgementDialog = null;
		GameEngineMessageEventManager.getInstance().closedJudgementRecording(method);
	}
	
	public boolean isJudgementDialogShowing(){
		return mJudgementDialog != null && !mJudgementDialog.isFinishing();
	}

	public void showLocalVideoListManagerDialog(int type) {
		if (mContext != null) {
			// Reuses a live list dialog, so a different type is ignored until the old one is
			// dismissed or finishing.
			if (mLocalVideoListManagerDialog == null
					|| mLocalVideoListManagerDialog.isFinishing()) {
				mLocalVideoListManagerDialog = new LocalVideoListManagerDialog(
						mContext, type);
			}
			LogUtil.i(TAG,"is not null:" + (mLocalVideoListManagerDialog != null));
			mLocalVideoListManagerDialog.show();
		}
	}

	public void dismissLocalVideoListManagerDialog() {
		if (mLocalVideoListManagerDialog != null) {
			mLocalVideoListManagerDialog.finish();
			mLocalVideoListManagerDialog = null;
		}
	}
	
	public boolean isLocalVideoListManagerDialogShow(){
		return mLocalVideoListManagerDialog != null && !mLocalVideoListManagerDialog.isFinishing();
	}

	public void showWXGameCircleDialog(Context context,
			String title, String summary, String imageUrl, String vid) {
		// On reuse, the new title, summary, image URL and vid are ignored.
		if (wxGameCircleDialog == null || wxGameCircleDialog.isFinishing()) {
			wxGameCircleDialog = new WXGameCircleDialog(context, title,
					summary, imageUrl, vid);
		}
		wxGameCircleDialog.show();
	}

	public void dismissWxGameCircleDialog() {
		if (wxGameCircleDialog != null) {
			wxGameCircleDialog.finish();
		}
		wxGameCircleDialog = null;
	}

	/**
	 * Show toast by messageString.
	 * @param message String
	 */
	public void showUISRPToast(final String message){
		showUISRPToast(message, Toast.LENGTH_SHORT);
	}

	/**
	 * show toast by messageId.
	 * @param messageId 
	 */
	public void showUISRPToast(final int messageId){
		showUISRPToast(messageId, Toast.LENGTH_SHORT);
	}

	public void showUISRPToast(final String message, final int showTime){
		showUISRPToast(mContext, message, showTime);
	}

	public void showUISRPToast(final Context context,final String message, final int showTime){
		// Returns silently on a null context; otherwise the toast is built and shown on the main
		// thread.
		if (mHandler == null || context == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.makeText(context,message, showTime).show();
			}
		});
	}

	public void showUISRPToast(final int messageId, final int showTime){
		if (mHandler == null || mContext == null) {
			return;
		}
		// mContext is read when the runnable runs, not when it is posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.makeText(mContext,messageId, showTime).show();
			}
		});
	}

}
