/*
 * Routes named string commands from the host plugin framework to QmiSdkApi and to the recorder and
 * UI singletons. read() answers queries synchronously and returns a value, while write()
 * dispatches commands that return nothing and unpacks positional arguments through
 * PluginCmdParser. Command names match case-insensitively. Exceptions raised during dispatch are
 * caught and logged, so a bad command yields a log entry instead of an exception reaching the
 * host.
 */
package com.tencent.qqgamemi.plugin;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIManager;
import com.tencent.qqgamemi.srp.util.CpuGpuInfo;
import com.tencent.qqgamemi.srp.util.PluginCmdParser;

import java.util.Locale;

public class RecordCommander extends PluginCommander
{
  /**
   * A null or empty command returns null without dispatch. Any exception from a handler is logged
   * with the command name and also yields null.
   */
  public Object read(String paramString1, Object paramObject1, Object paramObject2, PluginCommander.ReadDataCallback paramReadDataCallback)
  {
    Object localObject = null;
    if (!TextUtils.isEmpty(paramString1)) {
      try
      {
        localObject = readCommand(paramString1, paramObject1, paramObject2, paramReadDataCallback);
      }
      catch (Exception localException)
      {
        Logger.error("RecordPluginCommander", "read cmd:" + paramString1 + " failed", localException);
      }
    }
    return localObject;
  }

