/*
 * Base for recording managers that holds the record agent and an authorization code. initAgent
 * creates a root agent if none exists. checkRecordType then starts that agent through
 * InitAgentTask, with the result returned via AuthCallbackTask, or without an agent derives the
 * code from the OS version. Subclasses supply the current RecordTask, which isRecording uses.
 */
package com.tencent.qqgamemi.srp.agent;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.info.GameInfo;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.root.RootRecordAgent;
import com.tencent.qqgamemi.srp.util.CommonTaskThread;
import com.tencent.qqgamemi.srp.util.FileUtil;

public abstract class RecordTaskImpl
{
  public static String logTag = "RecordTaskImp(Qmi)";

  Context context;
  RecordAgent recordAgent;

  /**
   * Resolved from the plugin's context when the object is built, not from the constructor's
   * context.
   */
  private TelephonyManager telephonyManager = (TelephonyManager)SCRPlugin.getInstance().getContext().getSystemService("phone");
  private volatile boolean phoneListenerRegistered;
  /**
   * Stays -1 until a check sets it; InitAgentTask writes it from the common task thread.
   */
  int recordType=-1;//0:succ 1:no root 2:space not enough 3:operation system version not support

  public RecordTaskImpl(Context context)
  {
    this.context = context;
  }

  /**
   * Only the first call creates the agent; later calls just log. root_info is built on every call
   * for the log line.
   */
  public void initAgent() {
    LogUtil.i(logTag, "initAgent");
    String root_info = FileUtil.buildInfoString(GameInfo.getInstance(context), SCRPlugin.getInstance().getPluginHelper().currentVersion(), true);
    if (recordAgent == null)
    {
      recordAgent = new RootRecordAgent();
      LogUtil.i(logTag, "use root "+" mode"+root_info.toString());
    } else {
      LogUtil.d(logTag, "mRecordAgent DebugUtil is not null ");
    }
  }

  /**
   * With an agent, the result arrives later through AuthCallbackTask; without one, the callback
   * runs at once on the caller's thread, for example 3 before Lollipop and 0 on Lollipop or later.
   */
  public synchronized void checkRecordType(AuthRecordCallback pAuthRecordCallback)
  {
    if (recordAgent != null){
      CommonTaskThread.getInstance().post(new InitAgentTask(this, pAuthRecordCallback));
    }else{
      if (!FileUtil.isLollipopOrLater()) {
          LogUtil.e(logTag, "not support to record : model:" + Build.MODEL);
          recordType = 3;
      }else{
          recordType = 0;
          LogUtil.d(logTag, "android5.0 recordType =" + recordType);
      }
      if (pAuthRecordCallback != null) {
          LogUtil.d(logTag, "mRecordAgent is null mAuthRecordCallback=" + recordType);
          pAuthRecordCallback.onAuthResult(recordType);
      }
    }

  }

  public RecordAgent getRecordAgent()
  {
    return recordAgent;
  }

  public int getRecordType() {
    return recordType;
  }

  public void onInitFinished(){}

  public abstract RecordTask getCurrentTask();

  public boolean isRecording()
  {
    RecordTask task = getCurrentTask();
    return (task != null) && (task.isActive());
  }

  public int getCallState() {
    return telephonyManager.getCallState();
  }

  void registerPhoneStateReceiver()
  {
    // The flag makes repeated successful agent starts register just one receiver.
    if (!phoneListenerRegistered) {
      LogUtil.i(logTag, "registerPhoneStateBroadcast");
      IntentFilter phoneFilter = new IntentFilter("android.intent.action.PHONE_STATE");
      context.registerReceiver(new PhoneStateReceiver(this), phoneFilter);
      phoneListenerRegistered = true;
    }
  }
}
