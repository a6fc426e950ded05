/*
 * Stop-button handler for the root record panel. Clicks are ignored while the panel is disabled
 * for moving, or when the record state is not 2. Otherwise it sets state 3 and asks
 * RecorderManager to stop with code 0.
 */
package com.tencent.qqgamemi.srp.ui;

import android.view.View;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.agent.RecorderManager;

/**
 * 录制结束按钮监听器。
 */
class RecordStopClickListener implements View.OnClickListener {
	
	final RootRecordPanel panel;
	
	/**
	 * 构造函数。
	 * 
	 * @param panel panel对象。
	 */
	RecordStopClickListener(RootRecordPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void onClick(View view) {              
		LogUtil.i("RootRecordPanel|Qmi", "点击停止录制,当前状态: " + this.panel.getRecordState());
		// 移动操作时不响应
		if(!this.panel.isPanelEnabled) {
			LogUtil.e("RootRecordPanel|Qmi", "Panel不可点，在做移动操作");
			return;
		}
			
		if (this.panel.getRecordState() != 2) {
			LogUtil.e("RootRecordPanel|Qmi", "状态非法");
			return;
		}
		// The state becomes 3 before stopRecord, so a second click that arrives meanwhile fails
		// the state-2 check.
		this.panel.setRecordState(3);
		RecorderManager.getInstance().stopRecord(0);
	}
}
