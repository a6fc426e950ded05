/*
 * Tracks screen-on, screen-off and unlock broadcasts on the plugin context and forwards them to a
 * ScreenStateListener. startObserver stores the listener, registers the receiver once, then
 * immediately reports the current state from PowerManager, so a screen that is already off
 * triggers onScreenOff right away. The default listener only logs for screen-on and unlock; on
 * screen-off it stops all recording through RecorderManager and reports the stop to QmiSdkApiImpl.
 * preAction remembers the last forwarded action so that a screen-on followed by an unlock yields
 * one callback rather than two. shutdownObserver unregisters, and isRegister guards both paths.
 */
package com.tencent.qqgamemi.observer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QmiSdkApiImpl;
import com.tencent.qqgamemi.srp.agent.RecorderManager;

public class ScreenObserver {

    private String TAG = "ScreenObserver";
    /**
     * 屏幕状态监听对象
     */
    private ScreenStateListener mScreenStateListener;
    /**
     * 屏幕状态广播接收者
     */
    private ScreenBroadcastReceiver mScreenReceiver;
    /**
     * 设备上下文对象
     */
    private Context mContext;
    /**
     * 键盘管理器 , 监听锁屏
     */
    private KeyguardManager mKeyguardManager;

    /**
     * Lazily created instance for getInstance; objects built directly with the constructor are
     * separate from it.
     */
    private static ScreenObserver sInstance;

    /**
     * One observer for the plug-in, created on first use with the plug-in context.
     */
    public static synchronized ScreenObserver getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenObserver();
        }
        return sInstance;
    }

    /**
     * 构造函数
     */
    public ScreenObserver() {
        Log.e(TAG, "ScreenObserver: onCreate!");
        mContext = QMiCommon.getPluginContext();
        mScreenReceiver = new ScreenBroadcastReceiver();
        // Queried on every SCREEN_ON broadcast to skip the callback while the device is locked.
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * 开始监听
     */
    public void startObserver() {
        startObserver(new ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtil.i(TAG, "onScreenOn===");
            }

            @Override
            public void onScreenOff() {
                LogUtil.i(TAG, "onScreenOff===");
                // Screen-off ends any recording in progress, then tells the SDK layer that
                // recording stopped.
                RecorderManager.getInstance().stopAllRecord(1);
                QmiSdkApiImpl.getInstance().onStopRecordVideo();
            }

            @Override
            public void onUserPresent() {
                LogUtil.i(TAG, "onUserPresent===");
            }
        });
    }

    public void startObserver(ScreenStateListener listener) {
        // The listener is replaced even when the receiver is already registered, so a repeated
        // call swaps callbacks without registering twice.
        mScreenStateListener = listener;
        registerListener();
        // Broadcasts arrive only on changes, so the present state is reported here once.
        getScreenState();
    }

    /**
     * 停止监听
     */
    public void shutdownObserver() {
        unregisterListener();
    }

    /**
     * Set only after registerReceiver succeeds and cleared only after unregisterReceiver succeeds.
     */
    boolean isRegister = false;

    /**
     * 获取开屏状态
     */
    @SuppressLint("NewApi")
    private void getScreenState() {
        if (null != mContext) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // Any state other than screen-on is reported as onScreenOff, which in the default
            // listener stops recording.
            if (pm.isScreenOn()) {
                if (mScreenStateListener != null) {
                    mScreenStateListener.onScreenOn();
                }
            } else {
                if (mScreenStateListener != null) {
                    mScreenStateListener.onScreenOff();
                }
            }
        }
    }

    /**
     * 启动广播接收者监听
     */
    private void registerListener() {
        if (isRegister || mContext == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
        isRegister = true;
    }

    /**
     * 停止广播接收者监听
     */
    private void unregisterListener() {

        try {
            if (mContext != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // it is caught and isRegister keeps its old value.
                mContext.unregisterReceiver(mScreenReceiver);
                isRegister = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        
    }

    /**
     * 屏幕状态广播接收者
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        /**
         * Holds only the latest action for the comparisons below; it is overwritten on every
         * broadcast.
         */
        private String action = null;

        @TargetApi(16)
        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                // 锁屏状态下或刚收到USER_PRESENT时不重复回调
                boolean isLocked = mKeyguardManager.isKeyguardLocked();
                if (isLocked || (null != preAction && preAction.equals(Intent.ACTION_USER_PRESENT))) {
                    return;
                }
                // Example: on a device without a lock screen, SCREEN_ON arrives unlocked, so
                // onScreenOn fires and preAction becomes SCREEN_ON; the USER_PRESENT that follows
                // is then skipped. A skipped broadcast leaves preAction unchanged.
                mScreenStateListener.onScreenOn();
                preAction = action;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                // Screen-off is always forwarded and resets preAction, so the next SCREEN_ON or
                // USER_PRESENT is not suppressed.
                mScreenStateListener.onScreenOff();
                preAction = action;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                // 刚收到SCREEN_ON时不重复回调
                if (null != preAction && preAction.equals(Intent.ACTION_SCREEN_ON)) {
                    return;
                }
                // Example: on a locked device, SCREEN_OFF, then SCREEN_ON (skipped while locked),
                // then USER_PRESENT with preAction still SCREEN_OFF, so onUserPresent fires.
                mScreenStateListener.onUserPresent();
                preAction = action;
            }

        }
    }

    /**
     * 预动作
     */
    private String preAction = null;

    /**
     * 屏幕状态监听器接口
     */
    public interface ScreenStateListener { // 返回给调用者屏幕状态信息
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();

    }

}
