/*
 * Serializable description of one recorded video, used for local, cloud and feed listings alike.
 * Fields carrying @Column map to the VideoInfo table. The rest, such as counters, upload progress
 * and display flags, have no column annotation and are set on the object at run time.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;

import java.io.Serializable;

@Table(name = "VideoInfo", version = 1)
public class VideoInfo implements Serializable {

    public static final String VIDEOID = "videoId";
	public static final String FILESIZE = "fileSize";
	public static final String PLAYTIME = "playTime";
	public static final String DATE = "date";
	public static final String LOCALPICURL = "localPicUrl";
	public static final String CLOUDPICURL = "cloudPicUrl";
	public static final String FILEDESC = "fileDesc";
	public static final String VIDEOSTATUS = "videoStatus";    
	public static final String LOCALSOURCEURL = "localSourceUrl";
	public static final String CLOUDSOURCEURL = "cloudSourceUrl";
	public static final String GAMEPACKAGENAME = "gamePackageName";
	public static final String SHARED = "shared";
	
	public static final int VIDEO_SOURCE_TYPE_LOCAL = 0;
	public static final int VIDEO_SOURCE_TYPE_CLOUD = 1;
	public static final int VIDEO_SOURCE_TYPE_FEEDS = 2;
    
    @Id(strategy=3)
    public long id;
    
    @Column(name = VIDEOID)
    public String videoId;
    
    @Column(name = FILESIZE)
    public long fileSize;
    
    @Column(name = PLAYTIME)
    public int playTime;
    
    @Column(name = DATE)
    public int date;
    
    @Column(name = LOCALPICURL)
    public String localPicUrl;
    
    @Column(name = CLOUDPICURL)
    public String cloudPicUrl;
    
    /**
     * fileName has no column annotation, unlike the file name in UploaderTaskInfo, so it is not
     * among the stored columns.
     */
    public String fileName;
    
    @Column(name = FILEDESC)
    public String fileDesc;
    
    @Column(name = VIDEOSTATUS)
    public int videoStatus;    //视频状态
    
    /**
     * commentNum, likeNum and playNum have no column annotation and default to 0.
     */
    public int commentNum;
    
    public int likeNum;
    
    public int playNum;
    
    public int videoSourceType;  // 区分视频来源，具体参见VIDEO_SOURCE_TYPE_XX常量, 不存数据库
    
    public boolean canDelete = false; // 用于界面显示的字段，不存数据库
    
    @Column(name = LOCALSOURCEURL)
    public String localSourceUrl;       // 本地文件路径
    
    @Column(name = CLOUDSOURCEURL)
    public String cloudSourceUrl;       // 云端文件路径
    
    @Column(name = GAMEPACKAGENAME)
    public String gamePackageName;       // 游戏包名
    
    /**
     * progress, sendFileSize and uploadState are not columns; they start at 0, 0 and
     * UploadState.NULL on each new object.
     */
    public int progress = 0;
    
    public long sendFileSize = 0;
    
    public UploadState uploadState = UploadState.NULL;

    /**
     * shared is the only boolean column and is false for a newly built object.
     */
    @Column(name = SHARED)
    public boolean shared = false;
    
    /**
     * shareType has no column annotation and defaults to 0.
     */
    public int shareType;
    
    public VideoInfo () {
        
    }

    @Override
    public String toString() {
        return "VideoInfo [videoId=" + videoId + ", fileSize=" + fileSize + ", playTime=" + playTime + ", date=" + date + ", localPicUrl=" + localPicUrl + ", cloudPicUrl="
                + cloudPicUrl + ", fileName=" + fileName + ", fileDesc=" + fileDesc + ", videoStatus=" + videoStatus + ", commentNum=" + commentNum + ", likeNum=" + likeNum
                + ", playNum=" + playNum + ", videoSourceType=" + videoSourceType + ", shared=" + shared + ", localSourceUrl=" + localSourceUrl + ", cloudSourceUrl="
                + cloudSourceUrl + ", gamePackageName=" + gamePackageName + ", canDelete=" + canDelete + ", shareType=" + shareType + "]";
    }
    
    
}
