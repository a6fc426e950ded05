/*
 * Broadcasts login ticket changes as events under the source name mgcTickets, from one shared
 * instance. onMSDKTicketsUpdates turns a filled-in login bean into a tickets-updated event, and
 * onMSDKLogout sends a logout event with no arguments. The what codes in MgcTickets tell observers
 * which of these arrived.
 */
package com.tencent.qqgamemi.login;

import android.text.TextUtils;

import com.tencent.component.event.Observable;
import com.tencent.component.utils.log.LogUtil;

public class MGCTicketsManager extends Observable {
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile MGCTicketsManager sMGCTicketsManager = null;
	
    private String TAG = "MGCTicketsManager";
    private boolean notifyMGC=true;
	public static final class MgcTickets{
		// 事件源名称常量
		public static final String EVENT_SOURCE_NAME = "mgcTickets";
		/**
		 * What codes carried by the events; observers switch on these values.
		 */
		public static final int WHAT_MSDK_TICKETS_UPDATED = 0;
		public static final int WHAT_QQ_TICKETS_UPDATED = 1;
		public static final int WHAT_WX_TICKETS_UPDATED = 2;
		//登出
		public static final int WHAT_MSDK_LOGOUT = 3;
		public static final int WHAT_THD_TICKET_FAIL = 4;
	}
	
	public MGCTicketsManager(){
		super(MgcTickets.EVENT_SOURCE_NAME);
	}
	
	public static MGCTicketsManager getInstance() {
		if (sMGCTicketsManager == null) {
			synchronized(MGCTicketsManager.class) {
				if (sMGCTicketsManager == null) {
					sMGCTicketsManager = new MGCTicketsManager();
				}
			}
		}
		return sMGCTicketsManager;
	}
	
	
	/**
	 * Only a QMiLoginManager.MsdkLoginBean with a non-empty openID and token is forwarded, and its
	 * fields go out in the order openID, token, appID, login type. appID is not checked here, and
	 * an object of any other type is dropped without a log line.
	 */
	public void onMSDKTicketsUpdates(Object ticket){
        if(ticket!=null&&notifyMGC){
            if(ticket instanceof QMiLoginManager.MsdkLoginBean){
                QMiLoginManager.MsdkLoginBean msdk=(QMiLoginManager.MsdkLoginBean)ticket;

                if(msdk!=null) {
                    if (!TextUtils.isEmpty(msdk.msdkOpenID) && !TextUtils.isEmpty(msdk.msdkAcessToken)){
                        notifyNormal(MgcTickets.WHAT_MSDK_TICKETS_UPDATED, msdk.msdkOpenID, msdk.msdkAcessToken,msdk.msdkAppID,msdk.msdkLoginType);
                        LogUtil.d(TAG, "onMSDKTicketsUpdates :OPENID:" + msdk.msdkOpenID);
                    }else{
                        LogUtil.d(TAG, "onMSDKTicketsUpdates :ticket null!");
                    }
                }
            }

        }else{
            LogUtil.d(TAG, "onMSDKTicketsUpdates :ticket="+ticket+",notifyMGC="+notifyMGC);
        }
	}
	
	public void onMSDKLogout(){
		notifyNormal(MgcTickets.WHAT_MSDK_LOGOUT);
		LogUtil.d(TAG, "onMSDKLogout");
	}
	
	    
	
}
