/*
 * Runnable that broadcasts the record-stop action with the recording length attached, which
 * RecordActionReceiver reads back and hands to onRecordStop.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.content.Intent;

import com.tencent.component.utils.log.LogUtil;

class NotifyRecordStopTask implements Runnable {

    final ScreenRecorderService service;
    final long recordTime;

    NotifyRecordStopTask(ScreenRecorderService service, long recordTime) {
        this.service = service;
        this.recordTime = recordTime;
    }

    @Override
    public void run() {
        LogUtil.i("ScreenRecorderService", "notifyRecordStop");

        Intent intent = new Intent();
        intent.setAction("ScreenRecorderService_ACTION_RECORD_STOP");
        // Stored as a long, and the receiver reads it back with a default of 0 when the extra is
        // missing.
        intent.putExtra("ScreenRecorderService_EXTRA_RECORD_TIME", recordTime);
        service.sendBroadcast(intent);
    }
}
