/*
 * Runs onNoMultiClick only when more than 1000 ms have passed since the last accepted click;
 * clicks inside that window are dropped and do not restart it.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.view.View;

/**
 * 防止重复点击事件监听器基类
 */
public abstract class NoMultiClickListener implements View.OnClickListener {

    // 两次点击按钮之间的点击间隔不能少于1000毫秒, 屏蔽连续点击
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime > MIN_CLICK_DELAY_TIME) {
            mLastClickTime = currentTime;
            onNoMultiClick(v);
        }
    }

    public abstract void onNoMultiClick(View v);

}
