/*
 * Tests the connection chain against a local ProtocolServer that records every request it receives
 * as a "cmd/sub" string in server.received. The auth host is written to shared preferences before
 * Bootstrap starts, and an MSDK ticket update then drives auth, login and the repeated 1100/3
 * request. The server's interval is set to 5000 ms, and virtual time on the main looper is
 * advanced to show that the second 1100/3 request waits for it.
 */
package com.tencent.qqgamemi.pbware.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.component.ComponentContext;
import com.tencent.qqgamemi.login.MGCTicketsManager;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.pbware.core.Bootstrap;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.pbware.core.ServiceHelper;
import com.tencent.qt.server.ProtocolServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The connection job against the protocol server stand-in on 127.0.0.1: MSDK tickets -> auth on
 * link 1 -> QT login (verify) on the hosts the auth reply gives -> hellos on the server's interval.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private ProtocolServer server;

    /**
     * The server is started inside the test, so it is stopped only if that happened.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Checks the condition, draining the main looper and sleeping 5 ms between checks, and throws
     * after 5 s of wall time. The real sleeps give the network threads time to run.
     */
    static void await(Callable<Boolean> condition) throws Exception {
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
     * Counts only exact matches of the request string.
     */
    private int count(String request) {
        return Collections.frequency(server.received, request);
    }

    @Test
    public void ticketsAuthorizeLoginAndHello() throws Exception {
        server = new ProtocolServer().start();
        // Set before anything connects, so the interval in the server's reply is 5000 ms.
        server.setHelloInterval(5000);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the host is stored before Bootstrap reads the
        // preferences.
        context.getSharedPreferences(ServiceHelper.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ConfigHolder.KEY_AUTH_HOSTS, "127.0.0.1:" + server.getPort()).commit();
        ComponentContext.init(context);
        // Runs after the preferences and ComponentContext are ready, since it starts the services
        // that use them.
        Bootstrap.start(context);

        QMiLoginManager.MsdkLoginBean bean = new QMiLoginManager.MsdkLoginBean();
        bean.msdkLoginType = QMiLoginManager.MsdkLoginBean.TYPE_QQ;
        bean.msdkAppID = "1104466820";
        bean.msdkOpenID = "ABCDEF0123";
        bean.msdkAcessToken = "token-1";
        // This ticket update starts the chain.
        MGCTicketsManager.getInstance().onMSDKTicketsUpdates(bean);

        final ConnectionManager manager = MGCContext.getConnectionManager();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("1100/3") == 1;
            }
        });
        assertTrue(manager.isConnectionOpened());
        assertEquals(SSOAuthType.QQ, manager.getAuthType());
        assertEquals("ABCDEF0123", manager.getSSOIdentity());
        // The openid comes back from the server as "qt-" followed by the identity sent.
        assertEquals("qt-ABCDEF0123", manager.getOpenid());
        assertNotNull(manager.getUUid());
        // At least one, which leaves room for repeated sends.
        assertTrue(count("791/2") >= 1);
        // The 1100/1 request is sent exactly once.
        assertEquals(1, count("1100/1"));

        // the next hello waits for the interval the server gave
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, count("1100/3"));
        // Now at 5100 ms; the second request goes out, and await waits in real time for it to
        // reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("1100/3") == 2;
            }
        });
    }
}
