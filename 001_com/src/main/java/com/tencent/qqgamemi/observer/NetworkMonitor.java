/*
 * Listens for connectivity broadcasts and pauses every video upload when a transfer is running and
 * the network drops or turns out to be mobile. On mobile it also shows a toast. register attaches
 * a fresh inner receiver to the context given at construction, and unregister detaches it. The
 * receiver checks connectivity through that outer context rather than the one the broadcast passes
 * in.
 */
package com.tencent.qqgamemi.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.component.utils.NetworkUtil;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.upload.VideoUploadManager;

public class NetworkMonitor 
{
    private ConnectivityReceiver receiver;
    private Context context;
    private String TAG = "NetworkStateObserver";
    
    public NetworkMonitor(Context context)
    {
        this.context = context;
        // A receiver exists from construction, so unregister always has an object to pass even
        // before register runs.
        receiver = new ConnectivityReceiver();
    }
    
    public void register()
    {
        if (context != null)
        {
            IntentFilter intentfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Each `register` call detaches the previous receiver before building a fresh one.
            unregister();
            receiver = new ConnectivityReceiver();
            context.registerReceiver(receiver, intentfilter);
        }
    }
    
    public void unregister()
    {
        try
        {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // That exception is printed and swallowed here, so repeated calls do not throw.
            if (context != null) context.unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private class ConnectivityReceiver extends BroadcastReceiver
    {   
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ((intent.getAction()).equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                Logger.d(TAG, "网络状态已经改变");
                // Nothing is done unless upload manager instance 0L reports a loading task.
                // Connectivity is only queried after that check.
                if (VideoUploadManager.getInstance(0L).hasLoadingTask())
                {
                    Logger.i(TAG, "hasLoadingTask======");
                    if (NetworkUtil.isNetworkAvailable(NetworkMonitor.this.context))
                    {
                        boolean isMobileConn =  NetworkUtil.isMobileNetwork(NetworkMonitor.this.context);
                        Logger.i(TAG, "isMobileConn:" + isMobileConn);
                        // Non-mobile networks such as Wi-Fi leave uploads running. Only a mobile
                        // connection pauses them and shows the toast, with duration argument 1.
                        if (isMobileConn)
                        {
                            VideoUploadManager.getInstance(0L).pauseAllTask();  
                            SrpUIManager.getInstance().showToastResourceWithDuration(R.string.toast_notwifi_access, 1);
                        }
                    }
                    else
                    {
                        Logger.i(TAG, "hasLoadingTask but not network");
                        // With no usable network, uploads are paused without a toast.
                        VideoUploadManager.getInstance(0L).pauseAllTask();  
                    }
                }
            }
        }
    }
}
