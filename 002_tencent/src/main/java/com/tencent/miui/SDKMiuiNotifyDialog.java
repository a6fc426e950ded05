/*
 * A reminder dialog asking the user to grant overlay permission. It offers an Ignore button, a Go
 * button and a checkbox to stop the reminders. Builder.create picks a V6-and-above layout when one
 * applies, binds the views, fixes the window height, uses a system-alert window for non-Activity
 * contexts, and sends MSG_MIUI6_NOTIFY_FINISHED to the optional handler on dismiss. The button
 * handlers write the user's choice and the date into the "QMINotifyDialogDate" preferences, which
 * the static isShowNotifyDialog reads later to decide whether to remind again. The checkbox also
 * stores the inverse of its state as "needCheckRom", and Go opens the app's system details screen.
 */
package com.tencent.miui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.ComponentContext;
import com.tencent.component.utils.ResourceUtil;
import com.tencent.log.LogUtil;
import com.tencent.qqgamemi.srp.util.Utility;

import java.util.Calendar;

public class SDKMiuiNotifyDialog extends Dialog {
	private static final String TAG = "SDKMiuiNotifyDialog";

	public SDKMiuiNotifyDialog(Context context) {
		super(context);
	}

	public SDKMiuiNotifyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private Handler mHandler = null;
		private SDKMiuiNotifyDialog dialog = null;

		private TextView mNotifyDialogContent = null;
		private ImageView mNotifyImage = null;

		private View ignoreButton = null;
		private View goButton = null;
		
		private CheckBox checkBox = null;

		private boolean canceledOnTouchOutside = true;
		/**
		 * Mirrors the checkbox and decides whether Ignore snoozes the reminder by date or hides it
		 * for good.
		 */
		private boolean isCheckBoxOn = false;

		public Builder(Context context, Handler handler) {
			this.context = context;
			this.mHandler = handler;
		}

		/**
		 * Create the custom dialog
		 */

		public SDKMiuiNotifyDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService("layout_inflater");
			View layout = inflater.inflate(
					ResourceUtil.getLayoutId("qmi_miui_notify_dialog"), null);
			// isMIUIV5V6V7 must run first because it sets the static flags that isMIUIV6ABOVE
			// reads; on V6 or V7 the default layout inflated above is replaced.
			if (MIUIUtil.isMIUIV5V6V7() && MIUIUtil.isMIUIV6ABOVE()) {
				layout = inflater.inflate(ResourceUtil.getLayoutId("qmi_miui_notify_dialog_sdk_v6"),
						null);
			}

			init(layout);

