/* Stand-in for MSDK's app-store update observer (the game's SDK, not in this tree). */
package com.tencent.msdk.myapp.autoupdate;

public abstract class WGSaveUpdateObserver {
    public abstract void OnCheckNeedUpdateInfo(long apkSize, String newFeatureDesc, long checkCode, int updateType, String downloadUrl, int updateMethod);

    public abstract void OnDownloadAppProgressChanged(long recivedDataLen, long totleDataLen);

    public abstract void OnDownloadAppStateChanged(int nState, int errCode, String errMsg);

    public abstract void OnDownloadYYBProgressChanged(String packageName, long recivedDataLen, long totleDataLen);

    public abstract void OnDownloadYYBStateChanged(String packageName, int nState, int errCode, String errMsg);
}
