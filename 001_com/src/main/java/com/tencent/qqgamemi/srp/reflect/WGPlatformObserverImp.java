/*
 * Wraps another observer and passes SDK notifications on to it, keeping that observer in a static
 * field shared by every instance. Each notification is forwarded only when the field is non-null,
 * except login, which instead reinstalls the wrapped observer as the SDK's own through
 * ReflectShareUtil.setObserver.
 */
package com.tencent.qqgamemi.srp.reflect;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.remote.api.RelationRet;

public class WGPlatformObserverImp implements WGPlatformObserver {
	/**
	 * The field is static, so building a second wrapper changes the target of every existing
	 * instance.
	 */
	public static WGPlatformObserver msdkWGPlatformObserver;

	public WGPlatformObserverImp(WGPlatformObserver msdkObserver) {
		msdkWGPlatformObserver = msdkObserver;
	}

	@Override
	public void OnLoginNotify(LoginRet arg0) {
		// The login result itself is not forwarded; once setObserver succeeds, later notifications
		// go straight to the wrapped observer instead of through this class.
		if (msdkWGPlatformObserver != null) {
			ReflectShareUtil.setObserver(msdkWGPlatformObserver);
		}
	}

	@Override
	public String OnCrashExtMessageNotify() {
		// Stays null when no observer is wrapped.
		String ret = null;
		if (msdkWGPlatformObserver != null) {
			ret = msdkWGPlatformObserver.OnCrashExtMessageNotify();
		}
		return ret;
	}


	@Override
	public void OnFeedbackNotify(int arg0, String arg1) {
		if (msdkWGPlatformObserver != null) {
			msdkWGPlatformObserver.OnFeedbackNotify(arg0, arg1);
		}
	}

	@Override
	public void OnLocationNotify(RelationRet arg0) {
		if (msdkWGPlatformObserver != null) {
			msdkWGPlatformObserver.OnLocationNotify(arg0);
		}
	}

	@Override
	public void OnRelationNotify(RelationRet arg0) {
		if (msdkWGPlatformObserver != null) {
			msdkWGPlatformObserver.OnRelationNotify(arg0);
		}
	}

	@Override
	public void OnShareNotify(ShareRet arg0) {
		if (msdkWGPlatformObserver != null) {
			msdkWGPlatformObserver.OnShareNotify(arg0);
		}
	}

	@Override
	public void OnWakeupNotify(WakeupRet arg0) {
		if (msdkWGPlatformObserver != null) {
			msdkWGPlatformObserver.OnWakeupNotify(arg0);
		}
	}

}
