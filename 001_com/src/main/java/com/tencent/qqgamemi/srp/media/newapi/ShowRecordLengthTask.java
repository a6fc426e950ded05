/*
 * Runnable that holds the service and a position until it runs, then passes
 * ScreenRecorderService.access$800 for that position to SrpUiManager's onPhoneStateChanged.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class ShowRecordLengthTask implements Runnable {

    final ScreenRecorderService service;
    final int position;

    ShowRecordLengthTask(ScreenRecorderService service, int position) {
        this.service = service;
        this.position = position;
    }

    @Override
    public void run() {
        SrpUiManager.getInstance().onPhoneStateChanged(
                ScreenRecorderService.access$800(service, position));
    }
}
