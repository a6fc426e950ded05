/*
 * Drives the process-wide protocol stack end to end against a local ProtocolServer. The auth-host
 * preference points at the server's port, the components are booted, and a WeChat login bean is
 * fed in so that the connection manager opens a connection. The test waits for that connection
 * before it sends anything. Each business request then goes through the PBProxyManager singleton,
 * and the test waits either on the server's recorded state or on a Result collector. The steps
 * share that one connection and must run in this order: config, report, apply-upload, white-list
 * error and success, a timeout driven by the main looper's clock, and a dropped connection
 * followed by a reconnect.
 */
package com.tencent.qqgamemi.srp.protocol.pbproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.component.ComponentContext;
import com.tencent.qqgamemi.login.MGCTicketsManager;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.pbware.connection.ConfigHolder;
import com.tencent.qqgamemi.pbware.core.Bootstrap;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.pbware.core.ServiceHelper;
import com.tencent.qqgamemi.pbware.protomessager.ProtoError;
import com.tencent.qqgamemi.report.ReportManager;
import com.tencent.qqgamemi.srp.http.upload.ApplyUpload;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.server.ProtocolServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The business requests through PBProxyManager against the protocol server stand-in. The stack
 * (MGCContext, the engine, EventCenter) is process-wide, so the jobs share one authorized
 * connection, opened by the first request that needs it, and run in one sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class PBProxyManagerTest {
    private static ProtocolServer server;

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls the condition and idles the main looper on each turn, so callbacks posted there get to
     * run. It gives up with an AssertionError once 5000 ms of wall-clock time have passed. The 5
     * ms sleep leaves time for the server's threads.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Collects whichever callback fires into values, in arrival order; done() turns true as soon
     * as any entry is present, so each instance serves one request.
     */
    private static class Result implements BaseProxy.MessageListener, ApplyUpload.ApplyUploadCallback {
        final List<Object> values = new ArrayList<Object>();

        public void onSuccess(Object... results) {
            // Keeps only results[1] and results[2], so a white-list answer lands as values[0]=7
            // and values[1]=0x15; fewer than three results would throw
            // ArrayIndexOutOfBoundsException.
            values.add(results[1]);
            values.add(results[2]);
        }

        public void onError(BaseProxy.ProxyStatus status, String msg) {
            values.add(status);
        }

        public void onTimeOut(Request request) {
            values.add("timeout");
        }

        public void onApplyFinish(ApplyUpload.ApplyUploadResult result) {
            values.add(result);
        }

        Callable<Boolean> done() {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return !values.isEmpty();
                }
            };
        }
    }

    @Test
    public void requestsAnswersAndErrors() throws Exception {
        server = new ProtocolServer().start();
        // This host and port are what the apply-upload answer must carry back below.
        server.setUploadHost("127.0.0.1", 18080);
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the auth host is stored before Bootstrap.start reads
        // the preferences.
        context.getSharedPreferences(ServiceHelper.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ConfigHolder.KEY_AUTH_HOSTS, "127.0.0.1:" + server.getPort()).commit();
        ComponentContext.init(context);
        QMiConfig.init(context);
        QMiCommon.setPluginContext(context);
        Bootstrap.start(context);
        QMiLoginManager.MsdkLoginBean bean = new QMiLoginManager.MsdkLoginBean();
        bean.msdkLoginType = QMiLoginManager.MsdkLoginBean.TYPE_WX;
        bean.msdkAppID = "wx0001";
        bean.msdkOpenID = "oWX001";
        bean.msdkAcessToken = "wx-token";
        // The tickets update is what starts the connection; no request may be sent before the
        // await below sees it opened.
        MGCTicketsManager.getInstance().onMSDKTicketsUpdates(bean);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MGCContext.getConnectionManager().isConnectionOpened();
            }
        });
        PBProxyManager manager = PBProxyManager.getInstance();

        // common config: the server's value for the game package reaches QMiCommon.handlerConfig
        String pkg = context.getPackageName();
        // The config is keyed by the game package name. The await polls the static
        // QMiCommon.PIC_UPLOAD_URL until the handled config sets it.
        server.putConfig(QMiConfig.getInstance().getGamePkgName(), "{\"PIC_UPLOAD_URL\":\"http://127.0.0.1:18080/cgi-bin/pic_upload\"}");
        manager.getCommonConfigInfo();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "http://127.0.0.1:18080/cgi-bin/pic_upload".equals(QMiCommon.PIC_UPLOAD_URL);
            }
        });

        // a report reaches the server with the session's uuid
        ReportManager.getInstance().reportData("share", "wx", "v1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.reports.size() == 1;
            }
        });
        assertEquals("share", server.reports.get(0).action);
        // The report must carry the same uuid the connection manager holds for this session.
        assertEquals(MGCContext.getConnectionManager().getUUid(), server.reports.get(0).uuid);

        // apply-upload gives the upload host; a server error code reaches the callback as retCode
        Result apply = new Result();
        manager.applyUploadVideoRequest(apply, "/sdcard/v.mp4", "vid_1", 1024L, "sha", "md5");
        await(apply.done());
        ApplyUpload.ApplyUploadResult upload = (ApplyUpload.ApplyUploadResult) apply.values.get(0);
        assertEquals("127.0.0.1", upload.ip);
        assertEquals(18080, upload.port);
        assertFalse(upload.exists);
        Result bad = new Result();
        // This request differs from the first only in its vid and a size of 0; the server's error
        // comes back as retCode 1 through onApplyFinish, not through onError.
        manager.applyUploadVideoRequest(bad, "/sdcard/v.mp4", "vid_2", 0L, "sha", "md5");
        await(bad.done());
        assertEquals(1, ((ApplyUpload.ApplyUploadResult) bad.values.get(0)).retCode);

        // the feature answer reaches its caller; an unknown package is a server error
        Result unknown = new Result();
        // No feature is registered for the package yet, so the answer arrives through onError as
        // ProxyStatus.ERROR.
        manager.requestWhiteListInfo(3, unknown);
        await(unknown.done());
        assertEquals(BaseProxy.ProxyStatus.ERROR, unknown.values.get(0));
        // Registered under the context's package name; the two values come back unchanged through
        // onSuccess.
        server.putSdkFeature(pkg, 7, 0x15);
        Result feature = new Result();
        manager.requestWhiteListInfo(3, feature);
        await(feature.done());
        assertEquals(7, feature.values.get(0));
        assertEquals(0x15, feature.values.get(1));

        // no answer: the request times out on the engine's clock
        server.setReplying(false);
        Result late = new Result();
        manager.requestWhiteListInfo(3, late);
        // Waits until the newest entry the server recorded is "1124/2", so the clock advance below
        // starts only after the request is out.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.received.size() > 0 && server.received.get(server.received.size() - 1).equals("1124/2");
            }
        });
        // After 19 s of looper time there is no callback, and after 21 s in total there is a
        // timeout, so the engine's timeout lies between 19 and 21 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(late.values.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("timeout", late.values.get(0));
        server.setReplying(true);

        // connection lost: the open request fails at once, the next one reconnects and verifies again
        server.setReplying(false);
        Result lost = new Result();
        manager.requestWhiteListInfo(3, lost);
        // The 50 ms give the request time to reach the server before the clients are dropped; the
        // request then fails as "timeout" without waiting out the looper clock.
        Thread.sleep(50);
        server.dropClients();
        await(lost.done());
        assertEquals("timeout", lost.values.get(0));
        server.setReplying(true);
        // Counts the "1100/1" entries before the reconnect, so the assertion below can require
        // exactly one more.
        int logins = count("1100/1");
        Result again = new Result();
        manager.requestWhiteListInfo(3, again);
        await(again.done());
        assertEquals(7, again.values.get(0));
        assertEquals(logins + 1, count("1100/1"));
        // Even after both timed-out requests, the shared TIMEOUT constant holds no exception.
        assertNull(ProtoError.TIMEOUT.getException());
    }

    private static int count(String request) {
        int n = 0;
        // Locks the server's received list because server threads append to it while the test
        // reads it.
        synchronized (server.received) {
            for (String r : server.received) {
                if (r.equals(request)) n++;
            }
        }
        return n;
    }
}
