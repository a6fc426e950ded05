package com.tencent.component.net.http.upload;

import android.os.Parcel;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

import java.io.File;
import java.util.UUID;

/**
 * One file upload run by an UploadManager. Subclasses do the work in onProcessUploadTask and report
 * back through onUploadProgress, onUploadSuccess and abort. Their own fields travel in bizData
 * (writeBizData/readBizData through a Parcel), so the stored row keeps them.
 * Stored as a row of a dynamic-class table, so a loaded row comes back as its own subclass.
 * Status: 0 new, 1 waiting, 2 paused, 3 uploading, 4 done, 5 failed, 6 cancelled.
 */
@Table(name = "UploadTask", version = 1, dynamicClass = true)
public class UploadTask {
    private static final String TAG = "UploadTask";

    public static final int STATUS_NEW = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_UPLOADING = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCELLED = 6;

    @Id(strategy = 2)
    public String taskId = UUID.randomUUID().toString();
    @Column
    public String uploadFilePath;
    @Column
    public long fileSize;
    @Column
    public String sha1;
    @Column
    public byte[] bizData;
    @Column
    public int errorCode;
    @Column
    public String errorMsg;
    @Column
    protected int taskStatus = STATUS_NEW;
    @Column
    protected long sentFileSize;

    public transient IUploadTaskCallback uploadTaskCallback;
    transient UploadManager manager;

    public UploadTask() {
    }

    public UploadTask(UploadManager manager) {
        this.manager = manager;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public long getSentFileSize() {
        return sentFileSize;
    }

    public void setSentFileSize(long sentFileSize) {
        this.sentFileSize = sentFileSize;
    }

    public boolean haslegalFile() {
        return uploadFilePath != null && new File(uploadFilePath).isFile();
    }

    /**
     * Does the upload; called by the manager on its thread once the task is uploading.
     */
    public void onProcessUploadTask() {
    }

    public void writeBizData(Parcel dest) {
    }

    public void readBizData(Parcel source) {
    }

    /**
     * Keeps the subclass fields in bizData.
     */
    public void setBusinessData() {
        Parcel parcel = Parcel.obtain();
        try {
            writeBizData(parcel);
            bizData = parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Loads the subclass fields back from bizData.
     */
    public void resumeBusinessData() {
        if (bizData == null || bizData.length == 0) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bizData, 0, bizData.length);
            parcel.setDataPosition(0);
            readBizData(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public void onUploadProgress(long sentSize) {
        sentFileSize = sentSize;
        IUploadTaskCallback callback = uploadTaskCallback;
        if (callback != null) {
            callback.onUploadProgress(this, fileSize, sentSize);
        }
        if (manager != null) {
            manager.notifyTaskProgress(this);
        }
    }

    public void onUploadSuccess(Object result) {
        if (taskStatus == STATUS_CANCELLED) {
            return;
        }
        sentFileSize = fileSize;
        setStatus(STATUS_SUCCESS);
        IUploadTaskCallback callback = uploadTaskCallback;
        if (callback != null) {
            callback.onUploadSucceed(this, result);
        }
        if (manager != null) {
            manager.notifyTaskFinished(this, true);
        }
    }

    /**
     * Stops the task with an error: an uploading or waiting task becomes failed (5). A paused,
     * cancelled or finished task keeps its state.
     */
    public void abort(int errCode, String errMsgForReport, String errMsgForUi, boolean report) {
        UploadLog.i(TAG, "abort " + uploadFilePath + " code " + errCode + " " + errMsgForReport);
        if (taskStatus != STATUS_UPLOADING && taskStatus != STATUS_WAITING) {
            return;
        }
        errorCode = errCode;
        errorMsg = errMsgForUi;
        setStatus(STATUS_FAILED);
        IUploadTaskCallback callback = uploadTaskCallback;
        if (callback != null) {
            callback.onUploadError(this, errCode, errMsgForUi);
        }
        if (manager != null) {
            manager.notifyTaskFinished(this, false);
        }
    }

    public void pause() {
        if (taskStatus == STATUS_UPLOADING || taskStatus == STATUS_WAITING) {
            setStatus(STATUS_PAUSED);
            if (manager != null) {
                manager.onTaskStateChanged(this);
            }
        }
    }

    public void resume() {
        if (taskStatus == STATUS_PAUSED || taskStatus == STATUS_FAILED) {
            setStatus(STATUS_WAITING);
            if (manager != null) {
                manager.onTaskStateChanged(this);
            }
        }
    }

    public void cancle() {
        if (taskStatus != STATUS_CANCELLED) {
            setStatus(STATUS_CANCELLED);
            if (manager != null) {
                manager.removeTask(this);
            }
        }
    }

    void setStatus(int status) {
        taskStatus = status;
        IUploadTaskCallback callback = uploadTaskCallback;
        if (callback != null) {
            callback.onUploadStateChange(this, status);
        }
    }
}
