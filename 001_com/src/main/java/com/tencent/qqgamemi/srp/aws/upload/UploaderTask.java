package com.tencent.qqgamemi.srp.aws.upload;

import com.tencent.component.db.annotation.Column;

/**
 * The common fields of an upload task: the file, how much of it is sent, its UploadState value and
 * the identity and token the upload runs with.
 */
public class UploaderTask {
    public static final String TASKID = "taskid";
    public static final String UPLOADFILEPATH = "uploadFilePath";
    public static final String FILESIZE = "fileSize";
    public static final String SENDSIZE = "sendSize";
    public static final String UPLOADSTATE = "uploadState";
    public static final String IDENTITYID = "awsIdentityID";
    public static final String AUTHORTOKEN = "awsAuthorToken";

    @Column(name = TASKID)
    public int taskid;

    @Column(name = UPLOADFILEPATH)
    public String uploadFilePath;

    @Column(name = FILESIZE)
    public long fileSize;

    @Column(name = SENDSIZE)
    public long sendSize;

    @Column(name = UPLOADSTATE)
    public int uploadState = UploadState.NULL.getValue();

    @Column(name = IDENTITYID)
    public String awsIdentityID;

    @Column(name = AUTHORTOKEN)
    public String awsAuthorToken;
}
