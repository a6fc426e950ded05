/*
 * Database row for one upload task, holding the same fields as VideoUploaderTask so that a task
 * can be stored and read back. create turns a live task into a row and derives fileName from the
 * upload path. getVideoUploaderTask turns a stored row back into a task. The constant column names
 * are used both by the annotations and by queries elsewhere, such as the lookup by FILENAME in
 * VideoUploaderInfoProvider.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;
import com.tencent.component.utils.FileUtil;

import java.io.File;

/**
 * 文件任务类
 *
 */
@Table(name = "UploaderTaskInfo", version = 1)
public class UploaderTaskInfo {
	public static final String VIDEOID = "videoId";
	public static final String AUTHORTOKEN = "awsAuthorToken";
	public static final String IDENTITYID = "awsIdentityID";
	public static final String FILESIZE = "fileSize";
	public static final String UPLOADSTATE = "uploadState";
	public static final String SENDSIZE = "sendSize";
	public static final String UPLOADFILEPATH = "uploadFilePath";
	public static final String TASKID = "taskID";
	public static final String VIDEODESCRIPTION = "videoDescription";
	public static final String THUMNAILURL = "thumnailUrl";
	public static final String VIDEOURL = "videoUrl";
	public static final String FILENAME = "fileName";
	
	@Id(strategy = 3)
    public long id;
	
	@Column(name = VIDEOID)
	public String videoId;
	
	@Column(name = AUTHORTOKEN)
	public String awsAuthorToken;
	
	@Column(name = IDENTITYID)
	public String awsIdentityID;
	
	@Column(name = FILESIZE)
	public long fileSize;
	
	@Column(name = UPLOADSTATE)
	public int uploadState;
	
	@Column(name = SENDSIZE)
	public long sendSize;
	
	@Column(name = UPLOADFILEPATH)
	public String uploadFilePath;
	
	@Column(name = TASKID)
	public int taskid;
	
	@Column(name = VIDEODESCRIPTION)
	public String videoDescription;
	
	@Column(name = THUMNAILURL)
	public String thumnailUrl;
	
	@Column(name = VIDEOURL)
	public String videoUrl;
	
	@Column(name = FILENAME)
	public String fileName;
	
	/**
	 * Returns null for a null task; otherwise copies the task's fields one by one and adds the
	 * derived fileName.
	 */
	public static UploaderTaskInfo create(VideoUploaderTask uploadTask) {
		if (uploadTask == null) {
			return null;
		}
		UploaderTaskInfo taskInfo = new UploaderTaskInfo();
		taskInfo.taskid = uploadTask.taskid;
		taskInfo.uploadFilePath = uploadTask.uploadFilePath;
		// fileName is set only when FileUtil.isLegalFile accepts the path, e.g.
		// "/sdcard/rec/clip.mp4" gives "clip.mp4". Otherwise it stays null, and the name-based
		// lookup in VideoUploaderInfoProvider has no name to match.
		if (FileUtil.isLegalFile(taskInfo.uploadFilePath)) {
			taskInfo.fileName = new File(taskInfo.uploadFilePath).getName();			
		}
		taskInfo.fileSize = uploadTask.fileSize;
		taskInfo.awsAuthorToken = uploadTask.awsAuthorToken;
		taskInfo.awsIdentityID = uploadTask.awsIdentityID;
		taskInfo.sendSize = uploadTask.sendSize;
		taskInfo.uploadState = uploadTask.uploadState;
		taskInfo.videoDescription = uploadTask.videoDescription;
		taskInfo.thumnailUrl = uploadTask.thumnailUrl;
		taskInfo.videoUrl = uploadTask.videoUrl;
		taskInfo.videoId = uploadTask.videoId;
		return taskInfo;
	}
	
	/**
	 * Reverse of create: rebuilds a task from a row and returns null for null input. The row's id
	 * and fileName are not carried over, so the task holds only the fields the two classes share.
	 */
	public static VideoUploaderTask getVideoUploaderTask(UploaderTaskInfo taskInfo) {
		if (taskInfo == null) {
			return null;
		}
		VideoUploaderTask videoUploaderTask = new VideoUploaderTask();
		videoUploaderTask.taskid = taskInfo.taskid;
		videoUploaderTask.uploadFilePath = taskInfo.uploadFilePath;
		videoUploaderTask.fileSize = taskInfo.fileSize;
		videoUploaderTask.awsAuthorToken = taskInfo.awsAuthorToken;
		videoUploaderTask.awsIdentityID = taskInfo.awsIdentityID;
		videoUploaderTask.sendSize = taskInfo.sendSize;
		videoUploaderTask.uploadState = taskInfo.uploadState;
		videoUploaderTask.videoDescription = taskInfo.videoDescription;
		videoUploaderTask.thumnailUrl = taskInfo.thumnailUrl;
		videoUploaderTask.videoUrl = taskInfo.videoUrl;
		videoUploaderTask.videoId = taskInfo.videoId;
		return videoUploaderTask;
	}
}
