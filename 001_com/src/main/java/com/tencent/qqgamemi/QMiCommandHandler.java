/*
 * Routes string commands from a host game to the recording SDK: read answers queries and returns a
 * value, while write performs actions and returns nothing. Both compare the command against the
 * constants below without regard to case, then unpack the argument objects by position and call
 * the recorder, UI or SDK singletons. Failures in either path are caught and logged rather than
 * thrown, so a caller gets null from read or no effect from write. Unknown commands are logged by
 * read and silently ignored by write.
 */
package com.tencent.qqgamemi;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.recording.QmiSdkApiImpl;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.util.CpuGpuInfo;
import com.tencent.qqgamemi.srp.util.ObjectUtil;

import java.util.Locale;

@SuppressWarnings("unused")
public class QMiCommandHandler extends PluginCommander {

    private static final String TAG = "CorePluginCommander";
    /**
     * Command names are matched ignoring case, so a host may send them in any capitalisation.
     */
    private static final String CMD_INIT_QMI = "qmi.initQmi";
    private static final String CMD_OPEN_QMI = "qmi.login";
    private static final String CMD_SHOW_QMI = "qmi.startQmi";
    private static final String CMD_HIDE_QMI = "qmi.stopQmi";
    private static final String CMD_SHOW_MOMENT = "qmi.startMomentRecording";
    private static final String CMD_HIDE_MOMENT = "qmi.endMomentRecording";
    private static final String CMD_GENERATE_MOMENT = "qmi.generate_moment_video";

    private static final String CMD_SET_ENGINE_TYPE = "qmi.setGameEngineType";
    private static final String CMD_ON_START_RECORD_VIDEO = "qmi.onStartRecordVideo";
    private static final String CMD_ON_STOP_RECORD_VIDEO = "qmi.onStopRecordVideo";
    private static final String CMD_ON_SHOW_UPLOAD_SHARE_VIDEO_DIALOG = "qmi.showUploadShareVideoDialog";
    private static final String CMD_ON_CLOSE_UPLOAD_SHARE_VIDEO_DIALOG = "qmi.closeUploadShareVideoDialog";
    private static final String CMD_ON_SHOW_VIDEO_LIST_DIALOG = "qmi.showVideoListDialog";
    private static final String CMD_ON_CLOSE_VIDEO_LIST_DIALOG = "qmi.closeVideoListDialog";

    /**
     * This block mixes command kinds: the flag, duration and position queries are answered by
     * read, while the frame update, quality and lock commands are handled by write.
     */
    private static final String CMD_IS_RECORDING = "qmi.isRecording";
    private static final String CMD_IS_RECORDING_MOMENT = "qmi.isRecordingMoment";
    private static final String CMD_IS_SHOWED = "qmi.isShowed";
    private static final String CMD_ON_UPDATE_VIDEO_FRAME = "qmi.onUpdateVideoFrame";
    private static final String CMD_GET_MOMENT_SOURCE_VIDEO_DURATION = "qmi.getMomentSourceVideoDuration";
    private static final String CMD_SET_VIDEO_QUALITY = "qmi.setVideoQuality";
    private static final String CMD_LOCK_RECORDER_POSITION = "qmi.lockPosition";
    private static final String CMD_UNLOCK_RECORDER_POSITION = "qmi.unlockPosition";
    private static final String CMD_GET_RECORDER_CURRENT_POSITION = "qmi.getRecorderCurPosition";

    /**
     * Read command whose argument must be an int array of exactly six values.
     */
    private static final String CMD_CALL_METHOD = "qmi.callMethod";

    /**
     * Despite the name, write handles this command, storing the GPU and CPU strings it is given.
     */
    private static final String CMD_GET_CPU_GPU_INFO = "qmi.getCpuGpuInfo";

