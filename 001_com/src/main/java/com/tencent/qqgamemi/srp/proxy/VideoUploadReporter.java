/*
 * After a video upload task finishes, reportUpload checks the login state, builds a server
 * VideoInfo from the task and sends it through a VideoTimelineProxy with a TimelineParam. The
 * outcome of that report decides the task's final state. UploadReportCallback either marks the
 * task as uploaded or aborts it and records a failure stat with code 203. ReporterFactory groups
 * how the proxy, request and callback are created, and DefaultReporterFactory is the one used
 * here.
 */
package com.tencent.qqgamemi.srp.proxy;

import com.qt.qq.herotimesvr.VideoInfo;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.report.UploadStatReporter;
import com.tencent.qqgamemi.srp.invite.LoginManager;
import com.tencent.qqgamemi.srp.invite.LoginInfo;
import com.tencent.qqgamemi.srp.proxy.BaseVideoProxy.VideoParam;
import com.tencent.qqgamemi.srp.proxy.VideoTimelineProxy.TimelineParam;
import com.tencent.qqgamemi.upload.ContentUploader.ContentUploadListener;
import com.tencent.qqgamemi.upload.VideoUploadTask;

public class VideoUploadReporter {

    /**
     * Returns without a callback when the task is null, the login info is missing or invalid, or
     * no VideoInfo can be built. The listener and task are not told in these cases.
     */
    public void reportUpload(ContentUploadListener listener, VideoUploadTask task) {
        if (task == null) {
            return;
        }
        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if (loginInfo == null || !loginInfo.isValid()) {
            // Not a valid login user, not report.
            Logger.i("ReportUploadVideoProxyWrapper",
                    "get login info failed, not login ?");
            return;
        }

        VideoInfo videoInfo = VideoInfoHelper.buildVideoInfo(task);
        if (videoInfo == null) {
            Logger.i("ReportUploadVideoProxyWrapper",
                    String.format("create video info failed."));
            return;
        }

        ReporterFactory factory = new DefaultReporterFactory();
        BaseVideoProxy proxy = factory.newShareReporter();
        VideoParam param = factory.newRequest(videoInfo);
        // The callback receives the same listener and task, so the report's response rather than
        // the transfer itself ends the upload.
        proxy.send(factory.newCallback(listener, task), param);
    }

    private interface ReporterFactory {
        BaseVideoProxy newShareReporter();

        VideoParam newRequest(VideoInfo videoInfo);

        VideoUploadReporter.UploadReportCallback newCallback(ContentUploadListener listener, VideoUploadTask task);
    }

    private static class DefaultReporterFactory implements ReporterFactory {
        @Override
        public BaseVideoProxy newShareReporter() {
            return new VideoTimelineProxy();
        }

        @Override
        public VideoParam newRequest(VideoInfo videoInfo) {
            return new TimelineParam(videoInfo);
        }

        @Override
        public VideoUploadReporter.UploadReportCallback newCallback(ContentUploadListener listener, VideoUploadTask task) {
            return new UploadReportCallback(listener, task);
        }
    }

    static class UploadReportCallback<Request extends VideoParam>
            implements BaseProxy.Callback<Request> {
        private ContentUploadListener listener;
        private VideoUploadTask uploadTask;

        public UploadReportCallback(
                ContentUploadListener listener, VideoUploadTask uploadTadk) {
            this.listener = listener;
            this.uploadTask = uploadTadk;
        }

        @Override
        public void onSuccess(Request request) {
            Logger.i("ReportUploadVideoProxyWrapper",
                    String.format("upload success + report finish."));
            // The request must reach the server and carry a result equal to RESULT_SUCCESS. Any
            // other result goes to the failure branch.
            if (request.result.equals(RESULT_SUCCESS)) {
                if (uploadTask.uploadKey != null) {
                    // The suffix is the second underscore-separated part: key "abc_123_x" gives
                    // "123". A key without an underscore leaves uploadKeySuffix unchanged.
                    String[] splits = uploadTask.uploadKey.split("_");
                    if (splits.length > 1)
                        uploadTask.uploadKeySuffix = splits[1];
                }
                UploadStatReporter.reportUploadSuccess(uploadTask.uploadFilePath);
                uploadTask.onUploadSuccess(uploadTask);
                if (listener != null) {
                    // onFailure receives true only on this path; both failure paths pass false.
                    listener.onFailure(true);
                }
            } else {
                Logger.e("ReportUploadVideoProxyWrapper",
                        String.format("report_fail because the result is :%s", request.result));
                if (listener != null) {
                    listener.onFailure(false);
                }
                if (uploadTask == null) {
                    Logger.e("ReportUploadVideoProxyWrapper", "mUploadTadk is null");
                } else {
                    // The server's result code is passed to abort with an empty error message, and
                    // the same code goes to the stat report under the fixed code 203.
                    uploadTask.abort(request.result, "", "结束上传发生错误", false);

                    UploadStatReporter.reportUploadFail(uploadTask.uploadFilePath,
                            203, request.result);
                }
            }
        }

        @Override
        public void onError2(Integer errorCode, String errMsg) {
            if (listener != null) {
                listener.onFailure(false);
            }
            Logger.e("ReportUploadVideoProxyWrapper", "onError--report_fail");
            if (uploadTask == null) {
                Logger.e("ReportUploadVideoProxyWrapper", "mUploadTadk is null");
            } else {
                uploadTask.abort(errorCode, errMsg, "结束上传发生错误", false);
                UploadStatReporter.reportUploadFail(uploadTask.uploadFilePath,
                        203, errorCode);
            }
        }
    }

}
