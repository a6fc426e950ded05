/*
 * Dispatches string commands from the host game to the screen-recording plugin: read answers
 * queries and write carries out actions, each matching the command name against fixed "qmi."
 * names, ignoring case. Arguments arrive packed into a single object and are pulled out by
 * position with casts, mostly through PluginCMDParser. The work itself is done by QmiSdkApiImpl,
 * RecorderManager, SrpUIController, QMiCommon and DeviceDetectUtil. Both entry points catch
 * exceptions and only log them, so a malformed call never propagates back to the caller.
 */
package com.tencent.qqgamemi.plugin;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.media.record.task.RecorderManager;
import com.tencent.qqgamemi.srp.ui.dialog.SrpUIController;
import com.tencent.qqgamemi.srp.util.DeviceDetectUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

import java.util.Locale;

public class RecordPluginCommander extends PluginCommander implements SDKApiCMD {
    private static final String TAG = "RecordPluginCommander";

    public RecordPluginCommander() {

    }

    /**
     * Returns null, not defaultValue, when cmd is empty or when readInner throws, for example when
     * qmi.callMethod gets a parms that is not an int[]; only readInner's own fall-through yields
     * defaultValue.
     */
    @Override
    public Object read(String cmd, Object parms, Object defaultValue, ReadDataCallback callback) {
        if (!TextUtils.isEmpty(cmd)) {
            try {
                return readInner(cmd, parms, defaultValue, callback);
            } catch (Exception e) {
                LogUtil.e(TAG, "read cmd:" + cmd + " failed", e);
            }
        }
        return null;
    }

    /**
     * Each branch returns its value synchronously, and the names are compared ignoring case, so
     * "QMI.ISRECORDING" matches like "qmi.isRecording".
     */
    private Object readInner(String cmd, Object parms, Object defaultValue, ReadDataCallback callback) {
        // SDK接口
        if (cmd.equalsIgnoreCase("qmi.beginDraw")) {
            return QmiSdkApiImpl.getInstance().beginDraw();
        } else if (cmd.equalsIgnoreCase("qmi.endDraw")) {
            return QmiSdkApiImpl.getInstance().endDraw();
        } else if (cmd.equalsIgnoreCase("qmi.isRecording")) {
            return RecorderManager.getInstance().isManualRecording();
        } else if (cmd.equalsIgnoreCase("qmi.isRecordingMoment")) {
            return RecorderManager.getInstance().isMomentRecording();
        } else if (cmd.equalsIgnoreCase("qmi.isShowed")) {
            return SrpUIController.getInstance().isShowed();
        } else if (cmd.equalsIgnoreCase("qmi.getMomentSourceVideoDuration")) {
            return RecorderManager.getInstance().getMomentSourceVideoDuration();
        } else if (cmd.equalsIgnoreCase("qmi.callMethod")) {
            // The cast requires an int[], and any other type throws, which read turns into null;
            // only exactly six ints are forwarded, and any other length falls through to
            // defaultValue.
            int[] params = (int[]) parms;
            if (params.length == 6) {
                return QmiSdkApiImpl.getInstance().callMethod(params[0], params[1], params[2], params[3], params[4], params[5]);
            }
        } else if (cmd.equalsIgnoreCase("qmi.getRecorderCurPosition")) {
            PointF recorderPosition = SrpUIController.getInstance().getRecorderCurPosition();
            // Joins the float coordinates with a comma, e.g. a point (12.5, 300.0) gives
            // "12.5,300.0".
            String recorderPositionStr = recorderPosition.x + "," + recorderPosition.y;
            LogUtil.i(TAG, "recorderPositionStr:" + recorderPositionStr);
            return recorderPositionStr;
        } else { //未知接口
            LogUtil.i(TAG, "not support read cmd:" + cmd);
        }

        // Reached by unknown commands and by qmi.callMethod with an array whose length is not six.
        return defaultValue;
    }