    private static final String CMD_ON_BACKGROUND = "qmi.onBackground";
    private static final String CMD_ON_FRONT = "qmi.onFront";
    /**
     * Public so other code can build these command names; all three are handled by write.
     */
    public static final String CMD_SET_LOCALE = "qmi.setLocale";
    public static final String CMD_SET_RECORD_POSITION = "qmi.setRecorderPosition";
    public static final String CMD_SET_LOG_LEVEL = "qmi.setLogLevel";

    /**
     * Drawing commands handled by read, which returns whatever the SDK reports for each.
     */
    public static final String CMD_BEGIN_DRAW = "qmi.beginDraw";
    public static final String CMD_END_DRAW = "qmi.endDraw";

    /**
     * Returns null for a null or empty command and whenever dispatch throws, for example a
     * ClassCastException when the argument has the wrong type; the exception is logged with its
     * stack trace.
     */
    @Override
    public Object read(String cmd, Object arg, Object ext, ReadDataCallback callback) {
        if (!TextUtils.isEmpty(cmd)) {
            try {
                return dispatchRead(cmd, arg, ext, callback);
            } catch (Exception e) {
                LogUtil.e(TAG, "read cmd:" + cmd + " failed", e);
            }
        }

        return null;
    }

    private Object dispatchRead(String cmd, Object arg, Object ext, ReadDataCallback callback) {
        // Starting from ext means an unsupported command, or a callMethod array whose length is
        // not six, hands ext back to the caller unchanged.
        Object result = ext;
        if (cmd.equalsIgnoreCase(CMD_BEGIN_DRAW)) {
            result = QmiSdkApiImpl.getInstance().beginDraw();
        } else if (cmd.equalsIgnoreCase(CMD_END_DRAW)) {
            result = QmiSdkApiImpl.getInstance().endDraw();
        } else if (cmd.equalsIgnoreCase(CMD_IS_RECORDING)) {
            result = RecorderManager.getInstance().isManualRecording();
        } else if (cmd.equalsIgnoreCase(CMD_IS_RECORDING_MOMENT)) {
            result = RecorderManager.getInstance().isMomentRecording();
        } else if (cmd.equalsIgnoreCase(CMD_IS_SHOWED)) {
            result = SrpUiManager.getInstance().isFloatViewVisible();
        } else if (cmd.equalsIgnoreCase(CMD_GET_MOMENT_SOURCE_VIDEO_DURATION)) {
            result = RecorderManager.getInstance().getMomentDuration();
        } else if (cmd.equalsIgnoreCase(CMD_CALL_METHOD)) {
            // A non-array argument throws here, and read turns that into a null result.
            int[] args = (int[]) arg;
            if (args.length == 6) {
                result = QmiSdkApiImpl.getInstance().callMethod(
                        args[0], args[1], args[2],
                        args[3], args[4], args[5]
                );
            }
        } else if (cmd.equalsIgnoreCase(CMD_GET_RECORDER_CURRENT_POSITION)) {
            PointF point = SrpUiManager.getInstance().getDialogPosition();
            // Coordinates are joined as float strings with a comma; for example, a point at 12.5
            // and 40 gives "12.5,40.0".
            String recorderPositionStr = point.x + "," + point.y ;
            result = recorderPositionStr;
            LogUtil.info(TAG, "recorderPositionStr:" + recorderPositionStr);
        } else {
            LogUtil.info(TAG, "not support read cmd:" + cmd);
        }

        return result;
    }

