/*
 * Maps a table, version 1, that pairs a local video file path with the id under which the server
 * saved the video; the constants name the two columns.
 */
package com.tencent.qqgamemi.srp.cache.database;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

/**
 * 视频的上传记录， key / value 表
 */
@Table(version = 1)
public class VideoUploadRecord {
    @Id(strategy = 3)
    private int _id;

    // 本地的文件路径
    public static final String LOCAL_URL = "localUrl";
    @Column(name = LOCAL_URL)
    public String localUrl;

    // 服务端保存的视频id
    public static final String VID = "vid";
    @Column(name = VID)
    public String vid;
}
