/*
 * Runnable that broadcasts the record-start action from the service; RecordActionReceiver matches
 * this action string and forwards it to its listener.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.content.Intent;

import com.tencent.component.utils.log.LogUtil;

/**
 * Task to broadcast that recording has started.
 * 
 */
class NotifyRecordStartTask implements Runnable {

    final ScreenRecorderService service;

    NotifyRecordStartTask(ScreenRecorderService service) {
        this.service = service;
    }

    @Override
    public void run() {
        LogUtil.i("ScreenRecorderService", "notifyRecordStart");

        Intent intent = new Intent();
        intent.setAction("ScreenRecorderService_ACTION_RECORD_START");
        service.sendBroadcast(intent);
    }
}
