/*
 * Broadcast receiver that RecordTaskImpl registers for phone-state broadcasts. On each broadcast
 * it reads the call state from the owner's TelephonyManager, not from the intent, and passes it to
 * the UI manager.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.ui.SrpUiManager;

class PhoneStateReceiver extends BroadcastReceiver
{
  final RecordTaskImpl owner;

  PhoneStateReceiver(RecordTaskImpl owner)
  {
    this.owner = owner;
  }

  public void onReceive(Context context, Intent intent)
  {
    LogUtil.i(RecordTaskImpl.logTag, "registerPhoneStateBroadcast#onReceive, CallState:" + owner.getCallState());
    SrpUiManager.getInstance().onPhoneStateChanged(owner.getCallState());
  }
}
