/*
 * Describes a video for lists and uploads. Fields marked @Column map to columns of the VideoInfo
 * table, named by the string constants. The unannotated fields hold display data, social counts
 * and upload progress. The constants let providers build queries by column name, as
 * VideoInfoProvider does with VIDEOID and LOCALSOURCEURL.
 */
package com.tencent.qqgamemi.srp.cache.database;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;
import com.tencent.qqgamemi.srp.aws.upload.UploadState;

import java.io.Serializable;

/**
 * 视频的保存基本信息 使用场景 列表加载上传信息不可或缺 使用建议 主要需要的字段都要存储
 * 
 */

@Table(name = "VideoInfo", version = 1)
public class VideoInfo implements Serializable {
	/**
	 * Each name serves both as the column mapping and as the key in queries. Changing a constant
	 * changes both the mapping and every query that uses it.
	 */
	public static final String VIDEOID = "videoId";
	// 视频大小
	public static final String FILESIZE = "fileSize";
	// 播放时长
	public static final String PLAYTIME = "playTime";
	// 添加时间
	public static final String DATE = "date";
	// 本地封面地址
	public static final String LOCALPICURL = "localPicUrl";
	// 云端封面URL
	public static final String CLOUDPICURL = "cloudPicUrl";
	// 视频描述
	public static final String FILEDESC = "fileDesc";
	// 视频状态
	public static final String VIDEOSTATUS = "videoStatus";
	// 是否共享
	public static final String SHARED = "shared";
	// 本地视频地址
	public static final String LOCALSOURCEURL = "localSourceUrl";
	// 云端视频地址
	public static final String CLOUDSOURCEURL = "cloudSourceUrl";
	// 游戏包名
	public static final String GAMEPACKAGENAME = "gamePackageName";

	//视频来源
	public static final int VIDEO_SOURCE_TYPE_LOCAL = 0;
	public static final int VIDEO_SOURCE_TYPE_CLOUD = 1;
	public static final int VIDEO_SOURCE_TYPE_FEEDS = 2; //分享视频
	
	/**
	 * The id identifies the row. The strategy value is passed to the database library as it
	 * stands.
	 */
	@Id(strategy = 3)
	public long id;

	@Column(name = VIDEOID)
	public String videoId;

	@Column(name = FILESIZE)
	public long fileSize;

	@Column(name = PLAYTIME)
	public int playTime;

	/**
	 * The date is kept as an int, not a long.
	 */
	@Column(name = DATE)
	public int date;

	@Column(name = LOCALPICURL)
	public String localPicUrl;

	@Column(name = CLOUDPICURL)
	public String cloudPicUrl;

	// 本地没有
	public String fileName;

	// 封面地址（本地视频为视频文件本身），列表显示用，不存数据库
	public String picUrl;

	@Column(name = FILEDESC)
	public String fileDesc;

	@Column(name = VIDEOSTATUS)
	public int videoStatus;

	// 本地没有
	public int commentNum;

	// 本地没有
	public int likeNum;

	// 本地没有
	public int playNum;

	//视频来源
	public int videoSourceType;
	
	@Column(name = SHARED)
	public boolean shared = false;

	@Column(name = LOCALSOURCEURL)
	public String localSourceUrl;

	@Column(name = CLOUDSOURCEURL)
	public String cloudSourceUrl;

	@Column(name = GAMEPACKAGENAME)
	public String gamePackageName;

	// 本地没有
	public boolean canDelete = false;

	// 本地没有
	public int shareType;

	// 本地没有
	public int progress = 0;

	// 本地没有
	public long sendFileSize = 0;

	// 本地没有
	public UploadState uploadState = UploadState.NULL;

	/**
	 * The field initializers leave shared and canDelete false, progress and sendFileSize 0, and
	 * uploadState NULL.
	 */
	public VideoInfo() {
		super();
	}

	@Override
	public String toString() {
		// Omits id, picUrl, progress, sendFileSize and uploadState, so these never show in the
		// string.
		return "VideoInfo [videoId=" + videoId + ", fileSize=" + fileSize
				+ ", playTime=" + playTime + ", date=" + date
				+ ", localPicUrl=" + localPicUrl + ", cloudPicUrl="
				+ cloudPicUrl + ", fileName=" + fileName + ", fileDesc="
				+ fileDesc + ", videoStatus=" + videoStatus + ", commentNum="
				+ commentNum + ", likeNum=" + likeNum + ", playNum=" + playNum
				+ ", videoSourceType=" + videoSourceType + ", shared=" + shared
				+ ", localSourceUrl=" + localSourceUrl + ", cloudSourceUrl="
				+ cloudSourceUrl + ", gamePackageName=" + gamePackageName
				+ ", canDelete=" + canDelete + ", shareType=" + shareType + "]";
	}

}
