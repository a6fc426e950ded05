/*
 * Static entry point for the networking component. It hands out three shared downloaders (common,
 * image, script), each created lazily on first request, and it can also build unshared ones. It
 * also sets up APN tracking from the application context and reads APN state through APNUtils.
 * Network-status listeners are kept in a synchronized list of weak references.
 */
package com.tencent.component.net;

import android.content.Context;

import com.tencent.component.annotation.PluginApi;
import com.tencent.component.net.http.APNUtils;
import com.tencent.component.net.http.download.Downloader;
import com.tencent.component.net.http.download.ImageDownloader;
import com.tencent.component.net.http.download.ScriptDownloader;
import com.tencent.component.utils.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkManager
{

    /**
     * The downloader fields are volatile so the unlocked null checks in the getters see a fully
     * constructed instance.
     */
    private static volatile Downloader sCommonDownloader;

    private static volatile Downloader sImageDownloader;

    private static volatile Downloader sScriptDownloader;

    private static Object LOCK_NETLSTENER = new Object();
    
    public static Downloader newDownloader(Context ctx)
    {
        return new Downloader(ctx);
    }

    /**
     * Double-checked locking on the class: only the first caller's context is used, and later
     * contexts are ignored.
     */
    public static Downloader getCommonDownloader(Context context)
    {
        if (sCommonDownloader == null)
        {
            synchronized (NetworkManager.class)
            {
                if (sCommonDownloader == null)
                {
                    sCommonDownloader = new Downloader(context);
                }
            }
        }
        return sCommonDownloader;
    }

    public static void init(Context application)
    {
        APNUtils.init(application.getApplicationContext());
    }

    public static Downloader getImageDownloader(Context context)
    {
        if (sImageDownloader == null)
        {
            synchronized (NetworkManager.class)
            {
                if (sImageDownloader == null)
                {
                    sImageDownloader = new ImageDownloader(context);
                }
            }
        }
        return sImageDownloader;
    }

    /**
     * Only the first call's context and options build the shared script downloader; options passed
     * later have no effect.
     */
    public static Downloader getScriptDownloader(Context context, HttpUtil.ClientOptions options)
    {
        if (sScriptDownloader == null)
        {
            synchronized (NetworkManager.class)
            {
                if (sScriptDownloader == null)
                {
                    sScriptDownloader = new ScriptDownloader(context, options);
                }
            }
        }
        return sScriptDownloader;
    }

    private NetworkManager()
    {
    }

    @PluginApi(since = 300)
    public interface NetStatusListener
    {
        @PluginApi(since = 300)
        public void onNetworkChanged(String oldApn, String currentApn);
    }

    /**
     * Listeners are held weakly, so a listener with no other strong reference can be collected,
     * and its cleared reference stays in the list until removed.
     */
    private static List< WeakReference<NetStatusListener> > mNetworkListener = Collections.synchronizedList(
            new ArrayList< WeakReference<NetStatusListener> >());
    
    @PluginApi(since = 300)
    public static void registNetStatusListener(NetStatusListener statusListener){
        WeakReference<NetStatusListener> ref = new WeakReference<NetStatusListener>(statusListener);
        if (ref != null)
        {
            synchronized(LOCK_NETLSTENER){
                mNetworkListener.add(ref);
            }
        }
    }
    
    @PluginApi(since = 300)
    public static void unregistNetStatusListener(NetStatusListener statusListener){
        synchronized(LOCK_NETLSTENER){
            // Removal compares by identity, and the loop breaks right after remove so it never
            // continues iterating a list it has just modified.
            for (WeakReference<NetStatusListener> ref : mNetworkListener)
            {
                NetStatusListener listener = ref.get();
                if (listener == statusListener)
                {
                    mNetworkListener.remove(ref);
                    break;
                }
            }
        }
    }
    
    @PluginApi(since = 300)
    public static String getApnValue()
    {
        return APNUtils.getApnValue();
    }

    @PluginApi(since = 300)
    public static boolean isWap()
    {
        return APNUtils.isWap();
    }

}
