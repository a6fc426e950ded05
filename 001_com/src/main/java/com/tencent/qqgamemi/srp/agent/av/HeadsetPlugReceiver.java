/*
 * Reads the integer extras state and microphone from a received broadcast and toggles the native
 * microphone hook. Plugging in a headset that has a microphone turns the hook on and unplugging
 * turns it off, each with a short toast.
 */
package com.tencent.qqgamemi.srp.agent.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("HeadsetPlugReceiver", "===HeadsetPlugReceiver===");

        int state = -1;
        // A missing extra, or any value other than 0 or 1, leaves state at -1; the default of 2
        // only keeps a missing extra from matching 0 or 1.
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 2) == 0) {
                state = 0;
            } else if (intent.getIntExtra("state", 2) == 1) {
                state = 1;
            }
        }

        // 有无Mic
        int microphone = 0;
        if (intent.hasExtra("microphone")) {
            if (intent.getIntExtra("microphone", 2) == 0) {
                microphone = 0;
            } else if (intent.getIntExtra("microphone", 2) == 1) {
                microphone = 1;
            }
        }

        // State 1 without a microphone, or an unknown state, changes nothing.
        if (state == 1 && microphone != 0) {
            Toast.makeText(context, "耳麦插入，进入解说模式", Toast.LENGTH_SHORT).show();
            AudioHookWrapper.nativeSetMic(true);
        } else if (state == 0) {
            Toast.makeText(context, "耳麦拔出，退出解说模式", Toast.LENGTH_SHORT).show();
            AudioHookWrapper.nativeSetMic(false);
        }
    }
}
