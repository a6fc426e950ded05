/*
 * Loading dialog with an animated image and an optional timeout. createDialog builds an instance
 * from the customprogressdialog layout, stores it in a static field and records whether the
 * timeout is wanted. show schedules a 15-second Timer task that posts back to the main looper,
 * where it may open a NotificationDialog with title and then dismisses the dialog. dismiss cancels
 * that timer and clears the image animation. The timeout flag is static, so the latest
 * createDialog call decides it for every instance.
 */
package com.tencent.qqgamemi.srp.ui.widget.loaddialog;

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

/**
 * 
 * 自定义加载对话框显示,继承Dialog
 * 
 * 目标：修改对话框布局只需改 customprogressdialog.xml 文件即可,不改代码
 * 
 * 使用: customProgressDialog = CustomProgressDialog.createDialog(context, true);
 * customProgressDialog.setMessage("加载中....").show();
 * 
 * @attach customprogressdialog.xml
 */

public class CustomProgressDialog extends BaseAlertDialog {
	
  /**
   * Holds only the instance from the latest createDialog. setMessage and setTitile act on this
   * shared instance, not on this.
   */
  public static CustomProgressDialog customProgressDialog = null;
  private Context context = null;
  public Handler handler = new Handler(Looper.getMainLooper());
  Timer timer;
  /**
   * All instances share this static flag. createDialog overwrites it, and a pending timeout reads
   * it again when it fires, so a later createDialog(false) suppresses the notification of an
   * earlier timeout but not its dismiss.
   */
  static boolean bNeedOvertime = true;

  /**
   * 超时提示的标题
   */
  String title;

  /**
   * 使用CustomProgressDialog对象前，必须先调用createDialog()
   */
  public CustomProgressDialog(Context context) {
    super(context, R.style.CustomProgressDialog);
    this.context = context;
  }

  /**
   * 创建对话框,返回实例
   * 
   * @param outTime 是否在超时后关闭并提示
   * @return customProgressDialog
   */
  public static CustomProgressDialog createDialog(Context context, boolean outTime) {
    bNeedOvertime = outTime;
    customProgressDialog = new CustomProgressDialog(context);
    customProgressDialog.setContentView(R.layout.customprogressdialog);
    return customProgressDialog;
  }

  @Override
  public void show() {
    // The no-argument show uses the chatplug_outtime string as the timeout text unless a title was
    // already set.
    show(getContext().getResources().getString(R.string.chatplug_outtime));
  }
  
  /**
   * 显示对话框，需要超时时15秒后关闭并弹出提示
   */
  public void show(final String outTimeStr) {
    super.show();
    // A title set earlier through setTitle or setTitile wins over outTimeStr, which only fills a
    // null title.
    if (title == null)
      title = outTimeStr;
    if (!bNeedOvertime)
      return;
    // The Timer is reused while the dialog stays up. dismiss cancels it and sets it to null, so
    // the next show creates a new one.
    if (timer == null)
      timer = new Timer();
    TimerTask timerTask = new TimerTask() {
      public void run() {
        // Timer tasks run on the Timer's own background thread, so the dialog work is posted to
        // the main-looper handler.
        handler.post(new Runnable() {
          @Override
          public void run() {
            
            if (bNeedOvertime) {
              NotificationDialog error = new NotificationDialog(getContext(), title);
              error.show();
            }
            dismiss();
          }
        });
      }
    };
    // The delay is 15000 ms. The task is dropped only if dismiss cancels the timer first.
    timer.schedule(timerTask, 15000);
  }

  ImageView imageView;
  Animation anim;

  public void onWindowFocusChanged(boolean hasFocus) {

    // The loading animation is restarted from this dialog's image view on every focus change.
    imageView = (ImageView) findViewById(R.id.loadingImageView);
    if (imageView == null) {
      return;
    }
    imageView.setBackgroundResource(R.anim.comm_loading_anim);
    // The background set from comm_loading_anim is cast to AnimationDrawable and started, so that
    // resource must be a frame animation.
    AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
    anim.start();
  }

  /**
   * 设置超时提示的标题
   * 
   * @param strTitle
   * @return customProgressDialog
   */
  public CustomProgressDialog setTitile(String strTitle) {
    title = strTitle;
    return customProgressDialog;
  }

  /**
   * 设置加载提示文字
   * 
   * @param strMessage
   * @return customProgressDialog
   */
  public CustomProgressDialog setMessage(String strMessage) {
    TextView tvMsg = (TextView) customProgressDialog
        .findViewById(R.id.id_tv_loadingmsg);
    if (tvMsg != null)
      tvMsg.setVisibility(View.GONE);
    if (tvMsg != null && !TextUtils.isEmpty(strMessage)) {
      tvMsg.setText(strMessage);
    }
    return customProgressDialog;
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  @Override
  public void dismiss() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (imageView != null) {
      imageView.clearAnimation();
    }
    super.dismiss();
  }

}
