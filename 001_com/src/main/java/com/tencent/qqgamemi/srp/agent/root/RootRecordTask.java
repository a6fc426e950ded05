/*
 * Runs one screen recording per start and turns its end into user tips and notices to the host
 * app. startRecord checks getRecordType, then startRecordInner takes one of two paths. On Lollipop
 * and above, ScreenRecorderManager records with stored capture permission data and reports back
 * through a registered IRecordCallback. Below Lollipop, a RecordTask built over the RecordAgent
 * records and reports through a RecordAgentListener. Both paths stop through stopRecordInner,
 * which stores the stop reason, and end in a success handler that posts the file, then shows the
 * tip now or parks it in mDelayedRunnable for doDelayedRunnable.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.RecordPluginMorThread;
import com.tencent.qqgamemi.VideoUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordAgent;
import com.tencent.qqgamemi.srp.agent.RecordTask;
import com.tencent.qqgamemi.srp.agent.RecordTaskImp;
import com.tencent.qqgamemi.srp.media.newapi.ScreenRecorderManager;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.ui.component.SRPToast;
import com.tencent.wetalk.screen.ScreenRecordClient;

import java.io.File;

public class RootRecordTask extends RecordTaskImp
{
  private static final int MIN_TIME = 0;
  private int mCutTime;
  private String mLastGameName;
  private String mLastGamePkgName;
  /**
   * Length of the last finished recording, copied from mRecordTime by the agent listener or from
   * onStop's recordTime; doRecordSuccess shows the short-recording tip instead of checking the
   * file when it is negative.
   */
  private int mLastRecordTime;
  private ScreenRecorderManager.IRecordCallback mRecordCallback;
  private Context mContext;
  /**
   * Read from agent, recorder and main-thread callbacks; destroy sets it to null so the next start
   * builds a fresh task through createRecordTask.
   */
  private volatile RecordTask mRecordTask;
  /**
   * Holds the value the agent reports with state 12; the pre-Lollipop start resets it to zero.
   */
  private int mRecordTime;
  private String TAG = "RootRecordTask|Qmi";


  /**
   * Reset by each startRecord and set by either success path; onRecordSuccess uses it to ignore a
   * repeated success, and generateMomentVideo acts only when it is true.
   */
  private volatile boolean isRecordSuccess = false;
  private volatile String videoFilePath = null;
  private volatile String clipVideoFilePath = null;
  /**
   * Starts at -1 and is set by stopRecordInner only while a recording is live. Success handling
   * branches on it: 5 skips the tip, while 1, 3 and 4 show an auto-saved dialog first.
   */
  private volatile int mRecordStopReason = -1;
  // Success tip held back until the game is in front and the screen is on
  private Runnable mDelayedRunnable = null;

  /**
   * Leaves the agent uninitialised; getInstance runs initAgent right after this, so direct
   * construction skips that step.
   */
  public RootRecordTask(Context context) {
    super(context);
    this.mContext = context;
    this.mLastRecordTime = 0;
  }

  /**
   * Built lazily by getInstance under the class lock and not cleared by destroy.
   */
  private static RootRecordTask sInstance;

  /**
   * The root recorder the root panel and clip screens drive, over the plug-in context.
   */
  public static synchronized RootRecordTask getInstance() {
    if (sInstance == null) {
      sInstance = new RootRecordTask(SCRPlugin.getInstance().getContext());
      sInstance.initAgent();
    }
    return sInstance;
  }

  /**
   * Drops the task, its agent callbacks and any parked tip; the next start builds a new task.
   */
  public void destroy() {
    // Copying to a local keeps the null check and the calls on one object even if another thread
    // clears the field meanwhile.
    RecordTask recordTask = this.mRecordTask;
    if (recordTask != null) {
      recordTask.stopTimer();
      recordTask.releaseRecordCallback();
      this.mRecordTask = null;
    }
    mDelayedRunnable = null;
  }

  /**
   * Returns null when no RecordAgent is available; otherwise a new task whose listener routes
   * agent events into this object's fields, the root panel and host notices, posting most UI work
   * to the main thread.
   */
  public RecordTask createRecordTask()
  {
    RecordAgent recordAgent = getRecordAgent();
    if (recordAgent == null)
      return null;
    RecordTask recordTask = new RecordTask(recordAgent);
    
    RecordTask.RecordAgentListener recordAgentListener = new RecordTask.RecordAgentListener()
    {
      public void onRecordStateUpdate(int state, int stateValue)
      {
        LogUtil.d(RootRecordTask.this.TAG, "onRecordStateUpdate [state:" + state + "| stateValue:" + stateValue + "]");
        // The value that comes with state 12 is kept as mRecordTime, which onRecordSuccess later
        // copies into mLastRecordTime.
        if (state == 12)
        {
          RootRecordTask.this.mRecordTime = stateValue;
        }
      }

      public void onLowStorageSpace()
      {
        LogUtil.i(RootRecordTask.this.TAG, "onLowStorageSpace");
      }

      public void onStorageSpaceNotEnough()
      {
        LogUtil.i(RootRecordTask.this.TAG, "onStorageSpaceNotEnough");

        // Stop reason 3 makes doRecordSuccess show the storage dialog before the tip.
        RootRecordTask.this.stopRecord(3);
      }

      public void onRecordSuccess(final String fileName)
      {
        LogUtil.i(RootRecordTask.this.TAG, "onRecordSuccess:" + fileName);

        // The panel switches to status 4 even for a repeated success, since this post comes before
        // the guard below.
        QMiCommon.runOnMain(new Runnable() {
          public void run() {
            SrpUiManager.getInstance().getRootPanel().switchRecordStatus(4);
          }
        });
        if (RootRecordTask.this.isRecordSuccess){
            return;
        }
        isRecordSuccess = true;

        Runnable runnable = new Runnable() {
          public void run() {
            RootRecordTask.this.doRecordSuccess(fileName);
          }
        };
        boolean isOurGame = RecordPluginMorThread.getInstance(mContext).isOurGame();
        boolean isScreenOn = SCRPlugin.getInstance().isScreenOn();
        LogUtil.i(TAG, "isOurGame=" + isOurGame + " ,isScreenOn=" + isScreenOn);

        // Game package, name and length are captured now, while that game is current, for the post
        // and for doRecordSuccess.
        mLastGamePkgName = QMiCommon.Application.getCurGamePkgName();
        mLastGameName = QMiCommon.Application.getCurGameName();
        mLastRecordTime = mRecordTime;
        LogUtil.i(TAG, "mLastGamePkgName=" + mLastGamePkgName + " ,mLastGameName=" + mLastGameName + " ,mLastRecordTime=" + mLastRecordTime);
        RootRecordHelp.doRecordPost(mContext, fileName, mLastGamePkgName, mLastGameName);
        
        // Reason 5 ends here, after the post, so no tip is shown or parked.
        if (mRecordStopReason == 5) {
          LogUtil.w(TAG, "插件停止了。");
          return;
        }
        // The tip runs now only when the game is in front and the screen is on; otherwise it waits
        // for doDelayedRunnable, and a later start or clearDelayedRunnable drops it.
        if ((isOurGame) && (isScreenOn)) {
          QMiCommon.runOnMain(runnable);
        } else {
          LogUtil.i(TAG, "延迟提醒录制完成");
          mDelayedRunnable = runnable;
        }
      }

      public void onCutSuccess(String fileName)
      {
      }

      public void onCutFail(String fileName)
      {
      }

      // The failure handlers report different negative codes to the host: -2 for codec failure, -3
      // for record failure, -4 for audio failure; the first two also reset the panel to status 0.
      public void onCodecFailed()
      {
        LogUtil.e(RootRecordTask.this.TAG, "onCodecFailed:");

        QMiCommon.runOnMain(new Runnable() {
          public void run() {
            SrpUiManager.getInstance().getRootPanel().switchRecordStatus(0);
            SrpUiManager.getInstance().showDialog(mContext.getResources().getString(R.string.tip_srp_record_code_fail_title), mContext
              .getResources().getString(R.string.tip_srp_record_code_fail_mes), null);

            ScreenRecordClient.notifyRecordFinish(mContext, "", 0, QMiCommon.Application.getCurGamePkgName(), 
              QMiCommon.Application.getCurGameName(), -2);
          }
        });
      }

      public void onCodecProgress(float progress)
      {
        LogUtil.i(RootRecordTask.this.TAG, "onCodecProgress, progress: " + progress);
        // Unlike the other UI updates here, this call is not posted to the main thread and runs on
        // the listener's thread.
        SrpUiManager.getInstance().getRootPanel().updateEncodeProgress(progress);
      }

      public void onRecordFailed(final int errorCode)
      {
        LogUtil.e(RootRecordTask.this.TAG, "onRecordFailed, errorCode: " + errorCode);

        QMiCommon.runOnMain(new Runnable() {
          public void run() {
            SrpUiManager.getInstance().getRootPanel().switchRecordStatus(0);
            // The format string gets the agent's error code, and the same code is then reported on
            // its own.
            String content = String.format(mContext.getResources().getString(R.string.tip_srp_record_fail_mes), new Object[] { Integer.valueOf(errorCode) });
            SrpUIController.getInstance().showUISRPToast(content);

            ScreenRecordClient.notifyRecordFinish(mContext, "", 0, QMiCommon.Application.getCurGamePkgName(), 
              QMiCommon.Application.getCurGameName(), -3);

            ScreenRecordClient.reportRootRecordErrorCode(errorCode);
          }
        });
      }

      public void onAudioFail()
      {
        LogUtil.e(RootRecordTask.this.TAG, "onAudioFail:");

        QMiCommon.runOnMain(new Runnable() {
          public void run() {
            SrpUIController.getInstance().showUISRPToast(mContext.getResources().getString(R.string.tip_srp_record_audio_fail));

            ScreenRecordClient.notifyRecordFinish(mContext, "", 0, QMiCommon.Application.getCurGamePkgName(), 
              QMiCommon.Application.getCurGameName(), -4);
          }
        });
      }
    };
    recordTask.setRecordAgentListener(recordAgentListener);
    return recordTask;
  }

  /**
   * Only record type 0 starts a recording; types 1, 2, 3 and any other value show their warning,
   * then reset the panel and report -6 to the host.
   */
  public void startRecord() {
    LogUtil.i(TAG, "startRecord");
    isRecordSuccess = false;

    int recordType = getRecordType();
    LogUtil.i(TAG, "startRecord, recordType: " + recordType);

    switch (recordType) {
    case 0:
      // Checked again under the lock, so a start that raced in while this thread waited gets the
      // already-running warning instead of a second start.
      if (!isRecordStart())
        synchronized (this) {
          if (!isRecordStart())
            startRecordInner();
          else {
            SrpUiManager.getInstance().warnTaskAlreadyRunning();
          }
        }
      else
        SrpUiManager.getInstance().warnTaskAlreadyRunning();
      break;
    case 1:
      SCRPlugin.getInstance().showRootDenied();
      break;
    case 2:
      SrpUIController.getInstance().showSpaceNotEnoughWarningOnInit();
      break;
    case 3:
      SRPToast.makeToast(this.mContext, this.mContext.getResources().getString(R.string.not_support_to_record), 2500).show();
      break;
    default:
      SRPToast.makeToast(this.mContext, this.mContext.getResources().getString(R.string.not_support_to_record), 2500).show();
    }

    if (recordType != 0) {
      SrpUiManager.getInstance().getRootPanel().switchRecordStatus(0);

      ScreenRecordClient.notifyRecordFinish(this.mContext, "", 0, QMiCommon.Application.getCurGamePkgName(), 
        QMiCommon.Application.getCurGameName(), -6);
    }
  }

  /**
   * On Lollipop and above, slot 0 of the stored permission data is passed as the result code and
   * slot 1 as the capture Intent. Below Lollipop, the task starts through the agent and reports
   * back in onStartFinish.
   */
  private void startRecordInner()
  {
    if (QMiCommon.Application.isLOLLIPOPAboveVersion()) {
      LogUtil.i(this.TAG, "start Record for 5.0=======");

      Object[] data = ScreenRecorderManager.getInstance().getScreenCapturePermissionData();
      // Without the capture Intent, nothing starts: the panel resets, a toast shows code -2 and
      // the host gets -10.
      if (data[1] == null)
      {
        LogUtil.e(this.TAG, "Screen Intent is null.");
        SrpUiManager.getInstance().getRootPanel().switchRecordStatus(0);
        String content = String.format(this.mContext.getResources().getString(R.string.tip_srp_record_fail_mes), new Object[] { Integer.valueOf(-2) });
        SrpUIController.getInstance().showUISRPToast(content);

        ScreenRecordClient.notifyRecordFinish(this.mContext, "", 0, QMiCommon.Application.getCurGamePkgName(), 
          QMiCommon.Application.getCurGameName(), -10);

        return;
      }

      // The task is reused across recordings and only created when missing. Without it,
      // nothing is started, since stopRecordInner and onStop could not stop the recording.
      if (this.mRecordTask == null) {
        this.mRecordTask = createRecordTask();
      }
      if (this.mRecordTask == null) {
        LogUtil.e(this.TAG, "mRecordTask is null");
        SrpUiManager.getInstance().getRootPanel().switchRecordStatus(0);
        return;
      }
      this.mRecordTask.startTimer();
      this.mRecordTask.setTaskStatus(RecordTask.TaskStatus.RECORDING);
      // A tip still parked from the previous recording is dropped so it cannot appear during this
      // one.
      mDelayedRunnable = null;
      // Registered before the recorder starts, so its onStart and onStop reach this object.
      registerRecordCallback();
      ScreenRecorderManager.getInstance().startRecord(this.mContext, ((Integer)data[0]).intValue(), (Intent)data[1]);
      ScreenRecordClient.notifyRecordStart(this.mContext, QMiCommon.Application.getCurGamePkgName(), QMiCommon.Application.getCurGameName());
    }
    else {
      if (this.mRecordTask == null) {
        this.mRecordTask = createRecordTask();
      }
      if (this.mRecordTask == null) {
        LogUtil.i(this.TAG, "mRecordTask is null");
        return;
      }
      LogUtil.i(this.TAG, "start Record =======");
      // Cleared so a state-12 value from an earlier recording cannot count as this one's length.
      this.mRecordTime = 0;

      ScreenRecordClient.notifyRecordStart(this.mContext, QMiCommon.Application.getCurGamePkgName(), QMiCommon.Application.getCurGameName());

      this.mRecordTask.startRecord(new RecordAgent.StartRecordListener() {
        // A result of 0 switches the panel to status 2; any other result resets it, shows the
        // start-failure toast and reports -7.
        public void onStartFinish(final int videoQuality, final int rateBit, final int result) {
          final boolean success = result == 0;
          LogUtil.i(RootRecordTask.this.TAG, "onStartFinish, success: " + success);
          mDelayedRunnable = null;
          QMiCommon.runOnMain(new Runnable() {
            public void run() {
              if (!success) {
                SrpUiManager.getInstance().getRootPanel().switchRecordStatus(0);
                String content = mContext.getResources().getString(R.string.tip_srp_record_start_fail_mes);
                SrpUIController.getInstance().showUISRPToast(content);

                ScreenRecordClient.notifyRecordFinish(mContext, "", 0, QMiCommon.Application.getCurGamePkgName(), 
                  QMiCommon.Application.getCurGameName(), -7);
              } else {
                SrpUiManager.getInstance().getRootPanel().switchRecordStatus(2);
              }
            }
          });
        }
      });
    }
  }

  /**
   * The stop always runs on the main thread, whichever thread calls, including the agent listener
   * when storage runs out.
   */
  public void stopRecord(final int recordStopReason)
  {
    LogUtil.i(this.TAG, "stopRecord, recordStopReason:" + recordStopReason);

    QMiCommon.runOnMain(new Runnable() {
      public void run() {
        stopRecordInner(recordStopReason);
      }
    });
  }

  public RecordTask getRecordTask()
  {
    return this.mRecordTask;
  }

  /**
   * Acts only after a success in the current start; otherwise it only logs.
   */
  public void generateMomentVideo()
  {
    if (isRecordSuccess) {
      LogUtil.i(TAG, "generateMomentVideo isSuccess");
      generateMomentVideoAfter();
    } else {
      LogUtil.e(TAG, "isRecordSuccess is null");
    }
  }

  private void generateMomentVideoAfter()
  {
    // With no cut marked and a clip path set, the clip is deleted; otherwise the stored start and
    // end timestamps go to the task.
    if ((!QMiCommon.RecordTimeStamp.isCut()) && (this.clipVideoFilePath != null)) {
      LogUtil.i(TAG, "generateMomentVideoAfter deleteVideo");
      VideoUtil.deleteVideo(this.clipVideoFilePath);
    } else {
      LogUtil.i(TAG, "setTimeStamping======");
      setTimeStamp(QMiCommon.RecordTimeStamp.startTimeStampArray, QMiCommon.RecordTimeStamp.endTimeStampArray);
    }
  }

  private void setTimeStamp(long[] startTimeArray, long[] endTimeArray) {
    LogUtil.i(this.TAG, "setTimeStamp");
    // Without a task, the timestamps are dropped silently.
    if (this.mRecordTask != null)
      this.mRecordTask.setTimeStamp(startTimeArray, endTimeArray);
  }

  /**
   * False when there is no task; otherwise the task's own answer.
   */
  public boolean initCutVideoPath()
  {
    LogUtil.i(this.TAG, "initCutVideoPath, mRecordTask=" + this.mRecordTask);
    if (this.mRecordTask != null) {
      return this.mRecordTask.initCutVideoPath();
    }
    return false;
  }

  public void setCutTime(int cutTime) {
    LogUtil.i(this.TAG, "setCutTime");
    this.mCutTime = cutTime;
  }

  @SuppressWarnings("unused")
  private boolean setRecordFilePath(String nFileName) {
    LogUtil.i(this.TAG, "setRecordFilePath, mRecordTask=" + this.mRecordTask);
    if ((this.mRecordTask != null) && (nFileName != null)) {
      this.mRecordTask.setRecordFilePath(nFileName);
      return true;
    }
    return false;
  }

  /**
   * Both paths store the reason only while a recording is live, so a stop with nothing running
   * keeps the previous reason. The Lollipop path then returns quietly, while the older path resets
   * the panel to status 0.
   */
  private void stopRecordInner(int recordStopReason)
  {
    LogUtil.i(this.TAG, "stopRecordInner, recordStopReason:" + recordStopReason);
    if (QMiCommon.Application.isLOLLIPOPAboveVersion()) {
      if (!isRecording()) {
        LogUtil.w(this.TAG, "还没有启动录制或录制已经停止");
        return;
      }
      this.mRecordStopReason = recordStopReason;
      ScreenRecorderManager.getInstance().stopRecord(this.mContext);
    } else {
      LogUtil.i(this.TAG, "stopRecordInner#Record task stop");
      RecordTask recordTask = this.mRecordTask;
      if ((recordTask != null) && (this.mRecordTask.isStarted())) {
        this.mRecordStopReason = recordStopReason;
        // The older path switches the panel to status 3 here; the success callback later moves it
        // to 4.
        recordTask.stopRecord();
        SrpUiManager.getInstance().getRootPanel().switchRecordStatus(3);
      } else {
        SrpUiManager.getInstance().getRootPanel().switchRecordStatus(0);
        LogUtil.e(this.TAG, "stop record button click ,but record task is empty!");
      }
    }
  }

  /**
   * Saves the path and builds the tip check. For stop reasons 3, 1 and 4, an auto-saved dialog
   * comes first and its button runs the check; any other reason runs it at once.
   */
  private void doRecordSuccess(final String fileName) {
    LogUtil.i(TAG, "doRecordSuccess, fileName:" + fileName);
    videoFilePath = fileName;

    Runnable runnable = new Runnable() {
      public void run() {
        LogUtil.i(RootRecordTask.this.TAG, "最近一次录制时长:" + RootRecordTask.this.mLastRecordTime);
        if (RootRecordTask.this.mLastRecordTime < 0) {
          SrpUIController.getInstance().showUISRPToast(RootRecordTask.this.mContext.getResources().getString(R.string.record_success_less_than_ten_sec_tip));
          return;
        }

        // The file must exist and hold at least one byte; either failure shows an error toast
        // instead of the success tip.
        File file = new File(fileName);
        if (!file.exists()) {
          LogUtil.i(RootRecordTask.this.TAG, "文件不存在");
          SrpUIController.getInstance().showUISRPToast("录制失败（录制视频文件不存在）");
        }
        else if (file.length() <= 0L) {
          LogUtil.i(RootRecordTask.this.TAG, "文件大小为0");
          SrpUIController.getInstance().showUISRPToast("录制失败（录制视频文件大小为0）");
        }
        else {
          LogUtil.i(RootRecordTask.this.TAG, "提示录制成功");
          RootRecordTask.this.showRecordSuccessTip();
        }
      }
    };
    if (mRecordStopReason == 3) {
      SrpUiManager.getInstance().showDialog(mContext.getResources().getString(R.string.tip_srp_record_auto_saved), mContext.getResources().getString(R.string.tip_srp_record_storage_enough_mes), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          QMiCommon.runOnMain(runnable);
        }
      });
    }
    else if (mRecordStopReason == 1) {
      SrpUiManager.getInstance().showDialog(mContext.getResources().getString(R.string.tip_srp_record_auto_saved), mContext.getResources().getString(R.string.tip_srp_record_stoped_mes), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          QMiCommon.runOnMain(runnable);
        }
      });
    }
    else if (mRecordStopReason == 4) {
      SrpUiManager.getInstance().showDialog(mContext.getResources().getString(R.string.tip_srp_record_auto_saved), mContext.getResources().getString(R.string.tip_srp_record_stoped_byring_mes), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          QMiCommon.runOnMain(runnable);
        }
      });
    }
    else
      QMiCommon.runOnMain(runnable);
  }

  public boolean isRecording()
  {
    // True only when a task exists and reports itself started; both the stop path and onStop
    // depend on this.
    return (this.mRecordTask != null) && (this.mRecordTask.isStarted());
  }

  private void showRecordSuccessTip() {
    SrpUIController.getInstance().showUISRPToast(this.mContext.getResources().getString(R.string.record_success_tip));
  }

  /**
   * Runs a tip parked by a success handler once, then forgets it; with nothing parked, it does
   * nothing.
   */
  public void doDelayedRunnable()
  {
    LogUtil.i(TAG, "doDelayedRunnable, " + mDelayedRunnable);
    if (mDelayedRunnable != null) {
      QMiCommon.runOnMain(mDelayedRunnable);
      mDelayedRunnable = null;
    }
  }

  public void clearDelayedRunnable() {
    LogUtil.i(TAG, "clearDelayedRunnable, " + mDelayedRunnable);
    mDelayedRunnable = null;
  }

  /**
   * The callback is built and registered on the first start only; later starts reuse it.
   */
  private void registerRecordCallback()
  {
    if (this.mRecordCallback == null) {
      this.mRecordCallback = new ScreenRecorderManager.IRecordCallback()
      {
        public void onStart() {
          LogUtil.i(RootRecordTask.this.TAG, "onStart");

          SrpUiManager.getInstance().getRootPanel().switchRecordStatus(2);
        }

        public void onStop(long recordTime) {
          LogUtil.i(RootRecordTask.this.TAG, "onStop, recordTime:" + recordTime);

          // A stop that arrives while isRecording is false is ignored, so no tip or post follows.
          if (!RootRecordTask.this.isRecording()) {
            LogUtil.e(RootRecordTask.this.TAG, "不处理录制状态中");
            return;
          }
          if (mRecordTask != null) {
            // The timer stops and the status becomes FINISH, mirroring what the Lollipop start
            // set.
            mRecordTask.stopTimer();
            mRecordTask.setTaskStatus(RecordTask.TaskStatus.FINISH);
          }

          isRecordSuccess = true;
          SrpUiManager.getInstance().getRootPanel().switchRecordStatus(4);

          boolean isOurGame = RecordPluginMorThread.getInstance(mContext).isOurGame();
          boolean isScreenOn = SCRPlugin.getInstance().isScreenOn();
          LogUtil.i(TAG, "isOurGame=" + isOurGame + " ,isScreenOn=" + isScreenOn);
          // On this path, the file name comes from the recorder rather than from the callback.
          final String fileName = ScreenRecorderManager.getInstance().getRecordPath();
          LogUtil.i(TAG, "fileName=" + fileName);
          mLastGamePkgName = QMiCommon.Application.getCurGamePkgName();
          mLastGameName = QMiCommon.Application.getCurGameName();
          // The long recordTime is cast to int for mLastRecordTime; a negative value later gives
          // the short-recording tip.
          mLastRecordTime = (int)recordTime;
          RootRecordHelp.doRecordPost(mContext, fileName, mLastGamePkgName, mLastGameName);
          if (mRecordStopReason == 5) {
            LogUtil.w(TAG, "插件停止了。");
            return;
          }
          Runnable runnable = new Runnable() {
            public void run() {
              doRecordSuccess(fileName);
            }
          };
          if ((isOurGame) && (isScreenOn)) {
            // When the game is in front and the screen is on, the tip check is posted one second
            // later instead of at once.
            QMiCommon.runOnMainDelayed(runnable, 1000L);
          } else {
            LogUtil.i(TAG, "延迟提醒录制完成");
            mDelayedRunnable = runnable;
          }
        }
      };
      ScreenRecorderManager.getInstance().registerRecordCallback(this.mRecordCallback);
    }
  }
}