    /**
     * Unpacks args according to the command and calls into the SDK. Any exception inside the try
     * is logged with its message only and then swallowed, so a bad argument type makes the command
     * do nothing.
     */
    @Override
    public void write(String cmd, Object args) {
        // Every command except the frame update is logged with its arguments, which keeps the
        // frame update out of the log.
        if (!cmd.equalsIgnoreCase(CMD_ON_UPDATE_VIDEO_FRAME)) {
            Log.i(TAG, "write cmd is " + cmd + "  args:" + args);
        }

        try {
            if (!TextUtils.isEmpty(cmd)) {
                // Lower-casing does not change which branch matches, because each comparison
                // already ignores case.
                cmd = cmd.toLowerCase();
                if (cmd.equalsIgnoreCase(CMD_INIT_QMI)) {
                    // Expects positional args: a Context, a String and an Integer at indices 0 to
                    // 2.
                    QmiSdkApiImpl.getInstance().init(
                            (Context) ObjectUtil.getArg(args, 0),
                            (String) ObjectUtil.getArg(args, 1),
                            (Integer) ObjectUtil.getArg(args, 2)
                    );
                } else if (cmd.equalsIgnoreCase(CMD_OPEN_QMI)) {
                    QmiSdkApiImpl.getInstance().reportVideoEvent(
                            (Context) ObjectUtil.getArg(args, 0),
                            (String) ObjectUtil.getArg(args, 1),
                            (Long) ObjectUtil.getArg(args, 2),
                            (Integer) ObjectUtil.getArg(args, 3),
                            (String) ObjectUtil.getArg(args, 4),
                            (String) ObjectUtil.getArg(args, 5)
                    );
                } else if (cmd.equalsIgnoreCase(CMD_SHOW_QMI)) {
                    // Result code and data sit at indices 4 and 5 and default to -1; indices 0 and
                    // 1 hold the Context and a String.
                    int resultCode = ObjectUtil.getArgOrDefault(args, 4, -1);
                    int resultData = ObjectUtil.getArgOrDefault(args, 5, -1);
                    QmiSdkApiImpl.getInstance().showManualRecording(
                            resultCode,
                            resultData,
                            (Context) ObjectUtil.getArg(args, 0),
                            (String) ObjectUtil.getArg(args, 1)
                            );
                } else if (cmd.equalsIgnoreCase(CMD_HIDE_QMI)) {
                    QmiSdkApiImpl.getInstance().stopManualRecording();
                } else if (cmd.equalsIgnoreCase(CMD_SHOW_MOMENT)) {
                    // Unlike the manual start, the moment start reads its result code and data
                    // from indices 2 and 3.
                    int resultCode = ObjectUtil.getArgOrDefault(args, 2, -1);
                    int resultData = ObjectUtil.getArgOrDefault(args, 3, -1);
                    QmiSdkApiImpl.getInstance().startMomentRecording(
                            resultCode,
                            resultData,
                            (Context) ObjectUtil.getArg(args, 0),
                            (String) ObjectUtil.getArg(args, 1)
                    );
                } else if (cmd.equalsIgnoreCase(CMD_HIDE_MOMENT)) {
                    QmiSdkApiImpl.getInstance().stopAgent();
                } else if (cmd.equalsIgnoreCase(CMD_GENERATE_MOMENT)) {
                    // The whole Object array is handed over without unpacking.
                    Object[] objects = (Object[]) args;
                    QmiSdkApiImpl.getInstance().generateMomentVideo(objects);
                } else if (cmd.equalsIgnoreCase(CMD_SET_ENGINE_TYPE)) {
                    QMiCommon.GameConfigHelper.setGameEngineType(
                            (String) ObjectUtil.getArg(args, 0)
                    );
                } else if (cmd.equalsIgnoreCase(CMD_ON_START_RECORD_VIDEO)) {
                    // Here args is a single Long rather than an array; a null argument is ignored.
                    if (args != null)
                        QmiSdkApiImpl.getInstance().startRecordVideoFor((Long) args);
                } else if (cmd.equalsIgnoreCase(CMD_ON_STOP_RECORD_VIDEO)) {
                    QmiSdkApiImpl.getInstance().stopRecordVideo();
                } else if (cmd.equalsIgnoreCase(CMD_ON_SHOW_UPLOAD_SHARE_VIDEO_DIALOG)) {
                    // Missing coordinates are passed as -1.0.
                    float x = ObjectUtil.getArgOrDefault(args, 0, -1.0f);
                    float y = ObjectUtil.getArgOrDefault(args, 1, -1.0f);
                    QmiSdkApiImpl.getInstance().showUploadShareDialog(x,y);
                } else if (cmd.equalsIgnoreCase(CMD_ON_CLOSE_UPLOAD_SHARE_VIDEO_DIALOG)) {
                    QmiSdkApiImpl.getInstance().closeUploadShareDialog();
                } else if (cmd.equalsIgnoreCase(CMD_ON_SHOW_VIDEO_LIST_DIALOG)) {
                    // Showing the video list applies record config using a request code and a
                    // result code at indices 0 and 1, each defaulting to -1.
                    int requestCode = ObjectUtil.getArgOrDefault(args, 0, -1);
                    int resultCode = ObjectUtil.getArgOrDefault(args, 1, -1);
                    QmiSdkApiImpl.getInstance().applyRecordConfig(requestCode, resultCode);
                } else if (cmd.equalsIgnoreCase(CMD_ON_CLOSE_VIDEO_LIST_DIALOG)) {
                    QmiSdkApiImpl.getInstance().closeVideoListDialog();
                } else if (cmd.equalsIgnoreCase(CMD_ON_UPDATE_VIDEO_FRAME)) {
                    QmiSdkApiImpl.getInstance().updateVideoFrame();
                } else if (cmd.equalsIgnoreCase(CMD_SET_VIDEO_QUALITY)) {
                    // The quality level at index 1 defaults to 1 and is passed with the Context to
                    // setSrpContext.
                    QmiSdkApiImpl.getInstance().setSrpContext(
                            (Context) ObjectUtil.getArg(args, 0),
                            ObjectUtil.getArgOrDefault(args, 1, 1));
                } else if (cmd.equalsIgnoreCase(CMD_LOCK_RECORDER_POSITION)) {
                    // Locking the position starts the recording overlay, and unlocking stops it.
                    QMiCommon.startRecordingOverlay();
                } else if (cmd.equalsIgnoreCase(CMD_UNLOCK_RECORDER_POSITION)) {
                    QMiCommon.stopRecordingOverlay();;
                } else if (cmd.equalsIgnoreCase(CMD_SET_RECORD_POSITION)) {
                    float recordPositionX = ObjectUtil.getArgOrDefault(args, 0, -1f);
                    float recordPositionY = ObjectUtil.getArgOrDefault(args, 1, -1f);
                    QMiCommon.setRecordPosition(recordPositionX,recordPositionY);
                }else if (cmd.equalsIgnoreCase(CMD_GET_CPU_GPU_INFO)) {
                    // Writes the shared static fields directly, each defaulting to an empty
                    // string.
                    CpuGpuInfo.gpuInfo = ObjectUtil.getArgOrDefault(args, 0, "");
                    CpuGpuInfo.cpuInfo = ObjectUtil.getArgOrDefault(args, 1, "");
                    LogUtil.info(TAG, "gpu=" + CpuGpuInfo.getGpuInfo() + "  cpu=" + CpuGpuInfo.getCpuInfo() );
                } else if(cmd.equalsIgnoreCase(CMD_ON_BACKGROUND)){
                    QmiSdkApiImpl.getInstance().enterBackground();
                } else if(cmd.equalsIgnoreCase(CMD_ON_FRONT)){
                    QmiSdkApiImpl.getInstance().resumeGame();
                } else if(cmd.equalsIgnoreCase(CMD_SET_LOCALE)){
                    QmiSdkApiImpl.getInstance().setLocale((Context)ObjectUtil.getArg(args,0),(Locale) ObjectUtil.getArg(args,1));
                }else if(cmd.equalsIgnoreCase(CMD_SET_LOG_LEVEL)){
                    // args must be an Integer itself; a null or another type throws, and the catch
                    // below logs it.
                    QmiSdkApiImpl.getInstance().setLogLevel(((Integer) args).intValue());
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }
}
