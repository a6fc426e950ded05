/*
 * Base for the recording controller. It owns one RecordAgent, checks whether recording is possible
 * and reports the outcome as a RECORD_* code through AuthRecordCallback. initAgent must run before
 * authRecord, because authRecord only initialises the agent on the task thread when one exists;
 * without an agent, the outcome depends on the Android version alone. A successful init also
 * registers a phone-state receiver that forwards call state changes to the UI manager. Subclasses
 * supply the RecordTask and the start and stop behaviour.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.root.RootPermissionDeniedException;
import com.tencent.qqgamemi.srp.agent.root.RootRecordAgent;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;
import com.tencent.qqgamemi.srp.util.CommonTaskThread;

public abstract class RecordTaskImp {
    public static String TAG = "RecordTaskImp(Qmi)";
    private RecordAgent mRecordAgent;
    /**
     * Volatile guard so the phone receiver is registered at most once per instance.
     */
    private volatile boolean mRegisted;
    private Context mContext;
    /**
     * -1 until authRecord stores one of the RECORD_* codes.
     */
    private int recordType = -1;
    public static final int RECORD_SUCCESS = 0;
    public static final int RECORD_NOT_ROOT = 1;
    public static final int RECORD_NOT_SPACE = 2;
    public static final int RECORD_NOT_SUPPORT = 3;
    private TelephonyManager mTelephonyManager;

    public RecordTaskImp(Context context) {
        mContext = context;
        // The telephony service comes from the plugin's context, not the one passed in.
        mTelephonyManager = (TelephonyManager) SCRPlugin.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void initAgent() {
        LogUtil.i(TAG,"initAgent");
        QMiApi mApi = QMiApi.getInstance(mContext);
        int pluginVersionOfPlatform = SCRPlugin.getInstance().getPluginHelper().currentVersion();
        String recordLog = RecordUtil.getRecordInfo(mApi, pluginVersionOfPlatform, true) ;
        // Only the first call builds an agent; later calls keep the existing one but still compute
        // the record info string.
        if (mRecordAgent == null) {
            mRecordAgent = new RootRecordAgent();
            LogUtil.i(TAG,"use root  mode"+recordLog.toString());
        } else {
            LogUtil.d(TAG, "mRecordAgent DebugUtil is not null ");
        }
    }

    /**
     * Releases the agent's callbacks and builds a new agent, which is initialised on the next
     * authRecord.
     */
    public void resetRecordAgent() {
        if (mRecordAgent != null) {
            mRecordAgent.releaseRecordCallback();
            mRecordAgent = null;
        }
        initAgent();
    }

    public abstract RecordTask createRecordTask();

    /**
     * The lock only covers posting the job or the synchronous branch; the agent init itself runs
     * later on CommonTaskThread.
     */
    public synchronized void authRecord(final AuthRecordCallback mAuthRecordCallback) {
        if (mRecordAgent != null) {
            CommonTaskThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The finally block reports back on the main thread in every case. An
                    // exception other than the two caught leaves recordType at its earlier value,
                    // -1 on the first call, and that value is what gets reported.
                    try {
                        try {
                            mRecordAgent.init(mContext);
                            // The receiver is registered only after init succeeds.
                            registerPhoneStateBroadcast();
                            recordType = RECORD_SUCCESS;
                        } catch (RootPermissionDeniedException e) {
                            recordType = RECORD_NOT_ROOT;
                        } catch (StorageSpaceNotEnoughException e) {
                            recordType = RECORD_NOT_SPACE;
                        }
                    } finally {
                        QMiCommon.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (mAuthRecordCallback != null) {
                                    LogUtil.d(TAG, "mAuthRecordCallback=" + recordType);
                                    mAuthRecordCallback.getAuthState(recordType);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // With no agent, Lollipop and above count as supported, and the callback then runs at
            // once on the calling thread.
            if( QMiCommon.Application.isLOLLIPOPAboveVersion()){
                recordType = RECORD_SUCCESS;

                LogUtil.d(TAG, "android5.0 recordType =" + recordType);
            }else {
                recordType = RECORD_NOT_SUPPORT;

                LogUtil.e(TAG, "not support to record : model:" + Build.MODEL);

            }

        if (mAuthRecordCallback != null) {
            LogUtil.d(TAG, "mRecordAgent is null mAuthRecordCallback=" + recordType);
            mAuthRecordCallback.getAuthState(recordType);
        }
    }
}

    public interface AuthRecordCallback {
        public void getAuthState(int recordType);
    }

    public RecordAgent getRecordAgent() {
        return mRecordAgent;
    }

    public int getRecordType() {
        return recordType;
    }

    /**
     * Reads the TelephonyManager state at call time; the receiver calls this again instead of
     * reading the intent.
     */
    public int getCallState() {
        return mTelephonyManager.getCallState();
    }

    private void registerPhoneStateBroadcast() {
        if (!mRegisted) {
            LogUtil.i(TAG,"registerPhoneStateBroadcast");
            IntentFilter phoneStateIntentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            BroadcastReceiver phoneStateBroadcast = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    LogUtil.i(TAG, "registerPhoneStateBroadcast#onReceive, CallState:" + getCallState());
                    SrpUiManager.getInstance().onPhoneStateChanged(getCallState());
                }
            };
            mContext.registerReceiver(phoneStateBroadcast, phoneStateIntentFilter);
            mRegisted = true;
        }
    }

    /**
     * Depends on the subclass's getRecordTask, which may return null.
     */
    public boolean isRecordStart() {
        RecordTask recordTask = getRecordTask();
        return recordTask != null && recordTask.isStarted();

    }

    public abstract void startRecord();

    public abstract void stopRecord(int stopReason);

    public abstract RecordTask getRecordTask();

    public void doDelayedRunnable() {

    }

}
