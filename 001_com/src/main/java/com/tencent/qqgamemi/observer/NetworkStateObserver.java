/*
 * Registers a broadcast receiver for connectivity changes on the plugin context and pauses video
 * uploads when the connection is unsuitable. On each change, if VideoUploadManager reports a
 * loading task, all tasks are paused when there is no network, or when the connection is mobile,
 * which also shows a toast; on any other connection nothing happens. mRegistered stops register
 * from registering twice, and unregister clears it.
 */
package com.tencent.qqgamemi.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.http.upload.VideoUploadManager;
import com.tencent.qqgamemi.srp.ui.SrpUIController;

public class NetworkStateObserver {
    private String TAG = "NetworkStateObserver";
    /**
     * Read once when the object is built; if it is null, register and unregister do nothing.
     */
    private Context mContext = QMiCommon.getPluginContext();
    private NetworkStateBrodcastReceiver mNetWorkReceiver = new NetworkStateBrodcastReceiver();
    private boolean mRegistered = false;

    public void register() {
        if (mContext != null && !mRegistered) {
            IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // A call while already registered does nothing.
            mNetWorkReceiver = new NetworkStateBrodcastReceiver();
            mContext.registerReceiver(mNetWorkReceiver, mFilter);
            mRegistered = true;
        }
    }

    public void unregister() {
        try {
            if (mContext != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the catch prints it and mRegistered keeps its old value.
                mContext.unregisterReceiver(mNetWorkReceiver);
                mRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class NetworkStateBrodcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is the same string the filter was built with.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogUtil.d(TAG, "网络状态已经改变");
                // With no loading task, the broadcast is ignored whatever the network state.
                boolean hasPauseTask = VideoUploadManager.getInstance(0L).hasLoadingTask();// 存在上传中任务

                if (hasPauseTask) {
                    LogUtil.i(TAG, "hasLoadingTask======");
                    if (NetworkUtil.isNetworkAvailable(mContext)) {
                        boolean isViaMobileConn = NetworkUtil.isViaMobile(mContext);
                        LogUtil.i(TAG, "isMobileConn:" + isViaMobileConn);
                        if (isViaMobileConn) {
                            // 移动网络下暂停所有上传任务
                            VideoUploadManager.getInstance(0L).pauseAllTask();
                            SrpUIController.getInstance().showUISRPToast(R.string.toast_notwifi_access, Toast.LENGTH_LONG);
                        }
                    } else {
                        LogUtil.i(TAG, "hasLoadingTask but not network");
                        // Losing the network entirely pauses uploads without showing the toast.
                        VideoUploadManager.getInstance(0L).pauseAllTask();
                    }
                }
            }
        }

    }
}
