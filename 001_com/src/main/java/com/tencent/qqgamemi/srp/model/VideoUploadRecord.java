/*
 * Database entity pairing a local video address with the vid that identifies it on the server,
 * each stored under the column named by the matching constant.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

/**
 * 保存视频和视频的vid。
 * 
 */

@Table(version = 1)
public class VideoUploadRecord {

    /** 本地视频地址localUrl **/
    public static final String LOCAL_URL = "localUrl";
    /** 服务器视频的唯一标识 vid **/
    public static final String VID = "vid";

    @Id(strategy = 3)
    private int _id;

    @Column(name = LOCAL_URL)
    public String localUrl;

    @Column(name = VID)
    public String vid;
}
