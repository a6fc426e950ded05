/*
 * Runnable that SrpUiManager posts to its main-looper handler. When it runs, it builds an SRPToast
 * from the message and the duration in milliseconds and shows it.
 */
package com.tencent.qqgamemi.srp.ui;

import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.ui.component.SRPToast;

/**
 * 在UI线程显示提示消息。
 */
class ToastShowTask implements Runnable {
    
    final SrpUiManager manager;
    /**
     * 消息字符串。
     */
    final String message;
    /**
     * 显示时长。
     */
    final int duration;

    /**
     * 构造函数。
     * 
     * @param manager 管理器。
     * @param msg 消息字符串。
     * @param duration 显示时长。
     */
    ToastShowTask(SrpUiManager manager, String msg, int duration) {
        this.manager = manager;
        this.message = msg;
        this.duration = duration;
    }

    @Override
    public void run() {
        // The context is read from SCRPlugin when the task runs, not taken from the manager.
        SRPToast.makeToast(SCRPlugin.getInstance().getContext(), 
                        message,
                        duration).show();
    }
    
}
