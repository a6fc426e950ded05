/*
 * One second after a root recording ends, inspects the output file on the shared task thread and
 * reports the result through ScreenRecordClient.notifyRecordFinish with a status code. The codes
 * are -8 for a missing file, -10 for an empty file and -9 when the duration cannot be read. Only a
 * successful recording (code 0) is marked, thumbnailed and media-scanned.
 */
package com.tencent.qqgamemi.srp.agent.root;

import android.content.Context;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.VideoUtil;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.util.CommonTaskThread;
import com.tencent.wetalk.screen.ScreenRecordClient;

import java.io.File;

class RootRecordHelp {

	private static final String TAG = "RootRecordHelp|Qmi";

    static void doRecordPost(final Context context, final String fileName, final String pkgName, final String gameName) {
        LogUtil.i(TAG, "doHelpWork, fileName:" + fileName);

        // The file is checked only after a 1000 ms delay on CommonTaskThread, not on the caller's
        // thread.
        CommonTaskThread.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				File file = new File(fileName);
				if (!file.exists()) {
					// 通知管理端：当前游戏录制失败
					LogUtil.e(TAG, "录制视频文件不存在");
					ScreenRecordClient.notifyRecordFinish(context, "", 0,
							pkgName, gameName, -8);
					// The device-info failure report follows the missing-file and empty-file cases
					// but not the -9 duration case.
					ScreenRecordClient.reportRecordFailDeviceInfo();
				} else if (file.length() <= 0) {
					// 通知管理端：当前游戏录制失败
					LogUtil.e(TAG, "文件大小为0");
					// An empty file is deleted before the failure is reported, so nothing
					// zero-length stays on disk.
					VideoUtil.deleteVideo(fileName);
					ScreenRecordClient.notifyRecordFinish(context, "", 0,
							pkgName, gameName, -10);
					ScreenRecordClient.reportRecordFailDeviceInfo();
				} else {
					// A negative duration means it could not be read. That value is then passed on
					// with a blank path and code -9, and the file is left in place.
					int videoDuration = VideoManager
							.getInstance()
							.getVideoPlayTime(
									fileName);
					LogUtil.i(
							TAG,
							"获取视频文件时长："
									+ videoDuration);
					if (videoDuration < 0) {
						LogUtil.e(TAG, "获取视频文件时长失败");
						// 通知管理端：当前游戏录制失败
						ScreenRecordClient
								.notifyRecordFinish(
										context,
										"",
										videoDuration,
										pkgName, gameName,
										-9);
					} else {
						// 通知管理端：当前游戏录制完成
						ScreenRecordClient
								.notifyRecordFinish(
										context,
										fileName,
										videoDuration,
										pkgName, gameName,
										0);
						LogUtil.i(TAG,
								"准备生成视频文件对应缩略图");
						// A thumbnail and a media scan are made only for a successful recording, which
						// is marked as the plug-in's own so that the local video list shows it.
						DataModel.getInstance(context).markVideo(fileName);
						VideoUtil
								.createVideoThumbnailPath(
										fileName,
										null);
						// 扫描video本地文件
						VideoUtil.scanFile(
								context,
								fileName);
					}
				}
			}
		}, 1000);
    }

}
