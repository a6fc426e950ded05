/*
 * Opens a transparent float panel that holds the recording parameters while ScreenRecorderManager
 * asks for screen-capture permission. show hands the panel to the manager. The result arrives
 * through onActivityResult or onFloatPanelResult, and each one forwards the stored path, size and
 * bit rate to the manager, reports a code to the listener and then finishes the panel.
 * startActivity builds and shows the panel on the main thread.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.QMiCommon;
import com.tencent.qqgamemi.plugin.QMiConfig;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatViewIntent;
import com.tencent.qqgamemi.srp.media.record.base.ScreenRecorderManager;

/**
 * 启动屏幕录制接口
 */
public class SystemRecordDialog extends FloatPanel {
	private static final String TAG = "SystemRecordDialog";
	/**
	 * Held per instance, so each dialog keeps the context and listener it was created with.
	 */
	private Context mContext;
	/**
	 * The output path, size and bit rate are not used by the panel itself; they are only passed to
	 * ScreenRecorderManager along with the result.
	 */
	private String mVideoFilePath;
	private int mBitRate;
	private int mWidth;
	private int mHeight;
	private OnSystemRecorderPermissionListener mOnSystemRecorderPermissionListener;
	
	public SystemRecordDialog(Context context, OnSystemRecorderPermissionListener listener, 
			String mVideoFilePath, int width, int height, int bitrate) {
		super(context, QMiConfig.getInstance().getSupportedOrientation());
		unFocuseWindow();
		mContext = context;
		mOnSystemRecorderPermissionListener = listener;
		this.mVideoFilePath	= mVideoFilePath;
		this.mWidth = width;
		this.mHeight = height;
		this.mBitRate = bitrate;
		LogUtil.i(TAG, "SystemRecordDialog  constructor ");
	}
	
	@Override
	public void show() {
		super.show();
		LogUtil.i(TAG, "SystemRecordDialog  show ");
		// Every call to show starts a record request through the manager, passing this panel along
		// with its context and listener.
		ScreenRecorderManager.getInstance().startRecord(this, mContext, mOnSystemRecorderPermissionListener);
	}
	
	@Override
	protected void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, "SystemRecordDialog  onCreate ");
		setContentView(new LinearLayout(mContext));
		setBackgroundResource(android.R.color.transparent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(TAG, "SystemRecordDialog  onStart ");
	}

	@Override
	protected void onNewIntent(FloatViewIntent intent) {
		super.onNewIntent(intent);
		LogUtil.i(TAG, "SystemRecordDialog  onNewIntent ");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "SystemRecordDialog  onActivityResult "  + resultCode);
		// The manager is given the result before the listener is notified.
		ScreenRecorderManager.getInstance().onActivityResult(mContext, requestCode, resultCode, data, mVideoFilePath, mWidth, mHeight, mBitRate);
		if (mOnSystemRecorderPermissionListener != null)
		{
			// Maps the activity result to a listener code: RESULT_OK gives 1001, and any other
			// code, including a cancel, gives -10012.
			int result=resultCode == Activity.RESULT_OK ? 1001 : -10012;
			mOnSystemRecorderPermissionListener.onResult(result);
		 
		}
		
		// Finishing after one result means each panel handles a single capture request.
		this.finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		LogUtil.i(TAG, "SystemRecordDialog  finish ");

	}
	@Override
	public void onStop() {
		super.onStop();
		LogUtil.i(TAG, "SystemRecordDialog  onStop ");
		
	}
	
	@Override
	public void onFloatPanelResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "SystemRecordDialog  onFloatPanelResult "  + resultCode);
		// Uses the same forwarding and result mapping as onActivityResult, for results delivered
		// to the float panel.
		ScreenRecorderManager.getInstance().onActivityResult(mContext, requestCode, resultCode, data, mVideoFilePath, mWidth, mHeight, mBitRate);
		if (mOnSystemRecorderPermissionListener != null)
		{
			int result=resultCode == Activity.RESULT_OK ? 1001 : -10012;
			mOnSystemRecorderPermissionListener.onResult(result);
		}
		
		this.finish();
	}
	
	public static void startActivity(final Context context,final OnSystemRecorderPermissionListener listener,final String mVideoFilePath,
			int width,int height,int bitrate) {
		QMiCommon.runOnMain(new Runnable() {
			public void run() {
				// The runnable captures the parameters and uses them on the main thread; show
				// starts the record request, and hide keeps the panel from being seen.
				SystemRecordDialog dialog = new SystemRecordDialog(context,listener,mVideoFilePath,width,height,bitrate);
				dialog.show();
				dialog.hide();
			}
		});
	}
	
	/**
	 * 监听录屏权限获取结果
	 *
	 */
	public interface OnSystemRecorderPermissionListener {
		void onResult(int result);
	}
	
}
