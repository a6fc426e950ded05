/*
 * Drives screen recording through the system recorder. initRecordAgent must run first so that the
 * context and the callback proxy exist. startRecord then stores the quality type, bit rate and
 * listener, and opens a permission dialog that records into a temporary file. The dialog's result,
 * and any failed start event from the proxy, both reach the start listener through
 * notifyStartRecordListener. Stop, pause and resume go to the ScreenRecorderManager singleton with
 * the stored context, while timestamp edits and callback release go to the MMCodecSdk singleton.
 */
package com.tencent.qqgamemi.srp.agent.system;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.agent.RecordAgent;
import com.tencent.qqgamemi.srp.agent.RecordCallback;
import com.tencent.qqgamemi.srp.agent.RecordUtil;
import com.tencent.qqgamemi.srp.agent.sdk.MMCodecSdk;
import com.tencent.qqgamemi.srp.media.newapi.ScreenRecorderManager;
import com.tencent.qqgamemi.srp.ui.SystemRecordDialog;

public class SystemRecordAgent extends RecordAgent {
    private static final String TAG = "SystemRecordAgent";

    private Context mContext;

    private StartRecordListener mStartRecordListener;

    /**
     * -1 means startRecord has not run yet, and notifyStartRecordListener stays silent while it
     * holds that value.
     */
    private int mVideoQualityType = -1;

    // 视频码率
    private int mBitRate = -1;

    /**
     * Guards initRecordAgent so that repeated calls keep the first context and create only one
     * proxy, which matters because the proxy registers an event observer in its constructor.
     */
    private boolean mInit;

    private SystemRecordCallbackProxy mSystemRecordCallbackProxy;

    @Override
    protected void initRecordAgent(Context context) {
        if(!mInit) {
            mInit = true;
            mContext = context;
            mSystemRecordCallbackProxy = new SystemRecordCallbackProxy(this);
        }
    }

    /**
     * Called by the dialog with its result, and by the proxy with a non-success start code. It
     * reports nothing until startRecord has set both the quality type and the bit rate, so if
     * RecordUtil.getBitRate returns -1 the listener is never told.
     */
    public void notifyStartRecordListener(int status) {
        if (mStartRecordListener != null && mVideoQualityType != -1 && mBitRate != -1) {
            mStartRecordListener.onStartFinish(mVideoQualityType, mBitRate, status);
        }
    }

    @Override
    public void startRecord(int width, int height, int videoQualityType, long maxTime, int orientation,
                            String filePath, StartRecordListener startRecordListener, RecordCallback callback) {
        int disWidth;
        int disHeigth;

            // Orientation 0 puts the longer side in the width, and any other value puts it in the
            // height; for example, 720x1280 gives 1280x720 with orientation 0 and stays 720x1280
            // otherwise.
            if (orientation == 0) {
                disWidth = Math.max(width, height);
                disHeigth = Math.min(width, height);
            } else {
                disWidth = Math.min(width, height);
                disHeigth = Math.max(width, height);
            }

        // The proxy exists only after initRecordAgent, so startRecord must not be called before
        // it.
        mSystemRecordCallbackProxy.setRecordCallback(callback);
        mVideoQualityType = videoQualityType;

        mBitRate = RecordUtil.getBitRate(videoQualityType);
        mStartRecordListener = startRecordListener;

        // With a null or empty path the fields are still updated, but no dialog opens and the
        // listener gets no result from this call.
        if (!TextUtils.isEmpty(filePath)) {
            // Recording goes to a temp name, for example "a.mp4" becomes "a.tmp". The proxy
            // renames it back when status 2 arrives. Only the ending ".mp4" is replaced.
            String tmpFile = filePath.endsWith(".mp4")
                    ? filePath.substring(0, filePath.length() - 4) + ".tmp"
                    : filePath;
            SystemRecordDialog.startActivity(mContext, new SystemRecordDialog.OnSystemRecorderPermissionListener() {
                @Override
                public void onResult(int recState) {
                    notifyStartRecordListener(recState);
                }
            }, tmpFile, disWidth, disHeigth, mBitRate);
        }
    }

    @Override
    public int setTimeStamp(String fileUrl, String destFile, long[] timeStampShort, long[] timeStrampEnd) {
        return MMCodecSdk.getInstance().setTimeStampAll(fileUrl, destFile, timeStampShort, timeStrampEnd);
    }

    @Override
    public int setTimeStamp(String fileUrl, String destFile[], long[] timeStampShort, long[] timeStrampEnd,
                            int[] resolutionLimit) {
        return MMCodecSdk.getInstance().setTimeStamp(fileUrl, destFile, timeStampShort, timeStrampEnd, resolutionLimit);
    }

    @Override
    public boolean stopRecrod() {
        ScreenRecorderManager.getInstance().stopRecord(mContext);
        LogUtil.d(TAG, "stopRecordInner=====");
        // Always returns false after asking the manager to stop; the recorder's completion arrives
        // later as an event handled by the callback proxy.
        return false;
    }

    public void pauseRecord() {
        ScreenRecorderManager.getInstance().pauseRecord(mContext);
    }

    public void resumeRecord() {
        ScreenRecorderManager.getInstance().resumeRecord(mContext);
    }

    @Override
    public void releaseRecordCallback() {
        // Clears the callback that the proxy registered with MMCodecSdk in setRecordCallback.
        MMCodecSdk.getInstance().ReleaseCallback();
    }

    @Override
    protected boolean readGamejoyLogo(Context context) {
        // Always returns false.
        return false;
    }
}
