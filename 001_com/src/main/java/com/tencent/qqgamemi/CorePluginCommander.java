/*
 * Routes string commands from the plugin layer to the recording SDK. read answers queries such as
 * recording state, on-screen recorder position or a generic six-int method call. write carries out
 * actions such as starting or stopping manual, moment and judgement recording, showing dialogs,
 * locking position and passing lifecycle signals. Both match the command name case-insensitively
 * against a fixed chain of "qmi." names and forward to singletons such as QmiSdkApiImpl,
 * RecorderManager and SrpUIController. Arguments arrive as one untyped object: write pulls values
 * out of it by position with PluginCMDParser, while read casts it directly. Neither lets an
 * exception escape; read returns null, and write logs and drops the command.
 */
package com.tencent.qqgamemi;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.api.QmiSdkApiImpl;
import com.tencent.qqgamemi.srp.agent.RecorderManager;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.DeviceDetectUtil;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

public class CorePluginCommander extends PluginCommander implements SDKApiCMD {

    private static final String TAG = "CorePluginCommander";

    /**
     * Returns null, not defaultOutput, when cmd is null or empty or when readInner throws;
     * defaultOutput comes back only from readInner itself, for commands it does not handle.
     */
    public Object read(String cmd, Object input, Object defaultOutput, ReadDataCallback callback) {
        try {
            if (!TextUtils.isEmpty(cmd)) {
                return readInner(cmd, input, defaultOutput, callback);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "read cmd:" + cmd + " failed", e);
        }
        return null;
    }

    private Object readInner(String cmd, Object input, Object defaultOutput,
            ReadDataCallback callback) {
        // Each branch uses equalsIgnoreCase, so "QMI.BEGINDRAW" matches too; the first matching
        // name in the chain wins.
        if (cmd.equalsIgnoreCase("qmi.beginDraw")) {
            return QmiSdkApiImpl.getInstance().beginDraw();
        }
        else if (cmd.equalsIgnoreCase("qmi.endDraw")) {
            return QmiSdkApiImpl.getInstance().endDraw();
        }
        else if (cmd.equalsIgnoreCase("qmi.isRecording")) {
            return RecorderManager.getInstance().isManualRecording();
        }
        else if (cmd.equalsIgnoreCase("qmi.isRecordingMoment")) {
            return RecorderManager.getInstance().isMomentRecording();
        }
        else if (cmd.equalsIgnoreCase("qmi.isJudgementRecording")) {
            return RecorderManager.getInstance().isJudgementRecording();
        }
        else if (cmd.equalsIgnoreCase("qmi.isShowed")) {
            return SrpUIController.getInstance().isShowed();
        }
        else if (cmd.equalsIgnoreCase("qmi.getMomentSourceVideoDuration")) {
            return RecorderManager.getInstance().getMomentSourceVideoDuration();
        }
        else if (cmd.equalsIgnoreCase("qmi.callMethod")) {
            // input must be an int[]; any other type throws ClassCastException, which read catches
            // and turns into null.
            int[] params = (int[]) input;
            // Exactly six ints are forwarded in order; any other length falls out of the chain,
            // and the call yields defaultOutput.
            if (params.length == 6) {
                return QmiSdkApiImpl.getInstance().callMethod(
                        params[0], 
                        params[1], 
                        params[2], 
                        params[3], 
                        params[4],
                        params[5]);
            }
        }
        else if (cmd.equalsIgnoreCase("qmi.getRecorderCurPosition")) {
            PointF recorderPosition = SrpUIController.getInstance().getRecorderCurPosition();
            // The position is flattened to "x,y" with float formatting; for example, x=12.5 and
            // y=40.0 give "12.5,40.0".
            String recorderPositionStr = recorderPosition.x + "," + recorderPosition.y;
            LogUtil.i(TAG, "recorderPositionStr:" + recorderPositionStr);
            return recorderPositionStr;
        }
        else {
            LogUtil.i(TAG, "not support read cmd:" + cmd);
        }
        return defaultOutput;
    }