  /**
   * paramObject2 serves as both default and result. An unknown command, or a callMethod whose int
   * array is not exactly six long, returns the caller's own second argument unchanged; for example
   * read("qmi.callMethod", new int[]{1, 2, 3}, -1, cb) returns -1.
   */
  private Object readCommand(String paramString1, Object paramObject1, Object paramObject2, PluginCommander.ReadDataCallback paramReadDataCallback)
  {
    if (paramString1.equalsIgnoreCase("qmi.beginDraw"))
    {
      paramObject2 = Integer.valueOf(QmiSdkApi.getInstance().beginDraw());
    }
    else if (paramString1.equalsIgnoreCase("qmi.endDraw"))
    {
      paramObject2 = Integer.valueOf(QmiSdkApi.getInstance().endDraw());
    }
    else if (paramString1.equalsIgnoreCase("qmi.isRecording"))
    {
      paramObject2 = RecorderManager.getInstance().isManualRecording();
    }
    else if (paramString1.equalsIgnoreCase("qmi.isRecordingMoment"))
    {
      paramObject2 = RecorderManager.getInstance().isMomentRecording();
    }
    else if (paramString1.equalsIgnoreCase("qmi.isShowed"))
    {
      paramObject2 = Boolean.valueOf(SrpUIManager.getInstance().isAnyDialogShowing());
    }
    else if (paramString1.equalsIgnoreCase("qmi.getMomentSourceVideoDuration"))
    {
      paramObject2 = Integer.valueOf(RecorderManager.getInstance().getMomentDuration());
    }
    else if (paramString1.equalsIgnoreCase("qmi.callMethod"))
    {
      // An argument that is not an int[] throws ClassCastException, which read() catches and turns
      // into null.
      int[] arrayOfInt = (int[]) paramObject1;
      if (arrayOfInt.length == 6) {
        paramObject2 = Integer.valueOf(QmiSdkApi.getInstance().callMethod(arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3], arrayOfInt[4], arrayOfInt[5]));
      }
    }
    else if (paramString1.equalsIgnoreCase("qmi.getRecorderCurPosition"))
    {
      PointF localPointF = SrpUIManager.getInstance().getRecordDialogPosition();
      // Formats the float fields as "x,y"; for example PointF(0.5, 0.25) gives "0.5,0.25".
      String str = localPointF.x + "," + localPointF.y;
      paramObject2 = str;
      Logger.info("RecordPluginCommander", "recorderPositionStr:" + str);
    }
    else
    {
      Logger.info("RecordPluginCommander", "not support read cmd:" + paramString1);
    }
    return paramObject2;
  }

  /**
   * Logs every command except qmi.onUpdateVideoFrame. Arguments are positional; a wrongly typed
   * argument throws on its cast, the exception message is logged and the command never reaches
   * QmiSdkApi.
   */
  public void write(String paramString, Object paramObject)
  {
    if (!paramString.equalsIgnoreCase("qmi.onUpdateVideoFrame")) {
      Log.i("RecordPluginCommander", "write cmd is " + paramString + "  args:" + paramObject);
    }
    try
    {
      if (!TextUtils.isEmpty(paramString))
      {
        String str1 = paramString.toLowerCase();
        if (str1.equalsIgnoreCase("qmi.initQmi"))
        {
          Context localContext = (Context) PluginCmdParser.parseArg(paramObject, 0);
          String str3 = (String) PluginCmdParser.parseArg(paramObject, 1);
          // The log level is unboxed from an Integer; initQmi treats -1 as "not given", and the
          // level then falls back to 3.
          int logLevel = ((Integer) PluginCmdParser.parseArg(paramObject, 2)).intValue();
          QmiSdkApi.getInstance().initQmi(localContext, str3, logLevel);
        }
        else if (str1.equalsIgnoreCase("qmi.login"))
        {
          Context localContext = (Context) PluginCmdParser.parseArg(paramObject, 0);
          String openId = (String) PluginCmdParser.parseArg(paramObject, 1);
          long uin = ((Long) PluginCmdParser.parseArg(paramObject, 2)).longValue();
          int loginType = ((Integer) PluginCmdParser.parseArg(paramObject, 3)).intValue();
          String nickName = (String) PluginCmdParser.parseArg(paramObject, 4);
          String headUrl = (String) PluginCmdParser.parseArg(paramObject, 5);
          QmiSdkApi.getInstance().login(localContext, openId, uin, loginType, nickName, headUrl);
        }
        else if (str1.equalsIgnoreCase("qmi.startQmi"))
        {
          // The ints come from positions 4 and 5 with -1 as default, the context from 0 and the
          // engine type from 1; positions 2 and 3 are not read.
          int paramInt1 = PluginCmdParser.parseArgOrDefault(paramObject, 4, Integer.valueOf(-1)).intValue();
          int paramInt2 = PluginCmdParser.parseArgOrDefault(paramObject, 5, Integer.valueOf(-1)).intValue();
          Context localContext = (Context) PluginCmdParser.parseArg(paramObject, 0);
          String gameEngineType = (String) PluginCmdParser.parseArg(paramObject, 1);
          QmiSdkApi.getInstance().startQmi(paramInt1, paramInt2, localContext, gameEngineType);
        }
        else if (str1.equalsIgnoreCase("qmi.stopQmi"))
        {
          QmiSdkApi.getInstance().stopQmi();
        }
        else if (str1.equalsIgnoreCase("qmi.startMomentRecording"))
        {
          // For this command the ints sit at positions 2 and 3, not at 4 and 5 as in qmi.startQmi.
          int paramInt1 = PluginCmdParser.parseArgOrDefault(paramObject, 2, Integer.valueOf(-1)).intValue();
          int paramInt2 = PluginCmdParser.parseArgOrDefault(paramObject, 3, Integer.valueOf(-1)).intValue();
          Context localContext = (Context) PluginCmdParser.parseArg(paramObject, 0);
          String gameEngineType = (String) PluginCmdParser.parseArg(paramObject, 1);
          QmiSdkApi.getInstance().startMomentRecording(paramInt1, paramInt2, localContext, gameEngineType);
        }
        else if (str1.equalsIgnoreCase("qmi.endMomentRecording"))
        {
          QmiSdkApi.getInstance().endMomentRecording();
        }
        else if (str1.equalsIgnoreCase("qmi.generate_moment_video"))
        {
          // The whole argument array is forwarded; generateMomentVideoInner reads the dialog
          // coordinates, time arrays and trailing configuration strings from it by position.
          Object[] params = (Object[]) paramObject;
          QmiSdkApi.getInstance().generateMomentVideo(params);
        }
        else if (str1.equalsIgnoreCase("qmi.setGameEngineType"))
        {
          PluginConfig.gameEngineConfig.setGameEngineType((String) PluginCmdParser.parseArg(paramObject, 0));
        }
        else if (str1.equalsIgnoreCase("qmi.onStartRecordVideo"))
        {
          // Expects a bare Long, not an array. null is ignored, and a value of 0 or less picks the
          // no-argument start.
          if (paramObject != null) {
            QmiSdkApi.getInstance().onStartRecordVideo(((Long) paramObject).longValue());
          }
        }
        else if (str1.equalsIgnoreCase("qmi.onStopRecordVideo"))
        {
          QmiSdkApi.getInstance().onStopRecordVideo();
        }
        else if (str1.equalsIgnoreCase("qmi.showUploadShareVideoDialog"))
        {
          float f1 = PluginCmdParser.parseArgOrDefault(paramObject, 0, Float.valueOf(-1.0F)).floatValue();
          float f2 = PluginCmdParser.parseArgOrDefault(paramObject, 1, Float.valueOf(-1.0F)).floatValue();
          QmiSdkApi.getInstance().showUploadShareDialog(f1, f2);
        }
        else if (str1.equalsIgnoreCase("qmi.closeUploadShareVideoDialog"))
        {
          QmiSdkApi.getInstance().closeUploadShareDialog();
        }
        else if (str1.equalsIgnoreCase("qmi.showVideoListDialog"))
        {
          int paramInt1 = PluginCmdParser.parseArgOrDefault(paramObject, 0, Integer.valueOf(-1)).intValue();
          int paramInt2 = PluginCmdParser.parseArgOrDefault(paramObject, 1, Integer.valueOf(-1)).intValue();
          QmiSdkApi.getInstance().showVideoListDialog(paramInt1, paramInt2);
        }
        else if (str1.equalsIgnoreCase("qmi.closeVideoListDialog"))
        {
          QmiSdkApi.getInstance().closeVideoListDialog();
        }
        else if (str1.equalsIgnoreCase("qmi.onUpdateVideoFrame"))
        {
          QmiSdkApi.getInstance().onUpdateVideoFrame();
        }
        else if (str1.equalsIgnoreCase("qmi.setVideoQuality"))
        {
          Context paramContext = (Context) PluginCmdParser.parseArg(paramObject, 0);
          // The quality defaults to 1 here and the audio source below to 0 when no second argument
          // is given.
          int paramInt = PluginCmdParser.parseArgOrDefault(paramObject, 1, Integer.valueOf(1)).intValue();
          QmiSdkApi.getInstance().setVideoQuality(paramContext, paramInt);
        }
        else if (str1.equalsIgnoreCase("qmi.setAudioSource"))
        {
          Context paramContext = (Context) PluginCmdParser.parseArg(paramObject, 0);
          int paramInt = PluginCmdParser.parseArgOrDefault(paramObject, 1, Integer.valueOf(0)).intValue();
          QmiSdkApi.getInstance().setAudioSource(paramContext, paramInt);
        }
        else if (str1.equalsIgnoreCase("qmi.lockPosition"))
        {
          // lockPosition shows the record panel and unlockPosition hides it.
          PluginConfig.showRecordPanel();
        }
        else if (str1.equalsIgnoreCase("qmi.unlockPosition"))
        {
          PluginConfig.hideRecordPanel();
        }
        else if (str1.equalsIgnoreCase("qmi.setRecorderPosition"))
        {
          float xRatio = PluginCmdParser.parseArgOrDefault(paramObject, 0, Float.valueOf(-1.0F)).floatValue();
          float yRatio = PluginCmdParser.parseArgOrDefault(paramObject, 1, Float.valueOf(-1.0F)).floatValue();
          PluginConfig.setRecordPosition(xRatio, yRatio);
        }
        else if (str1.equalsIgnoreCase("qmi.getCpuGpuInfo"))
        {
          // Stores the host-supplied GPU text (position 0) and CPU text (position 1) in
          // CpuGpuInfo's static fields, each defaulting to an empty string; the command returns
          // nothing.
          CpuGpuInfo.gpuInfo = PluginCmdParser.parseArgOrDefault(paramObject, 0, "");
          CpuGpuInfo.cpuInfo = PluginCmdParser.parseArgOrDefault(paramObject, 1, "");
          Logger.info("RecordPluginCommander", "gpu=" + CpuGpuInfo.getGpuInfo() + "  cpu=" + CpuGpuInfo.getCpuInfo());
        }
        else if (str1.equalsIgnoreCase("qmi.onBackground"))
        {
          QmiSdkApi.getInstance().onBackground();
        }
        else if (str1.equalsIgnoreCase("qmi.onFront"))
        {
          QmiSdkApi.getInstance().onFront();
        }
        else if (str1.equalsIgnoreCase("qmi.setLocale"))
        {
          Context paramContext = (Context) PluginCmdParser.parseArg(paramObject, 0);
          Locale locale = (Locale) PluginCmdParser.parseArg(paramObject, 1);
          QmiSdkApi.getInstance().setLocale(paramContext, locale);
        }
        else if (str1.equalsIgnoreCase("qmi.setLogLevel"))
        {
          // Expects a bare Integer rather than an argument array; anything else throws and is
          // logged below.
          int logLevel = ((Integer) paramObject).intValue();
          QmiSdkApi.getInstance().setLogLevel(logLevel);
        }

      }
    }
    catch (Exception e)
    {
      Logger.error("RecordPluginCommander", e.getMessage());
    }
  }
}
