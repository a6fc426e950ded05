/*
 * Static in-memory maps and a list about videos; removing a video drops its entries from the name
 * and path maps and deletes its stored description through VideoDbManager.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.qqgamemi.srp.db.VideoDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCache {

	/** 视屏唯一ＩＤ ＝》 视频信息》》详细信息 **/
	private static Map<String, VideoInfo> videoInfos = new HashMap<String, VideoInfo>();

	/** 视屏唯一信息的通信列表 **/
	private static List<String> videoIds = new ArrayList<String>();

	/** 视屏名称＝》视频描述的详细信息 **/
	private static Map<String, String> nameMap = new HashMap<String, String>();

	/** 视屏唯一ＩＤ ＝》 视频路径 **/
	private static Map<String, String> pathMap = new HashMap<String, String>();

    public static void removeVideo(String videoId) {

        // A null id returns before any map or database call.
        if (videoId == null) {
            return;
        }

        nameMap.remove(videoId);
        pathMap.remove(videoId);

        VideoDbManager.getDefaultInstance().deleteDescribe(videoId);

    }
}
