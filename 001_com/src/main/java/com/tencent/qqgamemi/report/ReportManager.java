/*
 * Posts usage reports through ReportProxyEx. Every public entry point ends in the four-argument
 * reportData(vid, action, sub_action, params), which adds CPU and GPU info, the time in seconds
 * and the default application name, then posts a ReportData whose callback ignores the result. The
 * varargs overloads turn non-null arguments into strings; the two-argument overload logs in first
 * when needed. sendAndCleanCacheReport reads stored reports on a pool thread, clears the store and
 * posts them again one at a time.
 */
package com.tencent.qqgamemi.report;

import android.content.Context;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.protocol.pbproxy.BaseProxy;
import com.tencent.qqgamemi.srp.protocol.pbproxy.ReportProxyEx;
import com.tencent.qqgamemi.srp.util.DeviceDetectUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportManager {
    private static final String TAG = "ReportManager";

    private static final int MAX_EXPAND_NUM = 7;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ReportManager instance = new ReportManager();

    public static ReportManager getInstance() {
        return instance;
    }

    /**
     * All three methods are empty, so responses, errors and cancellations of a posted report are
     * ignored.
     */
    public static class ReportCallBack implements BaseProxy.Callback<ReportData>{

        @Override
        public void onResponse(ReportData param) {

        }

        @Override
        public void onError(Integer result, String error_msg) {

        }

        @Override
        public void onCancel() {

        }
    }


    public void sendAndCleanCacheReport(final Context context) {
        if (context == null) {
            return;
        }
        ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                // Runs on a ThreadPool worker, keeping the database read and the sleeps off the
                // calling thread.
                List<ReportData> caches = DataModel.getInstance(context).getReportData();
                if (caches != null) {
                    // The store is cleared before the loop, so this run resends exactly the rows
                    // it has just read.
                    DataModel.getInstance(context).cleanReportData();
                    for (ReportData reportData : caches) {
                        try {
                            // Spaces posts 500 ms apart; ten cached rows take about five seconds.
                            // If the sleep is interrupted, that row's post is skipped and the loop
                            // moves on.
                            Thread.sleep(500);
                            ReportManager.getInstance().reportData(reportData.videoId, reportData.action, reportData.sub_action,
                                    reportData.params);
                        } catch (InterruptedException e) {
                            LogUtil.i(TAG, "sendAddCleanCacheReport fail : " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        });
    }

    public void reportData(final String action, final String sub_ation) {
        if (QMiLoginManager.getInstance().isLogined()) {
            // Resolves to the varargs overload, because "" is not a List, so the report carries
            // params [""].
            reportData(action, sub_ation, "");
        } else {
            // Not logged in: the report is sent only after a successful login; on cancel or close
            // it is logged and dropped.
            QMiLoginManager.getInstance().login(QMiCommon.getPluginContext(), new LoginCallBack() {
                @Override
                public void onLoginSuccess() {
                    reportData(action, sub_ation, "");
                }

                @Override
                public void onLoginCancel() {
                    LogUtil.e(TAG, "reportData fail : onLoginCancel!");
                }

                @Override
                public void onLoginClose() {
                    LogUtil.e(TAG, "reportData fail : onLoginClose!");
                }
            });
        }
    }

    public void reportData(String action, String sub_action, Object... param) {
        List<String> values = new ArrayList<String>();
        if (param != null) {
            for (Object tmp : param) {
                if (tmp != null) {
                    values.add(tmp.toString());
                }
            }
        }
        // values is a List<String>, so Java picks the List overload over this varargs one, which
        // sends the report with no video id instead of calling this method again.
        reportData(action, sub_action, values);
    }

    /**
     * The same reports under the names their callers use.
     */
    public void report(String action, String sub_action, Object... param) {
        reportData(action, sub_action, param);
    }

    public void reportWithParams(String action, String sub_action, Object... param) {
        reportData(action, sub_action, param);
    }

    public void reportValue(String action, String sub_action, Object... param) {
        reportData(action, sub_action, param);
    }

    public void reportEvent(String action, String sub_action) {
        // An empty array gives an empty params list, unlike the two-argument reportData, which
        // sends [""].
        reportData(action, sub_action, new Object[0]);
    }

    public void reportWithAction(String action, String sub_action) {
        reportData(action, sub_action, new Object[0]);
    }

    public void reportWithId(String vid, String action, String sub_action, Object... param) {
        reportDataWithVid(vid, action, sub_action, param);
    }

    public void reportWithSubAction(String vid, String action, String sub_action, Object... param) {
        reportDataWithVid(vid, action, sub_action, param);
    }

    public void reportVideo(String vid, String action, String sub_action, Object... param) {
        reportDataWithVid(vid, action, sub_action, param);
    }

    /**
     * Same conversion as the varargs reportData, but it keeps the video id: for arguments (5,
     * null, "x") params becomes ["5", "x"].
     */
    public void reportDataWithVid(String vid, String action, String sub_action, Object... param) {
        List<String> values = new ArrayList<String>();
        if (param != null) {
            for (Object tmp : param) {
                if (tmp != null) {
                    values.add(tmp.toString());
                }
            }
        }
        reportData(vid, action, sub_action, values);
    }

    public void reportData(final String action, final String sub_action, final List<String> params) {
        reportData(null, action, sub_action, params);
    }


    /**
     * Creates a new proxy and callback for each report, with no login check on this path.
     */
    public void reportData(final String vid, final String action, final String sub_action, final List<String> params) {

        ReportProxyEx mReportProxyEx = new ReportProxyEx();
        String cpu = DeviceDetectUtil.getCpuInfo();
        String gpu = DeviceDetectUtil.getGpuInfo();
        // Integer division drops the milliseconds: 12,345 ms becomes 12.
        Long client_time = System.currentTimeMillis()/1000;
        String game_name =  QMiCommon.getDefaultApplicationName();
        // Null CPU, GPU and vid become "", so these fields are never null in the report;
        // game_name, action, sub_action and params pass through unchanged.
        if (cpu == null){
            cpu = "";
        }
        if (gpu == null){
            gpu = "";
        }
        String videoId = "";
        if (vid != null){
            videoId = vid;
        }
        mReportProxyEx.postReqNoBusy(new ReportCallBack(), new ReportData(videoId,gpu, cpu, client_time, game_name, action, sub_action, params));
    }
}
