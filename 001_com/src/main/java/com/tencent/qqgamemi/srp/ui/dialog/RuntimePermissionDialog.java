/*
 * Checks the storage-write and record-audio permissions and, when either is missing, uses a
 * transparent float panel to ask for the missing ones. onCreate takes a snapshot of both; if both
 * are held, it reports success and finishes without setting any content. Otherwise onStart issues
 * the request. onRequestPermissionsResult maps each returned permission to its grant result and
 * reports both values through notifyPermissionListener. Each handled outcome ends in finish, so a
 * panel serves only one request.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.LinearLayout;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;
import com.tencent.qqgamemi.srp.util.PermissionUtil;
import com.tencent.qqgamemi.srp.util.PermissionUtil.OnCheckRuntimePermissionListener;
import com.tencent.qqgamemi.srp.util.PermissionUtil.PermissionResult;

/**
 * 通过透明悬浮窗申请运行时权限
 *
 */
public class RuntimePermissionDialog extends FloatPanel {
	private final static String TAG = "RuntimePermissionDialog";
	private Context mContext;
	private OnCheckRuntimePermissionListener mPermissionListener;
	/**
	 * Snapshots from onCreate; they decide whether onStart sends a request, and they serve as
	 * defaults for permissions absent from the result.
	 */
	private boolean hasRecordAudioPermission;
	private boolean hasStoragePermission;
	
	public RuntimePermissionDialog(Context context, OnCheckRuntimePermissionListener listener) {
		super(context, QMiConfig.getInstance().getSupportedOrientation());
		this.mContext = context;
		this.mPermissionListener = listener;
	}
	
	@Override
	protected void onCreate() {
		super.onCreate();
		
		hasRecordAudioPermission = PermissionUtil.hasRecordAudioPermission(mContext);
		hasStoragePermission = PermissionUtil.hasWriteExternalStoragePermission(mContext);
		
		if(hasRecordAudioPermission && hasStoragePermission) {
			notifyPermissionListener(true, true);
			finish();
			return;
		}
		
		setContentView(new LinearLayout(mContext));
		setBackgroundResource(android.R.color.transparent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if(!hasRecordAudioPermission || !hasStoragePermission) {
			checkRuntimePermissions();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.i(TAG, "onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}
	
	
	/**
	 * 通知申请权限监听回调
	 * @param isStorageAllow
	 * @param isRecordAudioAllow
	 */
	private void notifyPermissionListener(boolean isStorageAllow, boolean isRecordAudioAllow) {
		// The result array always lists storage first and record audio second, whatever was
		// requested.
		PermissionResult[] result = {
				new PermissionResult(Manifest.permission.WRITE_EXTERNAL_STORAGE, isStorageAllow),
				new PermissionResult(Manifest.permission.RECORD_AUDIO, isRecordAudioAllow),
		};
		if(mPermissionListener != null) {
			mPermissionListener.onResult(result);
		}
	}

	private void checkRuntimePermissions() {
		String[] permissions = null;
		// Below Android M no runtime request is made, so permissions stays null and the listener
		// is told both permissions are granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			LogUtil.i(TAG, "storage permission" + ": " + hasStoragePermission +
					", audio permission: " + hasRecordAudioPermission);
			// Request codes 0, 512 and 1024 mean both, storage only and audio only;
			// onRequestPermissionsResult parses the grants only for these three codes.
			if (!hasStoragePermission && !hasRecordAudioPermission) {
				permissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
				requestPermissions(false, permissions, 0);
			} else if (!hasStoragePermission) {
				permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
				requestPermissions(false, permissions, 512);
			} else if (!hasRecordAudioPermission) {
				permissions = new String[]{Manifest.permission.RECORD_AUDIO};
				requestPermissions(false, permissions, 1024);
			}
		}

		if (permissions == null) {
			notifyPermissionListener(true, true);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	protected void onFloatPanelResult(int requestCode, int resultCode, Intent data) {
		super.onFloatPanelResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogUtil.w(TAG, "onRequestPermissionsResult is called");
		// When the arrays are null, the current permission state is queried again instead of being
		// read from the result.
		if(permissions == null || grantResults == null) {
			LogUtil.e(TAG, "permissions or grantResults is null");
			notifyPermissionListener(PermissionUtil.hasWriteExternalStoragePermission(mContext),
					PermissionUtil.hasRecordAudioPermission(mContext));
			finish();
			return;
		}

		int permissionLength = permissions.length;
		int grantResultLength = grantResults.length;

		LogUtil.i(TAG, "requestCode :" + requestCode + " permissionLength:"+permissionLength+" grantResultLength:"+grantResultLength);

		// Empty arrays, or arrays of different lengths, fall back to the same fresh query.
		if(permissionLength < 1 || grantResultLength < 1 || permissionLength != grantResultLength) {
			notifyPermissionListener(PermissionUtil.hasWriteExternalStoragePermission(mContext),
					PermissionUtil.hasRecordAudioPermission(mContext));
			finish();
			return;
		}

		// Starting from the snapshot keeps the earlier value for a permission that was not
		// requested; for example, code 1024 with audio granted reports storage true from the
		// snapshot and audio true.
		boolean grantRecordAudio = hasRecordAudioPermission;
		boolean grantStorage = hasStoragePermission;

		if (requestCode == 0 || requestCode == 512 || requestCode == 1024) {
			for (int i = 0; i < permissions.length; i++) {
				boolean result = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
					grantStorage = result;
				} else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
					grantRecordAudio = result;
				}
			}

			LogUtil.i(TAG, "getStoragePermission :" + grantStorage + " getRecordAudioPermission:" + grantRecordAudio);

			notifyPermissionListener(grantStorage, grantRecordAudio);

		} else {
			// An unknown request code also reports the freshly queried state.
			notifyPermissionListener(PermissionUtil.hasWriteExternalStoragePermission(mContext),
					PermissionUtil.hasRecordAudioPermission(mContext));
		}

		finish();
	}

	/**
	 * 创建并启动窗口
	 * @param context
	 * @param listener
	 */
	public static void startActivity(final Context context, final OnCheckRuntimePermissionListener listener) {
		QMiCommon.runOnMain(new Runnable() {
			public void run() {
				// Runs on the main thread, where the panel is shown and then hidden at once.
				RuntimePermissionDialog dialog = new RuntimePermissionDialog(context, listener);
				dialog.show();
				dialog.hide();
			}
		});
	}
}
