/*
 * A transparent, empty floating panel that hosts the system screen-recording permission request.
 * startActivity builds the panel on the main thread, shows it, which asks ScreenRecorderManager to
 * start recording with this panel as host, and then hides it at once. When the result comes back
 * through onActivityResult or onFloatPanelResult, the stored file path, size and bit rate go to
 * ScreenRecorderManager. The listener then gets a mapped result code, and the panel finishes
 * itself.
 */
package com.tencent.qqgamemi.srp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatViewIntent;
import com.tencent.qqgamemi.srp.media.newapi.ScreenRecorderManager;

public class SystemRecordDialog extends FloatPanel {

	private static final String TAG = "SystemRecordDialog";
	/**
	 * Held per instance, so each dialog keeps the context it was created with.
	 */
	private Context mContext;
	
	/**
	 * The recording settings are only stored here; they reach ScreenRecorderManager when the
	 * permission result arrives, not when recording is first requested.
	 */
	private String mVideoFilePath;
	private int mWidth;
	private int mHeight;
	private int mBitRate;
	
	public interface OnSystemRecorderPermissionListener {
		public void onResult(int resultCode);
	}
	
	/**
	 * Held per instance like mContext, so each request's result goes to its own listener.
	 */
	private OnSystemRecorderPermissionListener mOnSystemRecorderPermissionListener;
	
	public SystemRecordDialog(Context context, OnSystemRecorderPermissionListener listener, 
			String videoFilePath, int width, int height, int bitRate) {
		super(context, QMiConfig.getInstance().getSupportedOrientation());
		mContext = context;
		mOnSystemRecorderPermissionListener = listener;
		
		mVideoFilePath = videoFilePath;
		mWidth = width;
		mHeight = height;
		mBitRate = bitRate;
		LogUtil.i(TAG, "SystemRecordDialog  constructor ");
	}
	
	
	public void show() {
		super.show();
		LogUtil.i(TAG, "SystemRecordDialog  show ");	
		// Passing this panel lets the permission result come back through this panel's result
		// callbacks, where the stored settings are applied.
		ScreenRecorderManager.getInstance().startRecord(this, mContext, mOnSystemRecorderPermissionListener);		
	}
	
    @Override
    protected void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "SystemRecordDialog  onCreate ");
        // An empty LinearLayout on a transparent background keeps the panel invisible while it
        // waits for the result.
        setContentView(new LinearLayout(mContext));
        setBackgroundResource(android.R.color.transparent);

    }

    protected void onStart() {
		super.onStart();
		LogUtil.i(TAG, "SystemRecordDialog  onStart ");
	}

	protected void onNewIntent(FloatViewIntent intent) {
		super.onNewIntent(intent);
		LogUtil.i(TAG, "SystemRecordDialog  onNewIntent ");
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	LogUtil.i(TAG, "SystemRecordDialog  onActivityResult " + resultCode);
    	// The manager handles the result before the listener is told, so by the time onResult runs
    	// the manager has already acted on the stored settings.
    	ScreenRecorderManager.getInstance().onActivityResult(mContext, requestCode, resultCode, data,
    			mVideoFilePath, mWidth, mHeight, mBitRate);
    	if(null!=mOnSystemRecorderPermissionListener){
    		// RESULT_OK maps to 1001; any other code, for example RESULT_CANCELED (0), maps to
    		// -10012.
    		int result = (Activity.RESULT_OK!=resultCode)?-10012:1001;
    		mOnSystemRecorderPermissionListener.onResult(result);     	
    	}
    	// Finishing here closes the hidden panel once the result has been delivered.
    	finish();   	
    }
	
	public void finish() {
		super.finish();
		LogUtil.i(TAG, "SystemRecordDialog  finish ");
	}
	
	public void onStop() {
		super.onStop();
		LogUtil.i(TAG, "SystemRecordDialog  onStop ");
	}
	
	/**
	 * Same handling as onActivityResult: manager first, then the mapped code to the listener, then
	 * finish.
	 */
	public void onFloatPanelResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "SystemRecordDialog  onFloatPanelResult " + resultCode);
    	ScreenRecorderManager.getInstance().onActivityResult(mContext, requestCode, resultCode, data,
    			mVideoFilePath, mWidth, mHeight, mBitRate);
    	if(null!=mOnSystemRecorderPermissionListener){
    		int result = (Activity.RESULT_OK!=resultCode)?-10012:1001;
    		mOnSystemRecorderPermissionListener.onResult(result);     	
    	}
    	finish();
	}
	
	public static void startActivity(final Context context, final OnSystemRecorderPermissionListener listener,
			final String videoFilePath, final int width, final int height, final int bitRate) {
		// The panel is created and shown on the main thread, so callers may invoke this from any
		// thread; hide keeps it out of sight while it stays alive until a result finishes it.
		QMiCommon.runOnMain(new Runnable() {
			@Override
			public void run() {
				SystemRecordDialog dialog = new SystemRecordDialog(context, listener, videoFilePath, width, height, bitRate);
				dialog.show();
				dialog.hide();
			}
		});
	}

}