			// instantiate the dialog with the custom Theme
			dialog = new SDKMiuiNotifyDialog(context,
					ResourceUtil.getStyleId("Qmi_Close_Dialog"));

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);

			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

			if (!(context instanceof Activity)) {
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = Utility.getPixFromDip(290, context);
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);

			// Runs on every dismissal, from either button or from cancel; the message is sent only
			// when the builder was given a handler.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					LogUtil.i(TAG, "ondissmiss========");
					if (Builder.this.mHandler != null) {
						Builder.this.mHandler
								.sendEmptyMessage(MIUIUtil.MSG_MIUI6_NOTIFY_FINISHED);
					}
				}

			});
			return dialog;
		}

		private void init(View layout) {
			ignoreButton = layout.findViewById(ResourceUtil
					.getId("notify_dialog_btn_ignore"));
			ignoreButton.setOnClickListener(listener);
			goButton = layout.findViewById(ResourceUtil
					.getId("notify_dialog_btn_go"));
			goButton.setOnClickListener(listener);
			checkBox = (CheckBox)layout.findViewById(ResourceUtil
					.getId("notify_dialog_checkBox"));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Log.d(TAG, "onCheckedChanged:"+isChecked);
					// needCheckRom is stored as the opposite of the checkbox, so ticking it writes
					// false and unticking writes true.
					Builder.this.setNeedCheckRom(!isChecked);
					Builder.this.isCheckBoxOn = isChecked;
				}
			});

		}

		/**
		 * A field initializer, so the listener already exists when init attaches it during create.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == ignoreButton) {
					// Unticked: today's date is stored and the reminder returns after the interval
					// in isShowNotifyDialog. Ticked: hideDialogFlag makes isShowNotifyDialog
					// return false on every later call.
					if (isCheckBoxOn == false) {
						updatePressNotifyDialogDate();
					} else {
						hideNotifyDialog();
					}
					dialog.dismiss();
					
				} else if (v == goButton) {
					// The preference write comes before dismiss and opening settings, so the
					// choice is saved even if starting the settings activity fails.
					onClickGoButton();
					dialog.dismiss();
					goToSettings();
				}
			}
		};

		@SuppressLint("WorldWriteableFiles")
		public static boolean isShowNotifyDialog() {
			// Static, so it uses ComponentContext's context rather than a builder's, and can be
			// called before any dialog is built.
			SharedPreferences prefs = ComponentContext.getContext()
					.getSharedPreferences("QMINotifyDialogDate",
							Context.MODE_PRIVATE);
			boolean isFirstShow = prefs.getBoolean("firstStart", true);// 默认是第一次启动
			boolean isClickTurn = prefs.getBoolean("onClickGoButton", false);
			boolean hideDialog = prefs.getBoolean("hideDialogFlag", false);

			int storedYear = prefs.getInt("year", 1000);
			int storedMonth = prefs.getInt("month", 0);
			int storedDay = prefs.getInt("day", 0);

			// Checks run in priority order: first start shows, the hide flag suppresses, a Go
			// click shows, and otherwise the stored date decides. With no stored date, year
			// defaults to 1000, so the two-year branch returns true.
			if (isFirstShow) { // 第一次安装
				return true;
			}
			if (hideDialog) { // 不提示
				return false;
			}
			if (isClickTurn) {
				return true; // 点击了设置
			}

			// 忽略按钮
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// 时间间隔的逻辑
			if ((year - storedYear) >= 2) { // 跨度2年以上
				return true;
			} else if (((year - storedYear) == 1)
					&& ((month >= 1) || (storedMonth <= 10))) {
				return true;
			} else if (((year - storedYear) == 1)
					&& (((31 - storedDay) + day) >= 7)) { // 跨年。
				return true; // 超过一星期
			} else if ((year == storedYear) && ((month - storedMonth) >= 2)) { // 月份>=2间隔
				return true; // 月份超过一个月 大于等于2
			} else if ((year == storedYear) && ((month - storedMonth) == 1)
					&& (((31 - storedDay) + day) >= 7)) { // 1个月内的判断
				return true; // 超过一个星期
			} else if ((year == storedYear) && (month == storedMonth)
					&& (day - storedDay) >= 7) { // 天数间隔超过一星期
				return true;
			} else {
				return false;
			}
		}

		@SuppressLint("WorldWriteableFiles")
		void updatePressNotifyDialogDate() {
			SharedPreferences prefs = context.getSharedPreferences(
					"QMINotifyDialogDate", Context.MODE_PRIVATE);
			SharedPreferences.Editor save = prefs.edit();

			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// Clearing onClickGoButton lets the date comparison govern again after a Go click;
			// commit writes synchronously.
			save.putBoolean("firstStart", false);
			save.putBoolean("onClickGoButton", false);
			save.putInt("year", year);
			save.putInt("month", month);
			save.putInt("day", day);
			save.commit();

		}

		@SuppressLint("WorldWriteableFiles")
		void hideNotifyDialog() {
			SharedPreferences prefs = context.getSharedPreferences(
					"QMINotifyDialogDate", Context.MODE_PRIVATE);
			SharedPreferences.Editor save = prefs.edit();
			// firstStart is checked before hideDialogFlag in isShowNotifyDialog, so it must be
			// false for the hide to take effect.
			save.putBoolean("firstStart", false);
			save.putBoolean("hideDialogFlag", true);
			save.commit();
		}
		
		@SuppressLint("WorldWriteableFiles")
		void onClickGoButton() {
			SharedPreferences prefs = context.getSharedPreferences(
					"QMINotifyDialogDate", Context.MODE_PRIVATE);
			SharedPreferences.Editor save = prefs.edit();
			save.putBoolean("firstStart", false);
			// Once true, isShowNotifyDialog returns true on later calls, as long as firstStart and
			// hideDialogFlag do not decide first.
			save.putBoolean("onClickGoButton", true);

			save.commit();
		}

		/**
		 * Does nothing; the content view is always the inflated layout.
		 */
		public Builder setContentView(View v) {
			return this;
		}

		public void setcanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
		}
		
		@SuppressLint("WorldWriteableFiles")
		private void setNeedCheckRom(boolean needCheckRom) {
			SharedPreferences prefs = context.getSharedPreferences(
					"QMiCheckRom", Context.MODE_PRIVATE);
			Log.d(TAG, "setNeedCheckRom:"+needCheckRom);
			SharedPreferences.Editor save = prefs.edit();
			save.putBoolean("needCheckRom", needCheckRom);
			save.commit();
		}
		
		private void goToSettings() {
			Log.d(TAG, "goto Settings module ");
			showInstalledAppDetails(context, context.getPackageName());
		}

		@SuppressLint("InlinedApi") 
		public static void showInstalledAppDetails(Context context, String packageName) {
			Intent intent = new Intent();
			final int apiLevel = Build.VERSION.SDK_INT;

			// API 9 and above use the application-details action with a "package" URI for the
			// given package name. Older levels target the settings component directly, putting the
			// name under "pkg" on API 8 or the longer key below that.
			if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and above
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				Uri uri = Uri.fromParts(SCHEME, packageName, null);
				intent.setData(uri);
			} else { // 2.2 and below
				final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22
						: APP_PKG_NAME_21);
				intent.setAction("android.intent.action.VIEW");
				intent.setClassName(APP_DETAILS_PACKAGE_NAME,
						APP_DETAILS_CLASS_NAME);
				intent.putExtra(appPkgName, packageName);
			}
			// Needed because the context may be a non-Activity one, such as the one that makes
			// create use a system-alert window.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		// 2.2
		private static final String APP_PKG_NAME_22 = "pkg";
		// 2.1 and below
		private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
		private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
		private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
		private static final String SCHEME = "package";
	}
}
