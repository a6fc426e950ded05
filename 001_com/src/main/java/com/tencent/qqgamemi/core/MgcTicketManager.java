/*
 * Event source named "mgcTickets" that turns login data into numbered events: 0 for updated
 * tickets, 1 for a login and 2 for a logout. Events 0 and 1 carry openId, ticket and locationId,
 * in that order. One shared instance is created lazily.
 */
package com.tencent.qqgamemi.core;

import com.tencent.component.event.EventSource;
import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.core.MsdkWrapper.LoginInfo;

public class MgcTicketManager extends EventSource {
	
	private static volatile MgcTicketManager instance;

	private String tag = "MGCTicketsManager";
	
	private boolean notifyMgc = true;

	public MgcTicketManager() {
		super("mgcTickets");
	}

	public static MgcTicketManager getInstance() {
		// Double-checked locking. The volatile field makes sure other threads see a fully built
		// instance.
		if (instance == null) {
			synchronized (MgcTicketManager.class) {
				if (instance == null) {
					instance = new MgcTicketManager();
				}
			}
		}

		return instance;
	}

	
	public void onTicketsUpdated(Object ticket) {

		if (ticket != null && notifyMgc) {
			// A non-null object that is not a LoginInfo is ignored, with no event and no log line.
			if(ticket instanceof  LoginInfo){
				LoginInfo loginInfo = (LoginInfo)ticket;
				if(loginInfo!=null) {
					notifyEvent(0, loginInfo.openId, loginInfo.ticket, loginInfo.locationId);
					// toLogString masks the ticket, so its value does not reach the log here.
					Logger.info(tag, "onMSDKTicketsUpdates :OPENID:" + loginInfo.toLogString());
				}
			}
		}
		else{
			Logger.info(tag, "onMSDKTicketsUpdates :ticket=" + ticket + ",notifyMGC=" + notifyMgc);
		}
	}

	
	public void onLogin(Object openData) {

		if (openData != null && notifyMgc) {
			if(openData instanceof  LoginInfo){
				LoginInfo loginInfo = (LoginInfo)openData;
				if(loginInfo!=null) {
					Logger.info(tag, "onMSDKLogin :OPENID:" + loginInfo.toLogString());
					notifyEvent(1, loginInfo.openId, loginInfo.ticket, loginInfo.locationId);
				}
			}
		}
		else {
			Logger.info(tag, "onMSDKLogin :ticket=" + openData + ",notifyMGC=" + notifyMgc);
		}
	}

	
	public void onLogout() {

		notifyEvent(2);
		Logger.info(tag, "onMSDKLogout");
	}
}