    /**
     * Counterpart of read with no result: each known command forwards its unpacked arguments to a
     * singleton or static setter, unknown commands are ignored silently, and any exception is
     * logged, so the caller never learns of a failure.
     */
    @Override
    public void write(String cmd, final Object object) {

        // Every command except the frame update is logged, and this runs before the empty check
        // below, so an empty command is logged and then ignored.
        if (!cmd.equalsIgnoreCase("qmi.onUpdateVideoFrame")){
            Log.i(TAG, "write cmd is " + cmd + "  args:" + object);
        }

        try {
            if (TextUtils.isEmpty(cmd))
                return;

            String commandName = cmd.toLowerCase();
            if (commandName.equalsIgnoreCase("qmi.initQmi")) {
                // Values are taken by position and cast; a wrong type throws ClassCastException,
                // which the catch below only logs.
                QmiSdkApiImpl.getInstance().initPlugin((Context) PluginCMDParser.parser(object, 0),
                        (String) PluginCMDParser.parser(object, 1), (Integer) PluginCMDParser.parser(object, 2));
            } else if (commandName.equalsIgnoreCase("qmi.login")) {
                QmiSdkApiImpl.getInstance().refreshLogin((Context) PluginCMDParser.parser(object, 0),
                        (String) PluginCMDParser.parser(object, 1), (Long) PluginCMDParser.parser(object, 2),
                        (Integer) PluginCMDParser.parser(object, 3), (String) PluginCMDParser.parser(object, 4),
                        (String) PluginCMDParser.parser(object, 5));
            } else if (commandName.equalsIgnoreCase("qmi.startQmi")) {
                // The two ints come from positions 4 and 5 with -1 passed as default, while
                // context and name sit at 0 and 1; startMomentRecording below reads its ints from
                // 2 and 3, so each command has its own argument layout.
                QmiSdkApiImpl.getInstance().showManualRecording(PluginCMDParser.parser(object, 4, -1),
                        PluginCMDParser.parser(object, 5, -1),
                        (Context) PluginCMDParser.parser(object, 0), (String) PluginCMDParser.parser(object, 1));
            } else if (commandName.equalsIgnoreCase("qmi.stopQmi")) {
                QmiSdkApiImpl.getInstance().stopManualRecording();
            } else if (commandName.equalsIgnoreCase("qmi.startMomentRecording")) {
                QmiSdkApiImpl.getInstance().startMomentRecording(PluginCMDParser.parser(object, 2, -1),
                        PluginCMDParser.parser(object, 3, -1),
                        (Context) PluginCMDParser.parser(object, 0), (String) PluginCMDParser.parser(object, 1));
            } else if (commandName.equalsIgnoreCase("qmi.endMomentRecording")) {
                QmiSdkApiImpl.getInstance().stopMomentRecording();
            } else if (commandName.equalsIgnoreCase("qmi.generate_moment_video")) {
                // The whole array is handed over unparsed; a payload that is not an Object[]
                // throws and is only logged.
                Object[] obj = (Object[]) object;
                QmiSdkApiImpl.getInstance().generateMomentVideo(obj);
            } else if (commandName.equalsIgnoreCase("qmi.setGameEngineType")) {
                String engineType = (String) PluginCMDParser.parser(object, 0);
                QMiCommon.GameInfo.setGameEngineType(engineType);
            } else if (commandName.equalsIgnoreCase("qmi.onStartRecordVideo")) {
                // A null payload is skipped rather than unboxed, but any non-Long object still
                // fails the cast.
                if (object != null) {
                    QmiSdkApiImpl.getInstance().onStartRecordVideo((Long) object);
                }
            } else if (commandName.equalsIgnoreCase("qmi.onStopRecordVideo")) {
                QmiSdkApiImpl.getInstance().onStopRecordVideo();
            } else if (commandName.equalsIgnoreCase("qmi.showUploadShareVideoDialog")) {
                QmiSdkApiImpl.getInstance().showUploadShareDialog(PluginCMDParser.parser(object, 0, -1f),
                        PluginCMDParser.parser(object, 1, -1f));
            } else if (commandName.equalsIgnoreCase("qmi.closeUploadShareVideoDialog")) {
                QmiSdkApiImpl.getInstance().closeUploadShareDialog();
            } else if (commandName.equalsIgnoreCase("qmi.showVideoListDialog")) {
                QmiSdkApiImpl.getInstance().showVideoListDialog(PluginCMDParser.parser(object, 0, -1),
                        PluginCMDParser.parser(object, 1, -1));
            } else if (commandName.equalsIgnoreCase("qmi.closeVideoListDialog")) {
                QmiSdkApiImpl.getInstance().closeVideoListDialog();
            } else if (commandName.equalsIgnoreCase("qmi.onUpdateVideoFrame")) {
                QmiSdkApiImpl.getInstance().onUpdateVideoFrame();
            } else if (commandName.equalsIgnoreCase("qmi.setVideoQuality")) {
                // Quality passes 1 as its parser default and the audio source below passes 0,
                // unlike the -1 used by the position and size arguments.
                QmiSdkApiImpl.getInstance().setVideoQuality((Context) PluginCMDParser.parser(object, 0), PluginCMDParser.parser(object, 1, 1));
            } else if (commandName.equalsIgnoreCase("qmi.setAudioSource")) {
                QmiSdkApiImpl.getInstance().setAudioSource((Context) PluginCMDParser.parser(object, 0), PluginCMDParser.parser(object, 1, 0));
            } else if (commandName.equalsIgnoreCase("qmi.lockPosition")) {
                QMiCommon.setLockPosition();
            } else if (commandName.equalsIgnoreCase("qmi.unlockPosition")) {
                QMiCommon.unLockPosition();
            } else if (commandName.equalsIgnoreCase("qmi.setRecorderPosition")) {
                QMiCommon.setRecordPosition(PluginCMDParser.parser(object, 0, -1f), PluginCMDParser.parser(object, 1, -1f));
            } else if (commandName.equalsIgnoreCase("qmi.getCpuGpuInfo")) {
                // Writes the static fields directly, with empty strings passed as defaults, then
                // reads them back through the getters for the log line.
                DeviceDetectUtil.gpu_info = PluginCMDParser.parser(object, 0, "");
                DeviceDetectUtil.cpu_info = PluginCMDParser.parser(object, 1, "");
                LogUtil.i(TAG, "gpu=" + DeviceDetectUtil.getGpuInfo() + "  cpu=" + DeviceDetectUtil.getCpuInfo());
            } else if (commandName.equalsIgnoreCase("qmi.onBackground")) {
                QmiSdkApiImpl.getInstance().onBackgroud();
            } else if (commandName.equalsIgnoreCase("qmi.onFront")) {
                QmiSdkApiImpl.getInstance().onFront();
            } else if (commandName.equalsIgnoreCase("qmi.setLocale")) {
                QmiSdkApiImpl.getInstance().setLocale((Context) PluginCMDParser.parser(object, 0), (Locale) PluginCMDParser.parser(object, 1));
            } else if (commandName.equalsIgnoreCase("qmi.setLogLevel")) {
                QmiSdkApiImpl.getInstance().setLogLevel((Integer) object);
            }
        } catch (Exception e) {
            // Only the exception message is logged, without the stack trace.
            LogUtil.e(TAG, e.getMessage());
        }

    }

}