    /**
     * Commands here return nothing; names that match no branch fall through and are ignored
     * without a log line, unlike in read.
     */
    public void write(String cmd, Object data) {
        // frame updates are too frequent to be logged
        if (cmd != null && (!cmd.equals("qmi.onUpdateVideoFrame"))) {
            LogUtil.i(TAG, "write cmd is " + cmd + "  args:" + data);
        }
        try {
            if (!TextUtils.isEmpty(cmd)) {
                // Because of the lower-casing and equalsIgnoreCase, mixed-case names such as
                // qmi.startQmi still match.
                cmd = cmd.toLowerCase();
                if (cmd.equalsIgnoreCase("qmi.startQmi")) {
                    // Positions 4 and 5 (default -1) are passed first, then position 0 as the
                    // Context and position 1 as a String; the moment and judgement start commands
                    // read positions 2 and 3 instead of 4 and 5.
                    QmiSdkApiImpl.getInstance().showManualRecording(PluginCMDParser.parser(data, 4, -1),
                            PluginCMDParser.parser(data, 5, -1), (Context) PluginCMDParser.parser(data, 0),
                            (String) PluginCMDParser.parser(data, 1));
                }
                else if (cmd.equalsIgnoreCase("qmi.stopQmi")) {
                    QmiSdkApiImpl.getInstance().stopManualRecording();
                }
                else if (cmd.equalsIgnoreCase("qmi.startMomentRecording")) {
                    QmiSdkApiImpl.getInstance().startMomentRecording(
                            PluginCMDParser.parser(data, 2, -1),
                            PluginCMDParser.parser(data, 3, -1),
                            (Context) PluginCMDParser.parser(data, 0),(String) PluginCMDParser.parser(data, 1));
                }
                else if (cmd.equalsIgnoreCase("qmi.endMomentRecording")) {
                    QmiSdkApiImpl.getInstance().stopMomentRecording();
                }
                else if (cmd.equalsIgnoreCase("qmi.generate_moment_video")) {
                    // data must be an Object[] and is handed over whole; any other type throws and
                    // ends in the catch below.
                    Object[] params = (Object[]) data;
                    QmiSdkApiImpl.getInstance().generateMomentVideo(params);
                }
                else if (cmd.equalsIgnoreCase("qmi.setGameEngineType")) {
                    QMiCommon.GameInfo.setGameEngineType((String) PluginCMDParser.parser(data, 0));
                }
                else if (cmd.equalsIgnoreCase("qmi.onStartRecordVideo")) {
                    // The cast unboxes a Long, so null would throw, and this check skips the call
                    // instead; a non-Long value still throws ClassCastException and is only
                    // logged.
                    if (data != null) {
                        QmiSdkApiImpl.getInstance().onStartRecordVideo((long)data);
                    }
                }
                else if (cmd.equalsIgnoreCase("qmi.onStopRecordVideo")) {
                    QmiSdkApiImpl.getInstance().onStopRecordVideo();
                }
                else if (cmd.equalsIgnoreCase("qmi.showUploadShareVideoDialog")) {
                    // Both coordinates default to -1f when absent.
                    QmiSdkApiImpl.getInstance().showUploadShareDialog(
                            PluginCMDParser.parser(data, 0, -1f), 
                            PluginCMDParser.parser(data, 1, -1f));
                }
                else if (cmd.equalsIgnoreCase("qmi.showVideoListDialog")) {
                    QmiSdkApiImpl.getInstance().showVideoListDialog(
                            PluginCMDParser.parser(data, 0, -1),
                            PluginCMDParser.parser(data, 1, -1));
                }
                else if (cmd.equalsIgnoreCase("qmi.closeVideoListDialog")) {
                    SrpUIController.getInstance().dismissLocalVideoListManagerDialog();
                }
                else if (cmd.equalsIgnoreCase("qmi.onUpdateVideoFrame")) {
                    QmiSdkApiImpl.getInstance().onUpdateVideoFrame();

                }
                else if (cmd.equalsIgnoreCase("qmi.setVideoQuality")) {
                    // Quality falls back to 1 when position 1 is missing.
                    QmiSdkApiImpl.getInstance().setVideoQuality((Context) PluginCMDParser.parser(data, 0),
                            PluginCMDParser.parser(data, 1, 1));
                }
                else if (cmd.equalsIgnoreCase("qmi.lockPosition")) {
                    QMiCommon.setLockPosition();
                }
                else if (cmd.equalsIgnoreCase("qmi.unlockPosition")) {
                    QMiCommon.unLockPosition();
                }
                else if (cmd.equalsIgnoreCase("qmi.setRecorderPosition")) {
                    QMiCommon.setRecordPosition(PluginCMDParser.parser(data, 0, -1f),
                            PluginCMDParser.parser(data, 1, -1f));
                }
                else if (cmd.equalsIgnoreCase("qmi.startJudgementRecording")) {
                    QmiSdkApiImpl.getInstance().startJudgementRecording(
                            PluginCMDParser.parser(data, 2, -1), 
                            PluginCMDParser.parser(data, 3, -1),
                            (Context) PluginCMDParser.parser(data, 0), 
                            (String) PluginCMDParser.parser(data, 1));
                }
                else if (cmd.equalsIgnoreCase("qmi.stopJudgementRecording")) {
                    QmiSdkApiImpl.getInstance().stopJudgementRecording(
                            (String) PluginCMDParser.parser(data, 0), 
                            (String) PluginCMDParser.parser(data, 1));
                }
                else if (cmd.equalsIgnoreCase("qmi.getCpuGpuInfo")) {
                    // Position 0 fills the GPU string and position 1 the CPU string, each
                    // defaulting to empty; the fields are static, so every DeviceDetectUtil reader
                    // sees these values.
                    DeviceDetectUtil.gpu_info = PluginCMDParser.parser(data, 0, "");
                    DeviceDetectUtil.cpu_info = PluginCMDParser.parser(data, 1, "");
                    LogUtil.i(TAG, "gpu=" + DeviceDetectUtil.getGpuInfo() + "  cpu="
                            + DeviceDetectUtil.getCpuInfo());
                }
                else if (cmd.equalsIgnoreCase("qmi.onBackground")) {
                    QmiSdkApiImpl.getInstance().onBackgroud();
                }
                else if (cmd.equalsIgnoreCase("qmi.onFront")) {
                    QmiSdkApiImpl.getInstance().onFront();
                }
                else if (cmd.equalsIgnoreCase("qmi.onScale")) {
                    QmiSdkApiImpl.getInstance().onScale();
                }
            }
        }
        catch (Exception e) {
            // Only the message is logged, without the stack trace, and the caller gets no sign
            // that the command failed.
            LogUtil.e(TAG, e.getMessage());
        }
    }
}
