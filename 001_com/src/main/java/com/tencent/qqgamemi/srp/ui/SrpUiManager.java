/*
 * Process-wide singleton for the recording UI. It holds the current alert dialog, the floating
 * root record panel, a main-looper handler for toasts, and an observer for preview events. The
 * instance is created when the class loads, and its constructor then registers the observer and
 * reads the context and plugin helper from SCRPlugin. Recording calls switch the static recording
 * flag and drive RootRecordTask. Dialog calls replace currentDialog, so a later dismiss closes
 * only the latest one.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.component.event.EventCenter;
import com.tencent.component.event.Observer;
import com.tencent.component.plugin.PluginHelper;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.RecordTask;
import com.tencent.qqgamemi.srp.agent.root.RootRecordTask;
import com.tencent.qqgamemi.srp.ui.component.SRPAlertDialog;
import com.tencent.qqgamemi.srp.util.FileUtil;

import java.io.File;

public class SrpUiManager {
    
    /**
     * Set by startRecording and resumeRecording, and cleared by pauseRecording.
     */
    private static boolean recording = false;
    
    /**
     * Created eagerly, so the constructor's EventCenter and SCRPlugin calls run when this class
     * first loads.
     */
    private static SrpUiManager instance = new SrpUiManager();
    
    private Context context;
    
    /**
     * The last dialog shown through showDialog or showDialogWithButtons. dismissDialog closes and
     * clears only this one, so an earlier dialog replaced here stays open.
     */
    private SRPAlertDialog currentDialog;
    
    private PluginHelper pluginHelper;
    
    /**
     * Bound to the main looper, so ToastShowTask runs on the UI thread whichever thread calls
     * showToast.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    private Observer observer = new PreviewEventObserver(this);
    
    /**
     * 时刻展示的按钮实例。
     */
    private RootRecordPanel rootPanel = null;
    
    private SrpUiManager() {
        // Subscribes to srp.preview codes 2 and 1; PreviewEventObserver acts only on code 2.
        EventCenter.getInstance().addUIObserver(this.observer, "srp.preview",
                new int[] {2, 1 });
        pluginHelper = SCRPlugin.getInstance().getPluginHelper();
        context = SCRPlugin.getInstance().getContext();
    }
    
    public static SrpUiManager getInstance() {
        return instance;
    }
    
    public void startRecording() {
        // Closes any open dialog first, then stops the root record task with code 5 and destroys
        // it.
        dismissDialog();
        recording = true;
        RootRecordTask.getInstance().stopRecord(5);
        RootRecordTask.getInstance().destroy();
    }
    
    public void resumeRecording() {
        recording = true;
        resetDialog();
        // The recorder is only touched while the record mode is 0.
        if (QMiCommon.curRecordMode.getMode() == 0) {
            RootRecordTask.getInstance().stopRecord(1);
        }
    }
    
    public void pauseRecording() {
        // Clears the flag; the root record agent is reset only in record mode 0.
        recording = false;
        if (QMiCommon.curRecordMode.getMode() == 0) {
            RootRecordTask.getInstance().resetRecordAgent();
        }
    }
    
    public void showStorageFullDialog() {
        Resources res = SCRPlugin.getInstance().getResources();
        // The content format string gets the free external storage in MB. The dialog has a single
        // got-it button with no listener.
        showDialog(
                res.getString(R.string.title_storage_not_enough_on_init),
                String.format(res.getString(R.string.content_storage_not_enough_on_init),
                        String.valueOf(FileUtil.getAvailableExternalStorageMb())),
                null);
    }
    
    /**
     * 显示用户拒绝Root的提示框。
     */
    public void showRootDeniedDialog() {
        showDialog(SCRPlugin.getInstance().getResources()
                .getString(R.string.title_root_permission_denied), 
                "请允许" + getGameName(context) + "获取root权限", null);
    }
    
    /**
     * 获取游戏名称。
     * 
     * @param context 应用程序上下文。
     * 
     * @return 游戏名称。
     */
    public static String getGameName(Context context) {
        // Returns the same fixed name whatever context is passed.
        return "游戏时刻";
    }
    
    public void showRootPermissionDialog() {
        showDialogByResId(R.string.title_root_permission_denied, 
                R.string.content_root_permission_denied, null);
    }
    
    private void showDialogByResId(int title, int content, DialogInterface.OnClickListener listener) {
        Resources res = SCRPlugin.getInstance().getResources();
        showDialog(res.getString(title), res.getString(content), listener);
    }
    
    public void showDialog(String title, String content, DialogInterface.OnClickListener listener) {
        // Uses the got-it text for the positive button and -1 for the negative button, so only one
        // button appears.
        this.currentDialog = createDialog(title, content,
                R.string.got_it, listener, -1, null);
        currentDialog.show();
    }
    
    public void showDialogWithButtons(String title, String content, int okText, DialogInterface.OnClickListener ok,
            int noText, DialogInterface.OnClickListener no) {
        this.currentDialog = createDialog(title, content, okText, ok, noText, no);
        currentDialog.show();
    }
    
    private SRPAlertDialog createDialog(String title, String content, int okText, DialogInterface.OnClickListener ok,
            int noText, DialogInterface.OnClickListener no) {
        SRPAlertDialog.Builder builder = new SRPAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        // A value of -1 for okText or noText leaves that button out. For example, showDialog
        // passes -1 as noText, so the dialog gets no negative button.
        if (okText != -1) {
            builder.setPositiveButton(okText, ok);
        }
        if (noText != -1) {
            builder.setNegativeButton(noText, no);
        }
        return builder.create();
    }
    
    private void resetDialog() {
        dismissDialog();
    }
    
    private void dismissDialog() {
        // Safe to call with no dialog showing; clearing the field keeps a second dismiss from
        // touching the same dialog.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Package-private so PreviewEventObserver can call it. Does nothing when there is no current
     * record task or its video path is null or empty.
     */
    final void deleteRecordFile() {
        RecordTask rrt = RootRecordTask.getInstance().getRecordTask();
        if (rrt != null) {
            String filePath = rrt.getVideoFilePath();
            if (!TextUtils.isEmpty(filePath)) {
                FileUtil.deleteFile(new File(filePath));
            }
        }
    }
    
    public void showToast(String msg) {
    	// The default toast duration is 3000 ms.
    	this.showToastForDuration(msg, 3000);
    }
    
    public void showToastForDuration(String msg, int milliseconds) {
        if (handler != null) {
        	// Posted to the main-looper handler, so this may be called from any thread.
        	this.handler.post(new ToastShowTask(this, msg, milliseconds));
        }
    }

    public void warnTaskAlreadyRunning() {
        LogUtil.w("SrpUIManager", "Another record task has started, ignore " +
                "current start record request.");
    }

    /**
     * 获取RootRecordPanel实例。
     * 
     * @return RootRecordPanel对象。
     */
	public RootRecordPanel getRootPanel() {
		// A missing or finishing panel is replaced by a new one, so the returned panel is never
		// null.
		if (null == this.rootPanel || this.rootPanel.isFinishing()) {
	           this.rootPanel = new RootRecordPanel(context);
	       }
        return this.rootPanel;
    }
	
	/**
	 * 判断根面板是否显示。
	 * 
	 * @return true：显示；false：不显示。
	 */
    public boolean isRootPanelShowing() {
        return this.rootPanel != null && !this.rootPanel.isFinishing();
    }
    
    /**
     * 释放根面板。
     */
    public void releaseRootPanel() {
        if (null != this.rootPanel) {
        	// finish is called before the reference is dropped, and a later getRootPanel call
        	// builds a new panel.
        	this.rootPanel.finish();
        	this.rootPanel = null;
        }
    }

    /**
     * 来电时停止正在进行的录制。
     */
    public void onPhoneStateChanged(int state) {
        // Only the ringing state acts; other call states are ignored. A running recording is
        // stopped with code 4.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (RootRecordTask.getInstance().isRecording()) {
                LogUtil.i("SrpUIManager", "phone call coming, stop record.");
                RootRecordTask.getInstance().stopRecord(4);
            } else {
                LogUtil.i("SrpUIManager", "phone call coming, record not start");
            }
        }
    }
    
    /**
     * 判读录制任务是否正在运行。
     * 
     * @return 录制任务正在运行，返回true；否则返回false。
     */
    public boolean isRecordTaskActive() {
        return RootRecordTask.getInstance().isRecordStart();
    }
}
