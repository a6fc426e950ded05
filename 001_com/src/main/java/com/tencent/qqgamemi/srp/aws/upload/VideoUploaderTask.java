/*
 * Database-mapped video upload record extending UploaderTask with thumnailUrl, videoUrl, videoId
 * and videoDescription, stored in the VideoUploaderTask table at version 1.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Table;

//视频上传Task
@Table(name = "VideoUploaderTask", version = 1)
public class VideoUploaderTask extends UploaderTask {
	/**
	 * Each column is named through the constant declared below its field, and that constant's
	 * string matches the field name.
	 */
	@Column(name = VideoUploaderTask.THUMNAILURL)
	public String thumnailUrl;
    public static final String THUMNAILURL = "thumnailUrl";
    
    @Column(name = VideoUploaderTask.VIDEOURL)
	public String videoUrl;//视频在aws上的url
    public static final String VIDEOURL = "videoUrl";
    
    @Column(name = VideoUploaderTask.VIDEOID)
	public String videoId;
    public static final String VIDEOID = "videoId";
    
    @Column(name = VideoUploaderTask.VIDEODESCRIPTION)
	public String videoDescription;
    public static final String VIDEODESCRIPTION = "videoDescription";
}
