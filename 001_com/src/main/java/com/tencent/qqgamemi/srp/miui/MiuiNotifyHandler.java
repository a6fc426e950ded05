/*
 * Listens on the main thread for the MIUI notify-finished message and then finishes the activity
 * that holds MiuiNotifyFragment. Other messages are ignored.
 */
package com.tencent.qqgamemi.srp.miui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.miui.MIUIUtil;

import java.lang.ref.WeakReference;

/**
 * Closes the transparent page of MiuiNotifyFragment once its notify dialog has been dismissed.
 */
class MiuiNotifyHandler extends Handler {
	private final WeakReference<MiuiNotifyFragment> mFragment;

	MiuiNotifyHandler(MiuiNotifyFragment fragment) {
		// Bound to the main looper, so activity.finish always runs on the UI thread.
		super(Looper.getMainLooper());
		// A weak reference lets the fragment be collected while messages are still queued.
		mFragment = new WeakReference<MiuiNotifyFragment>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != MIUIUtil.MSG_MIUI6_NOTIFY_FINISHED) {
			return;
		}
		MiuiNotifyFragment fragment = mFragment.get();
		// Nothing happens if the fragment has been collected or is detached from its activity.
		Activity activity = fragment != null ? fragment.getActivity() : null;
		if (activity != null) {
			activity.finish();
		}
	}
}
