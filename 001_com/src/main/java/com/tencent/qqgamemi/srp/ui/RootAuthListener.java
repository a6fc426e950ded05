/*
 * Authorization callback that logs the returned type and then starts recording through the
 * RecorderManager singleton.
 */
package com.tencent.qqgamemi.srp.ui;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.agent.AuthRecordCallback;
import com.tencent.qqgamemi.srp.agent.RecorderManager;

/**
 * 授权结果回调：记录授权类型后开始录制。
 */
class RootAuthListener implements AuthRecordCallback {
    
    final RecordStartClickListener panel;

    RootAuthListener(RecordStartClickListener panel) {
        this.panel = panel;
    }
    
    @Override
    public void onAuthResult(int authTyp) {
        LogUtil.i("RootRecordPanel|Qmi", "authTyp is " + authTyp);
        // Recording starts for every authTyp value; the type only shows up in the log.
        RecorderManager.getInstance().startRecord();
    }
    
}
