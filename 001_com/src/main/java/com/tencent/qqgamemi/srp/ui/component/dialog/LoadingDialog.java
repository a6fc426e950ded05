/*
 * Loading dialog that starts a one-shot 15-second timer each time it is shown. If the timer fires
 * first, a LoadingFailedDialog with the timeout message is shown and this dialog is dismissed,
 * both through handler. Dismissing cancels and drops the timer, so the next show creates a new
 * one. handler must be set before show, because the timer task posts to it.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends BaseDialog {   
    Timer timeoutTimer;
    ImageView loadingImage;
    public Handler handler;
    static boolean timeoutEnabled = true;
    String timeoutMessage;

    /**
     * onWindowFocusChanged starts the spinner only when this static is set, and looks the image up
     * on it rather than on this dialog.
     */
    public static LoadingDialog sInstance = null;

    protected LoadingDialog() {
        super(null);
    }
    
    @Override
    public void show() {
        String message = getContext().getResources().getString(R.string.chatplug_outtime);
        showWithTimeout(message);
    }

    public void showWithTimeout(String message) {
        timeoutMessage = message;
        super.show();
        // timeoutEnabled is static and shared by all instances; it is checked again when the timer
        // fires, so clearing it then still dismisses but shows no failure dialog.
        if (timeoutEnabled) {
            if (timeoutTimer == null) {
                timeoutTimer = new Timer();
            }
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so all UI work is posted to
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (timeoutEnabled) {
                                Dialog no = new LoadingFailedDialog(getContext(), timeoutMessage);
                                no.show();
                            }
                            dismiss();
                        }
                    });
                }
            };
            timeoutTimer.schedule(task, 15 * 1000);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (sInstance != null) {
            loadingImage = (ImageView) sInstance.findViewById(R.id.loadingImageView);
            // The image background must be an AnimationDrawable, or the cast throws.
            AnimationDrawable mAnimation = (AnimationDrawable) loadingImage.getBackground();
            mAnimation.start();
        }
    }
    
    @Override
    public void dismiss() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
        super.dismiss();
    }

}
