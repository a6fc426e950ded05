/*
 * Exposes the recording SDK's entry points to a game through a lazily created singleton. Lifecycle
 * and recording commands (init, show or stop manual recording, start or end moment recording,
 * generate a moment video, release) are packed into Messages and posted to a Handler on the main
 * looper, so the matching *Inner methods run on the UI thread in posting order. Both recording
 * start paths pass through checkRecordSafe, which reads the shared RecordMode.curMode and refuses
 * to start a mode while a different one is current. Draw hooks and record-video calls run at once
 * on the caller's thread through the plugin context's PluginInitializer. Dialog, settings, locale,
 * login and foreground or background calls are wrapped in Runnables and handed to
 * PluginConfig.runOnMainThread.
 */
package com.tencent.qqgamemi.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.component.ComponentContext;
import com.tencent.component.plugin.PluginContextWrapper;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.AppEnv;
import com.tencent.qqgamemi.LogConfig;
import com.tencent.qqgamemi.core.LoginManager;
import com.tencent.qqgamemi.core.MgcTicketManager;
import com.tencent.qqgamemi.pbware.mgc.ServiceStarter;
import com.tencent.qqgamemi.plugin.core.PluginInitializer;
import com.tencent.qqgamemi.plugin.support.v6.app.ActivityBinder;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.cleanup.VideoProxyManager;
import com.tencent.qqgamemi.srp.config.SDKFeature;
import com.tencent.qqgamemi.srp.error.GameEngineMessageManager;
import com.tencent.qqgamemi.srp.media.generate.VideoTimeStamps;
import com.tencent.qqgamemi.srp.media.record.config.RecordMode;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIManager;
import com.tencent.qqgamemi.srp.util.PluginCmdParser;

import java.util.Locale;

