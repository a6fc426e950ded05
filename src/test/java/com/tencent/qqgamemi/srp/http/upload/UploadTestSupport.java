/*
 * Prepares the plug-in for upload tests. It loads the plug-in into the test application and points
 * the auth hosts setting at the given protocol server's local port. Then it initialises the
 * component, config and bootstrap layers, hands a sign-in ticket to the tickets manager, and waits
 * until the connection manager reports an open connection. The host setting is written before any
 * of the initialisation calls.
 */
package com.tencent.qqgamemi.srp.http.upload;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.component.ComponentContext;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.plugin.PluginManager;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.login.MGCTicketsManager;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.pbware.connection.ConfigHolder;
import com.tencent.qqgamemi.pbware.core.Bootstrap;
import com.tencent.qqgamemi.pbware.core.MGCContext;
import com.tencent.qqgamemi.pbware.core.ServiceHelper;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qt.server.ProtocolServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Loads the plug-in through the host stand-in and signs it in (MSDK WeChat ticket) against the
 * protocol server stand-in, as the upload jobs need the plug-in and an open QT connection.
 */
public class UploadTestSupport {
    public static void login(ProtocolServer server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PluginManager.getInstance(context).loadPlugin(new PluginInfo("srp", 1, "1.0", SCRPlugin.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        // commit writes synchronously, so the host and port are in the preferences before the init
        // calls below run.
        context.getSharedPreferences(ServiceHelper.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(ConfigHolder.KEY_AUTH_HOSTS, "127.0.0.1:" + server.getPort()).commit();
        ComponentContext.init(context);
        QMiConfig.init(context);
        Bootstrap.start(context);
        QMiLoginManager.MsdkLoginBean bean = new QMiLoginManager.MsdkLoginBean();
        bean.msdkLoginType = QMiLoginManager.MsdkLoginBean.TYPE_WX;
        bean.msdkAppID = "wx0001";
        bean.msdkOpenID = "oWX001";
        bean.msdkAcessToken = "wx-token";
        // The ticket update is expected to lead to sign-in and an open connection. The loop pumps
        // the main looper every 5 ms and gives up after 5 seconds of wall-clock time.
        MGCTicketsManager.getInstance().onMSDKTicketsUpdates(bean);
        long end = System.currentTimeMillis() + 5000;
        while (!MGCContext.getConnectionManager().isConnectionOpened()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("QT connection not opened");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
