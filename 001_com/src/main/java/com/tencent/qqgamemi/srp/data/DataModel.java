/*
 * Acts as a single entry point to four database-backed providers: MD5 marks for videos, per-file
 * description, extra info and thumbnail, queued report data, and upload video info. Every method
 * hands its work to exactly one provider. Videos are keyed by a digest that IOUtils computes from
 * the path, and each digest method does nothing when that digest is null. The singleton is created
 * lazily and keeps the context from the first call.
 */
package com.tencent.qqgamemi.srp.data;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.mgc.log.ALog;
import com.tencent.qqgamemi.report.ReportData;
import com.tencent.qqgamemi.srp.model.VideoInfo;
import com.tencent.qqgamemi.srp.util.IOUtils;

import java.util.List;

public class DataModel {
    static final String LOG_TAG = "DataModel";
    private static final ALog.ALogger logger = new ALog.ALogger(LOG_TAG, LOG_TAG);
    private static DataModel instance = null;
    private Context mContext;
    private VideoEncryptionProvider mVideoEncryptionProvider;
    private VideoDescribeProvider mVideoDescribeProvider;
    private ReportDataProvider mReportDataProvider;
    private VideoInfoProvider mVideoInfoProvider;

    private DataModel(Context context) {
        mContext = context;
        mVideoEncryptionProvider = new VideoEncryptionProvider(mContext);
        mVideoDescribeProvider = new VideoDescribeProvider(mContext);
        mReportDataProvider = new ReportDataProvider(mContext);
        mVideoInfoProvider = new VideoInfoProvider(mContext);
    }

    /**
     * Not synchronized, and once the instance exists any later context argument is ignored.
     */
    public static DataModel getInstance(Context context) {
        if (instance == null)
            instance = new DataModel(context);
        return instance;
    }

    /**
     * Uses the plugin context, so an earlier call with a different context decides which context
     * the providers hold.
     */
    public static DataModel getInstance() {
        return getInstance(QMiCommon.getPluginContext());
    }

    /**
     * Stores the file's digest so that a later checkVideo on the same content returns true.
     */
    public void markVideo(String videoPath) {
        String MD5 = IOUtils.getVideoChanceToMD5(videoPath);
        if (MD5 != null)
            mVideoEncryptionProvider.update(MD5);
    }

    /**
     * Returns false both when the digest cannot be computed and when it was never marked.
     */
    public boolean checkVideo(String videoPath) {
        boolean ret = false;

        String MD5 = IOUtils.getVideoChanceToMD5(videoPath);
        if (MD5 != null)
            ret = mVideoEncryptionProvider.checkVideoByMD5(MD5);
        return ret;
    }

    /**
     * Removes the mark that markVideo stored for the same digest.
     */
    public void deleteVideo(String videoPath) {
        String MD5 = IOUtils.getVideoChanceToMD5(videoPath);
        if (MD5 != null)
            mVideoEncryptionProvider.deleteMD5(MD5);
    }

    /**
     * An empty file name is ignored; the provider replaces null text with a single space before
     * saving.
     */
    public void saveVideoDescribe(String fileName,
                                  String videoDescribe, String videoExtraInfo) {
        if (!TextUtils.isEmpty(fileName))
            mVideoDescribeProvider.updateAndSave(fileName, videoDescribe, videoExtraInfo);
    }

    public void saveVideoThumnail(String fileName, String thumnailUrl) {
        if (!TextUtils.isEmpty(fileName))
            mVideoDescribeProvider.updateAndSaveThumUrl(fileName, thumnailUrl);
    }

    /**
     * The three lookups return null when the file has no stored row.
     */
    public String findVideoThumbnailByFileName(String fileName) {
        String ret = mVideoDescribeProvider.findVideoThumbnailByFileName(fileName);
        return ret;
    }

    public String findDescribeByFileName(String fileName) {
        String videoDescribe = mVideoDescribeProvider.
                findVideoDescribeInfoByFileName(fileName);
        return videoDescribe;
    }

    public String findExtraInfoByFileName(String fileName) {
        String extraInfo = mVideoDescribeProvider.
                findVideoExtraInfoByFileName(fileName);
        return extraInfo;
    }

    public void deleteVideoDescribeByFileName(String fileName) {
        mVideoDescribeProvider.deleteDescribeByFileName(fileName);
    }

    /**
     * reportData must not be null; the provider drops entries whose action and sub_action are both
     * empty.
     */
    public void saveReportData(ReportData reportData) {
        mReportDataProvider.insertReportData(reportData.videoId,
                reportData.action, reportData.sub_action, reportData.params);
    }

    /**
     * May return null when the provider has no entity manager, which is distinct from an empty
     * list.
     */
    public List<ReportData> getReportData() {
        return mReportDataProvider.findReportDatas();
    }

    public void cleanReportData() {
        mReportDataProvider.deleteReportDatas();
    }

    /**
     * A null record is ignored; otherwise it is inserted or updated as a whole.
     */
    public void saveUploadVideoInfo(VideoInfo videoInfo) {
        if (videoInfo != null)
            mVideoInfoProvider.updateAndSave(videoInfo);
    }

    public VideoInfo getUploadVideoInfoByVid(String vid) {
        return mVideoInfoProvider.getVideoInfoByVid(vid);
    }

    public void deleteUploadVideoInfoByVid(String vid) {
        mVideoInfoProvider.deleteVideoInfoByVid(vid);
    }

    public VideoInfo getUploadVideoInfoByFilePath(String filePath) {
        return mVideoInfoProvider.getVideoInfoByFilePath(filePath);
    }

    public void deleteUploadVideoInfoByFilePath(String filePath) {
        mVideoInfoProvider.deleteVideoInfoByFilePath(filePath);
    }

    /**
     * Removes every stored upload record, not only those of one file.
     */
    public void cleanUploadVideoInfo() {
        mVideoInfoProvider.deleteAll();
    }
}