public class QmiSdkApi
{
  /**
   * Published through double-checked locking in getInstance; volatile makes the fully constructed
   * object visible to threads that skip the lock.
   */
  private static volatile QmiSdkApi instance;
  public static String TAG = "QmiSdkApiImpl";
  /**
   * Each of these three flags makes its method log only its first successful call, so repeated
   * draw or method calls do not flood the log.
   */
  private volatile boolean beginDrawReported = false;
  private volatile boolean callMethodReported = false;
  private volatile boolean endDrawReported = false;
  private final int STATE_BACKGROUND = 0;
  private final int STATE_FOREGROUND = 1;
  /**
   * Starts in the foreground; written only inside the main-thread Runnables of onBackground and
   * onFront and read from any thread by isInBackground, hence volatile.
   */
  private volatile int gameState = STATE_FOREGROUND;
  /**
   * Dispatches on msg.what: 0 init, 1 show manual panel, 2 stop manual, 3 start moment, 4 end
   * moment, 5 generate moment video, 8 release. Because it runs on the main looper, each *Inner
   * method runs on the UI thread one message at a time, so an endMomentRecording posted after
   * startMomentRecording from the same thread never overtakes it.
   */
  private Handler handler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      Bundle data;
      Context context;
      switch (msg.what)
      {
      case 5:
        // A message with a null params array or an empty one is dropped silently, and no status
        // goes back to the caller; the other cases drop null Contexts the same way.
        if (msg.obj != null)
        {
          Object[] params = (Object[]) msg.obj;
          if (params.length > 0)
          {
            generateMomentVideoInner(params);
          }
        }
        break;
      case 4:
        RecorderManager.getInstance().stopMomentRecord(0);
        break;
      case 8://releaseRecording
        if (msg.obj != null)
        {
          context = (Context) msg.obj;
          releaseRecordingInner(context);
        }
        break;
      case 0://初始化插件的逻辑
        data = msg.getData();
        if (msg.obj != null)
        {
          context = (Context) msg.obj;
          initPlugin(context, data);
        }
        break;
      case 1:// 显示手录控制面板
        data = msg.getData();
        if ((data != null) && (msg.obj != null))
        {
          context = (Context) msg.obj;
          showManualRecordingInner(data, context);
        }
        break;
      case 2:// 手录结束逻辑
        stopManualRecordingInner();
        break;
      case 3:
        data = msg.getData();
        if ((data != null) && (msg.obj != null))
        {
          context = (Context) msg.obj;
          startMomentRecordingInner(data, context);
        }
        break;
      }
    }
  };

  /**
   * The unsynchronized null test keeps the common path lock-free, and the second test inside the
   * lock stops two racing threads from each creating an instance.
   */
  public static QmiSdkApi getInstance()
  {
    if (instance == null)
    {
      synchronized (QmiSdkApi.class)
      {
        if (instance == null)
        {
          instance = new QmiSdkApi();
        }
      }
    }
    return instance;
  }

  /**
   * Prefers the plugin's own context and falls back to the caller's context, but the caller's
   * context is still the one bound as an Activity and handed to ServiceStarter. SCRPlugin is
   * initialized here only if it is not yet initialized and a plugin context exists.
   */
  private void initPlugin(Context paramContext, Bundle data)
  {
    Context localContext;
    if (PluginConfig.getPluginContext() != null)
    {
      localContext = PluginConfig.getPluginContext();
    }
    else
    {
      localContext = paramContext;
    }
    if (localContext != null)
    {
      if ((!SCRPlugin.isInit()) && (SCRPlugin.getInstance() != null) && (PluginConfig.getPluginContext() != null))
      {
        SCRPlugin.getInstance().init(PluginConfig.getPluginContext());
      }
      ComponentContext.init(localContext);
      SrpUIManager.getInstance().initContext();
      Logger.info(TAG, "initPlugin context not null ,try to start qmi service." + localContext.getPackageName() + ":" + System.currentTimeMillis());
      // When the bundle has no logLevel entry the level falls back to 3. initQmi leaves the key
      // out when it gets -1, so initQmi(ctx, type, -1) ends with level 3.
      if (data != null)
      {
        String gameEngineType = data.getString("gameEnginType");
        PluginConfig.gameEngineConfig.setGameEngineType(gameEngineType);
        int logLevel = data.getInt("logLevel", 3);
        LogConfig.setLevel(logLevel);
      }
      // Only an Activity can be bound; any other context skips binding but still starts the
      // service and the recorder.
      if ((paramContext != null) && ((paramContext instanceof Activity)))
      {
        ActivityBinder.getInstance().bind((Activity) paramContext);
      }
      ServiceStarter.start(paramContext);
      RecorderManager.getInstance().init(localContext);
    }
  }

  /**
   * Only builds and posts message 0; all initialization happens later on the main thread in
   * initPlugin, and the handler drops the message if context is null.
   */
  public void initQmi(Context context, String gameEngineType, int logLevel)
  {
    synchronized (this)
    {
      Message localMessage = Message.obtain();
      localMessage.what = 0;
      Bundle localBundle = new Bundle();
      localBundle.putString("gameEnginType", gameEngineType);
      if (logLevel != -1)
      {
        localBundle.putInt("logLevel", logLevel);
      }
      localMessage.setData(localBundle);
      localMessage.obj = context;
      this.handler.sendMessage(localMessage);
    }
  }

  /**
   * The business id and feature flags are stored globally before the mode check, so they take
   * effect even when the panel is not shown. If Manual is already current, checkRecordSafe returns
   * false and the dialog is not restored a second time.
   */
  private void showManualRecordingInner(Bundle paramBundle, Context paramContext)
  {
    Logger.info(TAG, "showManualRecordingInner is Called");
    int biSId = paramBundle.getInt("videobusID");
    int sdkFeature = paramBundle.getInt("sdkFeature");
    PluginConfig.gameEngineConfig.setVideoBusId(biSId);
    SDKFeature.setFeature(sdkFeature);
    boolean existed = checkRecordSafe(RecordMode.Manual);
    if (existed)
    {
      RecordMode.setCurMode(RecordMode.Manual);
      SrpUIManager.getInstance().restoreRecordDialog();
    }
  }

  /**
   * Stops the recorder, hides the panel and dismisses the dialogs before clearing Manual, so a
   * later checkRecordSafe accepts a new mode only once the session is torn down.
   */
  private void stopManualRecordingInner()
  {
    Logger.info(TAG, "stopManualRecordingInner is Called");
    RecorderManager.getInstance().stopManualRecord(4);
    PluginConfig.hideRecordPanel();
    SrpUIManager.getInstance().dismissManualRecordDialogs();
    Logger.debug(TAG, "ManualRecordTask setRecordModeNull for manual");
    RecordMode.clearCurMode(RecordMode.Manual);
  }

  /**
   * The mode reset and panel hiding do not need a context. Stopping the video, resetting the proxy
   * connection and the ticket logout run only with one.
   */
  private void releaseRecordingInner(Context paramContext)
  {
    RecordMode.resetCurMode();
    PluginConfig.hideRecordPanel();
    if (paramContext != null)
    {
      PluginInitializer.getInstance(paramContext).stopRecordVideo();
      VideoProxyManager.getInstance().resetConnectState();
      MgcTicketManager.getInstance().onLogout();
    }
  }

  /**
   * Mirrors showManualRecordingInner but makes Moment current and starts recording directly.
   * Unlike Manual, a repeated Moment request passes checkRecordSafe, so startMomentRecord can run
   * again while Moment is already current.
   */
  private void startMomentRecordingInner(Bundle paramBundle, Context paramContext)
  {
    Log.i(TAG, "startMomentRecordingInner is Called");
    int biSId = paramBundle.getInt("videobusID");
    int sdkFeature = paramBundle.getInt("sdkFeature");
    PluginConfig.gameEngineConfig.setVideoBusId(biSId);
    SDKFeature.setFeature(sdkFeature);
    boolean existed = checkRecordSafe(RecordMode.Moment);
    if (existed)
    {
      RecordMode.setCurMode(RecordMode.Moment);
      RecorderManager.getInstance().startMomentRecord();
    }
  }

  // params: [0],[1] upload dialog arguments, [2]..[5] moment time data, [6],[7] item ranges when supported,
  // the last two are the moment configuration strings
  private void generateMomentVideoInner(Object[] paramArrayOfObject)
  {
    // Works only while Moment is current. A cast failure or a too-short array jumps to the catch,
    // which resets the record mode and so ends the moment session. If no exception is thrown,
    // configureMoment runs after whichever of the three report branches is taken.
    try
    {
      Logger.info(TAG, "genarateMomentVideoInner is called!");
      if (!RecordMode.isCurMode(RecordMode.Moment))
      {
        Logger.error(TAG, "generateMomentVideo fail because curMode is " + RecordMode.curMode);
        return;
      }
      int length = paramArrayOfObject.length;
      Logger.info(TAG, "genarateMomentVideoInner params len : " + length);
      String[] momentTimePoints = (String[]) paramArrayOfObject[2];
      int[] types = (int[]) paramArrayOfObject[3];
      long[] startTimes = (long[]) paramArrayOfObject[4];
      long[] endTimes = (long[]) paramArrayOfObject[5];
      long[] itemStartTimes = null;
      long[] itemEndTimes = null;
      // Indices 6 and 7 are read only when cut-and-compound is supported; otherwise the item
      // arrays stay null and go on as null.
      if (VideoTimeStamps.isCutAndCompoundSupported())
      {
        Logger.info(TAG, "largeVideo generate is called!");
        itemStartTimes = (long[]) paramArrayOfObject[6];
        itemEndTimes = (long[]) paramArrayOfObject[7];
      }
      // The timestamps are handed to VideoTimeStamps before they are validated. The branches below
      // then report either a give-up, a failure, or success with the upload dialog shown.
      VideoTimeStamps.setTimeStamps(momentTimePoints, types, startTimes, endTimes, itemStartTimes, itemEndTimes);
      if (!VideoTimeStamps.isValidTimeStamps(startTimes, endTimes, itemStartTimes, itemEndTimes))
      {
        ReportManager.getInstance().report("video_generate", "giveup_generate");
      }
      else if (!VideoTimeStamps.hasStoredTimeStamps())
      {
        ReportManager.getInstance().report("video_generate", "fail_generate", 301, 11);
      }
      else
      {
        // Positions 0 and 1 are the dialog coordinates, read with -1.0F as the default passed to
        // parseArgOrDefault.
        float f1 = PluginCmdParser.parseArgOrDefault(paramArrayOfObject, 0, Float.valueOf(-1.0F)).floatValue();
        float f2 = PluginCmdParser.parseArgOrDefault(paramArrayOfObject, 1, Float.valueOf(-1.0F)).floatValue();
        showUploadShareDialog(f1, f2);
        ReportManager.getInstance().report("video_generate", "generate");
      }
      // Counted from the end of the array: with 8 elements these are indices 6 and 7, with 10 they
      // are 8 and 9. A non-String element is passed on as an empty string.
      Object obj1 = paramArrayOfObject[(length - 2)];
      Object obj2 = paramArrayOfObject[(length - 1)];
      String str1 = "";
      String str2 = "";
      if ((obj1 instanceof String))
      {
        str1 = (String) obj1;
      }
      if ((obj2 instanceof String))
      {
        str2 = (String) obj2;
      }
      RecorderManager.getInstance().configureMoment(str1, str2);
    }
    catch (Exception e)
    {
      RecordMode.resetCurMode();
      Logger.error(TAG, "generateMomentVideo fail : " + e.getMessage());
    }
  }

  //开始手录
  public void startQmi(int videoBusId, int sdkFeature, Context context, String gameEngineType)
  {
    // Posts message 1 with the business id and feature flags that showManualRecordingInner reads
    // from the bundle.
    synchronized (this)
    {
      Message message = Message.obtain();
      message.what = 1;
      Bundle bundle = new Bundle();
      bundle.putInt("videobusID", videoBusId);
      bundle.putInt("sdkFeature", sdkFeature);
      bundle.putString("gameEnginType", gameEngineType);
      message.setData(bundle);
      message.obj = context;
      this.handler.sendMessage(message);
    }
  }

  /**
   * Message 2 carries no data or Context, so the handler always runs stopManualRecordingInner for
   * it.
   */
  public void stopQmi()
  {
    this.handler.sendEmptyMessage(2);
  }

  /**
   * Posts message 8; with a null context the handler drops the request entirely, including the
   * mode reset.
   */
  public void releaseRecording(Context context)
  {
    synchronized (this)
    {
      Message message = Message.obtain();
      message.what = 8;
      message.obj = context;
      this.handler.sendMessage(message);
    }
  }

  /**
   * Same bundle layout as startQmi, but posted as message 3, so the handler runs
   * startMomentRecordingInner.
   */
  public void startMomentRecording(int videoBusId, int sdkFeature, Context context, String gameEngineType)
  {
    synchronized (this)
    {
      Message message = Message.obtain();
      message.what = 3;
      Bundle bundle = new Bundle();
      bundle.putInt("videobusID", videoBusId);
      bundle.putInt("sdkFeature", sdkFeature);
      bundle.putString("gameEnginType", gameEngineType);
      message.setData(bundle);
      message.obj = context;
      this.handler.sendMessage(message);
    }
  }

  public void endMomentRecording()
  {
    this.handler.sendEmptyMessage(4);
  }

  /**
   * The array is passed to the main thread by reference, so it is read there later, not at the
   * time of this call.
   */
  public void generateMomentVideo(Object[] paramArrayOfObject)
  {
    synchronized (this)
    {
      Message localMessage = Message.obtain();
      localMessage.what = 5;
      localMessage.obj = paramArrayOfObject;
      this.handler.sendMessage(localMessage);
    }
  }

  /**
   * Stores the business id and feature flags, then shows the tip dialog with type 0 when moments
   * are enabled and 1 otherwise.
   */
  public void showVideoListDialog(final int paramInt1, final int paramInt2)
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        PluginConfig.gameEngineConfig.setVideoBusId(paramInt1);
        SDKFeature.setFeature(paramInt2);
        int type;
        if (SDKFeature.Moment.isMomentEnabled())
        {
          type = 0;
        }
        else
        {
          type = 1;
        }
        SrpUIManager.getInstance().showToastTipDialog(type);
      }
    });
  }

  public void closeVideoListDialog()
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        SrpUIManager.getInstance().dismissToastTipDialog();
      }
    });
  }

  /**
   * Reached both from generateMomentVideoInner and directly from a host command, so it checks the
   * Moment mode again on the main thread. It shows the corner dialog when cut-and-compound is
   * supported and the floating dialog otherwise.
   */
  public void showUploadShareDialog(final float paramFloat1, final float paramFloat2)
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        if (!RecordMode.isCurMode(RecordMode.Moment))
        {
          Logger.error(TAG, "showUploadShareDialog fail because curMode is " + RecordMode.curMode);
          return;
        }
        if (VideoTimeStamps.isCutAndCompoundSupported())
        {
          SrpUIManager.getInstance().showCornerDialog(paramFloat1, paramFloat2);
        }
        else
        {
          SrpUIManager.getInstance().showFloatingDialog(paramFloat1, paramFloat2);
        }
      }
    });
  }

  public void closeUploadShareDialog()
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        SrpUIManager.getInstance().dismissFloatingDialog();
      }
    });
  }

  /**
   * Accepts when no mode is current or the requested mode already is, except a second Manual
   * request. Example: with curMode Manual, a Moment request calls
   * onStartMomentRecordingStatus(-10019) and returns false, while a Manual request against a
   * current Moment only logs, because the switch covers only Moment and Judgement. The lock
   * serializes the check itself; callers set the mode afterwards outside it.
   */
  private synchronized boolean checkRecordSafe(RecordMode paramRecordMode)
  {
    boolean checkOK = true;
    Logger.debug(TAG, "checkRecordSafe " + paramRecordMode.name() + " ,curRecordMode is " + RecordMode.curMode.name());
    if ((RecordMode.curMode == RecordMode.NULL) || (RecordMode.curMode == paramRecordMode))
    {
      if ((paramRecordMode == RecordMode.Manual) && (RecordMode.curMode == paramRecordMode))
      {
        Logger.info(TAG, "manual is showing");
        checkOK = false;
      }
    }
    else
    {
      switch (paramRecordMode)
      {
      case Moment:
        GameEngineMessageManager.getInstance().onStartMomentRecordingStatus(-10019);
        break;
      case Judgement:
        GameEngineMessageManager.getInstance().onStartJudgementRecordingStatus(-10019);
        break;
      }
      Logger.error(TAG, "startRecording " + paramRecordMode.name() + " fail because curRecordMode is " + RecordMode.curMode.name());
      checkOK = false;
    }
    return checkOK;
  }

  /**
   * Returns 0 without touching the recorder when no plugin context is set yet; otherwise returns
   * PluginInitializer's result. Runs on the caller's thread, not through the handler.
   */
  public int beginDraw()
  {
    Context pluginContext = PluginConfig.getPluginContext();
    int result = 0;

    if (pluginContext == null)
    {
      Log.i(TAG, "invoke beginDraw failed (context is null).");
    }
    else
    {
      if(!beginDrawReported){
        Log.i(TAG, "beginDraw by game with result.");
        beginDrawReported = true;
      }
      PluginInitializer initializer = PluginInitializer.getInstance(pluginContext);
      result = initializer.beginDraw();
    }
    return result;
  }

  public int endDraw()
  {
    Context pluginContext = PluginConfig.getPluginContext();
    int result = 0;
    if (pluginContext == null)
    {
      Log.i(TAG, "invoke endDraw failed (context is null).");
    }
    else
    {
      if(!endDrawReported){
        Log.i(TAG, "endDraw by game with result.");
        endDrawReported = true;
      }
      PluginInitializer initializer = PluginInitializer.getInstance(pluginContext);
      result = initializer.endDraw();
    }
    return result;
  }

  /**
   * Uses the same context guard as beginDraw, but every call logs its result, including the 0
   * returned when the context is missing.
   */
  public int callMethod(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    Context pluginContext = PluginConfig.getPluginContext();
    int result = 0;
    if (pluginContext == null)
    {
      Log.i(TAG, "invoke callMethod failed (context is null).");
    }
    else
    {
      if (!callMethodReported)
      {
        Log.i(TAG, "callMethod by game with result.");
        callMethodReported = true;
      }
      result = PluginInitializer.getInstance(pluginContext).callMethod(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
    }
    Log.i(TAG, "invoke callMethod result is " + result);
    return result;
  }

  /**
   * Passing 0 routes to the no-argument start in onStartRecordVideo.
   */
  public void startRecordVideo()
  {
    onStartRecordVideo(0L);
  }

  /**
   * A value of 0 or below selects the no-argument start, so startRecordVideo() and
   * onStartRecordVideo(0) behave the same; a positive value goes to the overload that takes it.
   */
  public void onStartRecordVideo(long paramLong)
  {
    Object localObject = PluginConfig.getPluginContext();
    if (localObject == null)
    {
      Log.i(TAG, "invoke onStartRecordVideo failed (context is null).");
    }
    else
    {
      Log.i(TAG, "onStartRecordVideo by game.");
      if (paramLong <= 0L) {
        PluginInitializer.getInstance((Context) localObject).startRecordVideo();
      } else {
        PluginInitializer.getInstance((Context) localObject).startRecordVideo(paramLong);
      }
    }
  }

  public void onStopRecordVideo()
  {
    Object localObject = PluginConfig.getPluginContext();
    if (localObject == null)
    {
      Log.i(TAG, "invoke onStopRecordVideo failed (context is null).");
    }
    else
    {
      Log.i(TAG, "onStopRecordVideo by game.");
      PluginInitializer.getInstance((Context) localObject).stopRecordVideo();
    }
  }

  /**
   * Logs nothing on either path; RecordCommander.write also skips its log line for this command.
   */
  public void onUpdateVideoFrame()
  {
    Object localObject = PluginConfig.getPluginContext();
    if (localObject != null) {
      PluginInitializer.getInstance((Context) localObject).updateVideoFrame();
    }
  }

  /**
   * RecordSettings is initialized with the given context inside the Runnable before the quality
   * type is set, so the setting does not depend on an earlier initQmi.
   */
  public void setVideoQuality(final Context paramContext, final int paramInt)
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        RecordSettings.getInstance().init(paramContext);
        RecordSettings.getInstance().setVideoQualityType(paramInt);
      }
    });
  }

  public void setAudioSource(final Context paramContext, final int paramInt)
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        RecordSettings.getInstance().init(paramContext);
        RecordSettings.getInstance().setAudioSourceType(paramInt);
      }
    });
  }

  /**
   * Reflects only changes applied by onBackground and onFront once SCRPlugin is initialized; until
   * then it reports the foreground.
   */
  public boolean isInBackground()
  {
    return this.gameState == STATE_BACKGROUND;
  }

  /**
   * Ignored until SCRPlugin is initialized. Repeated background calls notify the plugin once,
   * because the state has to change first.
   */
  public void onBackground()
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        if (SCRPlugin.isInit())
        {
          if (QmiSdkApi.this.gameState != STATE_BACKGROUND)
          {
            QmiSdkApi.this.gameState = STATE_BACKGROUND;
            SCRPlugin.getInstance().onEnterBackground();
          }
        }
      }
    });
  }

  /**
   * Same guard as onBackground: the plugin gets onGameResume only on a real change from background
   * to foreground.
   */
  public void onFront()
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        if (SCRPlugin.isInit())
        {
          if (QmiSdkApi.this.gameState != STATE_FOREGROUND)
          {
            QmiSdkApi.this.gameState = STATE_FOREGROUND;
            SCRPlugin.getInstance().onGameResume(AppEnv.getPackageName());
          }
        }
      }
    });
  }

  /**
   * The head URL and nickname are saved only when nickName is non-null, while the login info is
   * updated on every call.
   */
  public void login(Context paramContext, final String openId, final long uin, final int loginType, final String nickName, final String headUrl)
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        if (nickName != null)
        {
          PluginConfig.saveUserInfo(headUrl, nickName);
        }
        LoginManager.getInstance().updateLoginInfo(openId, uin, loginType);
      }
    });
  }

  /**
   * Applies only when the plugin context is a PluginContextWrapper. On API 24 and later it sets
   * both the locale and a LocaleList, and it also changes the process default LocaleList; older
   * releases set the configuration's locale field. Both the override configuration and the
   * Resources' configuration are updated so the wrapper's Resources pick up the new locale.
   */
  public void setLocale(Context paramContext, final Locale paramLocale)
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        Context pluginContext = PluginConfig.getPluginContext();
        if (pluginContext != null)
        {
          if ((pluginContext instanceof PluginContextWrapper))
          {
            Configuration configuration = pluginContext.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= 24)
            {
              LocaleList localeList = new LocaleList(paramLocale);
              configuration.setLocale(paramLocale);
              configuration.setLocales(localeList);
              LocaleList.setDefault(localeList);
            }
            else
            {
              configuration.locale = paramLocale;
            }
            ((PluginContextWrapper) pluginContext).applyOverrideConfiguration(configuration);
            Resources currentResource = ((PluginContextWrapper) pluginContext).getResources();
            currentResource.updateConfiguration(configuration, currentResource.getDisplayMetrics());
          }
        }
        else
        {
          Logger.info(TAG, "setLocale srp context is null.");
        }
      }
    });
  }

  public void setLogLevel(final int paramInt)
  {
    PluginConfig.runOnMainThread(new Runnable()
    {
      public void run()
      {
        LogConfig.setLevel(paramInt);
      }
    });
  }
}
