/*
 * A loading dialog with a frame-animated spinner and an optional 15-second timeout. createDialog
 * builds an instance, stores it in the static customProgressDialog, and sets the static timeout
 * switch that all instances read. show(String) displays the dialog and, if the switch is on,
 * schedules a Timer task. After 15000 ms that task posts to the main thread, shows a
 * NotificationDialog with the title, and dismisses the spinner. dismiss cancels the Timer first,
 * so a dialog closed before the deadline raises no notice.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomProgressDialog extends BaseAlertDialog {
    
    private Context context = null;
    /**
     * Holds the dialog most recently built by createDialog. setTitile and setMessage act on this
     * instance, not on `this`.
     */
    public static CustomProgressDialog customProgressDialog = null;
    
    Timer timer;
    Animation anim;
    ImageView imageView;
    public Handler handler = new Handler(Looper.getMainLooper());
    String title;
    /**
     * Static, so the last createDialog call decides the timeout for every instance. This includes
     * one already showing, since the task checks the flag again when it fires.
     */
    static boolean bNeedOvertime = true;
    
    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
    }
    
    /**
     * 
     * @param context
     * @param bNeedOvertime 是否需要超时等待
     * @return
     */
    public static CustomProgressDialog createDialog(Context context, boolean bNeedOvertime){
        CustomProgressDialog.bNeedOvertime = bNeedOvertime;
        customProgressDialog = new CustomProgressDialog(context);
        customProgressDialog.setContentView(R.layout.customprogressdialog);
        return customProgressDialog;
    }
 
    @Override
    public void show() {
        // The timeout message string becomes the default title used by the notice.
        this.show(getContext().getResources().getString(R.string.chatplug_outtime));
    };
    
    public void show(String strTitle) {
        super.show();
        // A title set earlier through setTitle or setTitile takes priority over the argument.
        if (title == null) {
            title = strTitle;
        }
        if (bNeedOvertime == false) {
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }
        
        TimerTask timerTask = new TimerTask() {
            
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the UI work is posted to the
                // main-looper handler.
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        if (bNeedOvertime) {
                            new NotificationDialog(CustomProgressDialog.this.getContext(), title).show();
                        }
                        CustomProgressDialog.this.dismiss();
                        
                    }
                });
                
                
            }
        };
        
        // Each show call schedules another task on the same Timer.
        timer.schedule(timerTask, 15000);
    };
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, whether gained or lost, and starts the spinner's frame
        // animation. The view's background must be an AnimationDrawable.
        imageView = (ImageView) findViewById(R.id.loadingImageView);
        if(imageView == null){
            return;
        }
        AnimationDrawable loadinger = (AnimationDrawable) imageView.getBackground();
        loadinger.start();
    }
    
    
    /**
     *  [弹出框的标题]
     *
     */
    public CustomProgressDialog setTitile(String strTitle){
        this.title = strTitle;
        return customProgressDialog;
    }

    /** 
     *  [弹出框的消息]
     *
     */
    public CustomProgressDialog setMessage(String strMessage){
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
        // 不显示文本提示
        tvMsg.setVisibility(View.GONE);
        
        if (tvMsg != null && !TextUtils.isEmpty(strMessage)){
            tvMsg.setText(strMessage);
        }
        
        return customProgressDialog;
    }
    
    public void setTitle(String strTitle) {
        this.title = strTitle;
    }


    public void dismiss() {
        // Cancelling discards every pending timeout task. The field is cleared so that a later
        // show creates a new Timer, since a cancelled Timer cannot schedule again.
        if (this.timer != null){
            this.timer.cancel();
            this.timer = null;
        }
        if (this.imageView != null){
            this.imageView.clearAnimation();
        }
        super.dismiss();
    }
}
