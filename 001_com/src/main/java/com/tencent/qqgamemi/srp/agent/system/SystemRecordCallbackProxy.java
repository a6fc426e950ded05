/*
 * Turns recorder status events broadcast under the "SystemRecorderStatuNotify" source into
 * RecordCallback.onStatus codes. The constructor registers a UI observer for every event kind, but
 * events are dropped until setRecordCallback supplies a callback. The field what holds the last
 * handled event kind, so a repeated kind is ignored, except for audio failures. After an audio
 * failure, completion and video failure events are swallowed without updating what, until some
 * other kind arrives. broadcastEvent is the sending side and posts a normal-rank event that this
 * observer receives.
 */
package com.tencent.qqgamemi.srp.agent.system;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventSource;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.FileUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.agent.RecordCallback;
import com.tencent.qqgamemi.srp.agent.sdk.MMCodecSdk;
import com.tencent.qqgamemi.srp.model.EventConst;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

public class SystemRecordCallbackProxy {
    private String TAG = "SystemRecordCallbackProxy";
    private RecordCallback mRecordCallback;
    private SystemRecordAgent mSystemRecordAgent;

    /**
     * 代表当前录屏状态
     */
    private int what = -1;

    public SystemRecordCallbackProxy(SystemRecordAgent agent) {
        mSystemRecordAgent = agent;
        registerEvent();
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        // Also registers the same callback with MMCodecSdk, which
        // SystemRecordAgent.releaseRecordCallback later clears.
        MMCodecSdk.getInstance().SetCallback(RecordCallback.class, recordCallback);
        mRecordCallback = recordCallback;
        LogUtil.i(TAG, "setRecordCallback is called==== ");
    }

    public void registerEvent() {
        EventCenter.getInstance().addUIObserver(mListener, "SystemRecorderStatuNotify",
                EventConst.SystemRecorderStatuNotify.WHAT_ALL);
    }

    private Observer mListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            // This is the duplicate filter: of two WHAT_VIDEO_RECORD_START events in a row the
            // second is skipped because what already equals it, whereas two audio failures in a
            // row both pass.
            if (mRecordCallback != null && event != null && (what != event.what || what == EventConst.SystemRecorderStatuNotify.WHAT_AUDIO_RECORD_FAIL)) {
                LogUtil.i(TAG, "recordStatue is " + what);
                Object[] param = null;
                if (event.params != null) {
                    param = (Object[]) event.params;
                }
                try {
                    switch (event.what) {
                        // 开始录制
                        case EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_START:
                            // Only the success code goes to the record callback; any other code
                            // goes to the agent's start listener, which sees it only if
                            // startRecord has set the quality and bit rate.
                            int retCode = PluginCMDParser.parser(param, 0, -1001);
                            if (retCode == EventConst.StatusCode.STATUS_VALUE_START_SUCCESS) {
                                mRecordCallback.onStatus(retCode, 0);
                            } else {
                                if (mSystemRecordAgent != null) {
                                    mSystemRecordAgent.notifyStartRecordListener(retCode);
                                }
                            }
                            break;
                        case EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_COMPLETE:
                            // After an audio failure, completion is not reported and the file is
                            // not renamed, and the return leaves what unchanged.
                            if (what != EventConst.SystemRecorderStatuNotify.WHAT_AUDIO_RECORD_FAIL) {
                                if (param != null && param.length > 0) {
                                    String fromFile = (String) param[0];
                                    if (fromFile != null) {
                                        // This reverses the agent's temporary naming, so
                                        // "/x/a.tmp" becomes "/x/a.mp4"; a name without the ".tmp"
                                        // ending is renamed to itself.
                                        String toFile = fromFile.endsWith(".tmp")
                                                ? fromFile.substring(0, fromFile.length() - 4) + ".mp4"
                                                : fromFile;
                                        LogUtil.i(TAG, "fromFile:" + fromFile + "<<<" + "toFile:" + toFile);
                                        FileUtil.renameFile(fromFile, toFile);
                                    }
                                }
                                mRecordCallback.onStatus(EventConst.StatusCode.STATUS_VALUE_COMPLETE, 0);
                                break;
                            }
                            return;
                        case EventConst.SystemRecorderStatuNotify.WHAT_VIDEO_RECORD_FAIL:
                            if (what != EventConst.SystemRecorderStatuNotify.WHAT_AUDIO_RECORD_FAIL) {
                                mRecordCallback.onStatus(EventConst.StatusCode.STATUS_VALUE_STOP_FAILED, 0);
                                break;
                            }
                            return;
                        case EventConst.SystemRecorderStatuNotify.WHAT_AUDIO_RECORD_FAIL:
                            mRecordCallback.onStatus(EventConst.StatusCode.STATUS_VALUE_AUDIO_FAIL, 0);
                            break;
                        case EventConst.SystemRecorderStatuNotify.WHAT_CREATE_VIRTUAL_DISPLAY_FAIL:
                            mRecordCallback.onStatus(EventConst.StatusCode.STATUS_CREATE_VIRTUAL_DISPLAY_FAIL, 0);
                            break;
                        case EventConst.SystemRecorderStatuNotify.WHAT_CREATE_WINDOW_SURFACE_FAIL:
                            mRecordCallback.onStatus(EventConst.StatusCode.STATUS_CREATE_WINDOW_SURFACE_FAIL, 0);
                            break;
                        default:
                            break;
                    }
                    // Reached only through the break paths, including default; the two return
                    // paths leave what unchanged.
                    what = event.what;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        }
    };

    /**
     * Any code can call this to feed the observer above; params must be an Object array or null,
     * because the observer casts it to Object[].
     */
    public static void broadcastEvent(int eventId, Object params) {
        EventCenter.getInstance().notify(new EventSource("SystemRecorderStatuNotify"),
                eventId, Event.EventRank.NORMAL, params);
    }
}
