/*
 * Receives the start and stop broadcasts sent by the notify tasks and relays them to the
 * RecordManager's listener, passing along the record time carried by the stop intent.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.component.utils.log.LogUtil;

/**
 * 录屏开始/结束广播处理器
 */
class RecordActionReceiver extends BroadcastReceiver {

    final RecordManager service;

    RecordActionReceiver(RecordManager service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Actions are compared ignoring case; any other action is ignored, and nothing happens
        // when no listener is set.
        if ("ScreenRecorderService_ACTION_RECORD_START".equalsIgnoreCase(action)) {
            LogUtil.i(RecordManager.TAG, "onStart");
            if (service.listener != null) {
                service.listener.onRecordStart();
            }
        } else if ("ScreenRecorderService_ACTION_RECORD_STOP".equalsIgnoreCase(action)) {
            // Falls back to 0 when the intent carries no record time.
            long recordTime = intent.getLongExtra("ScreenRecorderService_EXTRA_RECORD_TIME", 0L);
            LogUtil.i(RecordManager.TAG, "onStop, recordTime:" + recordTime);
            if (service.listener != null) {
                service.listener.onRecordStop(recordTime);
            }
        }
    }

}
