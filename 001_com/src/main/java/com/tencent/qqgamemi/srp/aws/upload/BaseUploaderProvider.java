/*
 * Base of the upload providers: holds the shared TransferUtilityWrap and a map from file path to
 * transfer ID loaded from RecordSettings. refreshTransferUtility asks ApplyUploader for
 * credentials. On success it starts the progress clock, saves the path map, rebuilds the transfer
 * utility with the new token and identity, and only then hands the utility to the callback.
 * Subclasses supply the listener notifications that these steps call.
 */
package com.tencent.qqgamemi.srp.aws.upload;

import android.content.Context;

import com.tencent.qqgamemi.srp.cache.RecordSettings;

import java.util.Map;

/**
 * AWS 上传管理基础类
 */

public abstract class BaseUploaderProvider implements UploaderProvider {
    private String TAG = "BaseUploaderProvider";

    protected TransferUtilityWrap transferUtilityWrap = new TransferUtilityWrap();
    /**
     * Loaded once when the provider is built, and written back to RecordSettings on each
     * successful credential refresh.
     */
    private volatile Map<String, Integer> pathToIDMaps = RecordSettings.getInstance().loadVideoUploadMap();

    BaseUploaderProvider(){
    }

    public synchronized Map<String, Integer> getTransferObserverIDMap(){
        return pathToIDMaps;
    }

    /**
     * Returns -1 when no transfer ID is recorded for the path.
     */
    int getTransferObserverIDByPath(String path){
        if (pathToIDMaps.containsKey(path)){
            return pathToIDMaps.get(path);
        }
        return -1;
    }


    interface TransferUtilityCallback{
        void onTransfer(TransferUtilityWrap transferUtilityWrap, VideoUploaderTask videoUploaderTask);
    }

    /**
     * 更新TransferUtility
     */
    void refreshTransferUtility(final Context context, final VideoUploaderTask videoUploaderTask, final TransferUtilityCallback callback){
        // A null context or task is passed to the callback with a null wrapper, and no credentials
        // are requested.
        if ((context == null || videoUploaderTask == null) && callback != null){
            callback.onTransfer(null, videoUploaderTask);
            return;
        }
        ApplyUploader authorHelper =  new ApplyUploader();
        authorHelper.requestAuthorData(videoUploaderTask, new ApplyUploader.AuthenticationCallback() {
            @Override
            public void success(VideoUploaderTask videoUploaderTask) {
                // The map is saved and the utility refreshed before the callback runs, so the
                // callback's transfer uses the new token and identity.
                startOnProgressMultiChangedNotify();
                RecordSettings.getInstance().saveVideoUploadMap(pathToIDMaps);
                transferUtilityWrap.refreshTransferUtility(context, videoUploaderTask.awsAuthorToken, videoUploaderTask.awsIdentityID);
                callback.onTransfer(transferUtilityWrap, videoUploaderTask);
            }

            @Override
            public void fail(VideoUploaderTask videoUploaderTask) {
                // A refused or failed authorization goes to the error listeners; the transfer
                // callback is not called.
                notifyOnErrorListeners(videoUploaderTask);
            }
        });
    }

    abstract void notifyOnErrorListeners(VideoUploaderTask videoUploaderTask);
    abstract void notifyOnStateChangedListeners(VideoUploaderTask videoUploaderTask, UploadState state);
    abstract void notifyOnProgressChangedListeners(VideoUploaderTask videoUploaderTask, long current, long total, int percentage);
    abstract void startOnProgressMultiChangedNotify();
    abstract boolean notifyOnProgressMultiChangedListeners();
}
