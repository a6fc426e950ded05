/*
 * Last step after a successful recording. It checks the agent's lastRecordTime and then the
 * recorded file, and either opens the clip dialog or shows a toast explaining why not.
 */
package com.tencent.qqgamemi.srp.agent.root;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

import java.io.File;

class ShowRecordResultRunnable implements Runnable {
	final RootRecordAgent2 owner;
	final String filePath;
	ShowRecordResultRunnable(RootRecordAgent2 owner2, String filePath2) {
		this.owner = owner2;
		this.filePath = filePath2;
	}

	@Override
	public void run() {
		LogUtil.i(owner.logTag2, "最近一次录制时长:" + owner.lastRecordTime);
		// A negative duration shows the short-recording tip without looking at the file.
		if ((owner.lastRecordTime) < 0) {
			SrpUiManager.getInstance().showToast(
					owner.context2.getResources().getString(R.string.record_success_less_than_ten_sec_tip));
		} else {
			// 录制文件须存在且大小大于0
			File file = new File(filePath);
			if(!file.exists()) {
				LogUtil.i(owner.logTag2, "文件不存在");
				SrpUiManager.getInstance().showToast("录制失败（录制视频文件不存在）");

			} else if (file.length() <= 0) {
				LogUtil.i(owner.logTag2, "文件大小为0");
				SrpUiManager.getInstance().showToast("录制失败（录制视频文件大小为0）");

			} else {
				LogUtil.i(owner.logTag2, "跳剪辑页面");
				owner.showClipDialog(filePath);
			}
		}
		
	}
	
}
