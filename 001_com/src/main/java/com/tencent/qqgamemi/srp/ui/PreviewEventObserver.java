/*
 * Observer that SrpUiManager registers for srp.preview events. Only event code 2 from that source
 * calls deleteRecordFile, which removes the current record task's video file; other codes,
 * including 1, are ignored.
 */
package com.tencent.qqgamemi.srp.ui;

import com.tencent.component.event.Event;
import com.tencent.component.event.Observer;

/**
 * 预览事件观察者，收到删除事件时删除录制文件。
 */
class PreviewEventObserver implements Observer {
    
    final SrpUiManager manager;

    PreviewEventObserver(SrpUiManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNotify(Event event) {
        if (event.source.name.equals("srp.preview")) {
            switch(event.what) {
                case 2:
                    this.manager.deleteRecordFile();
                    break;
                default:
                    break;
            }
        }
    }
    
}
