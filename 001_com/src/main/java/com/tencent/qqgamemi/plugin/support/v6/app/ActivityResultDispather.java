/*
 * Runs one outside activity, or a runtime permission request, on behalf of a floating panel and
 * hands the outcome back to FloatViewManager. onActivityCreated reads the record id, the caller's
 * request code, the move-to-back flag, the permission list and the intent from the arguments, then
 * launches once. onActivityResult or onRequestPermissionsResult finishes the host activity and
 * forwards the result, tagged with the record id and the caller's request code.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.component.utils.log.LogUtil;

public class ActivityResultDispather extends PluginFragment {
	/**
	 * Fixed code for this fragment's own launch; the caller's code travels separately in
	 * mRequestCode, and that is the one passed back.
	 */
	private static final int REQUEST_CODE_DISPATHER = 1;
	private int mRequestCode;
	private int mRecordId;
	private boolean mMoveTaskToBack;
	private String mPermissions[];
	private String TAG = "ActivityResultDispather";
	public static String PARAMS_RECORD_ID = "panel_record_id";
	public static String PARAMS_ACTIVITY_INTENT = "activity_intent";
	public static String PARAMS_REQUEST_CODE = "request_code";
	public static String PARAMS_MOVE_TASK_TO_BACK = "move_task_to_back";
	public static String PARAMS_REQUEST_PERMISSIONS = "check_permission";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments are read on every creation, so a restored fragment still knows its
		// request.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mRequestCode = bundle.getInt(PARAMS_REQUEST_CODE);
			mRecordId = bundle.getInt(PARAMS_RECORD_ID);
			mMoveTaskToBack = bundle.getBoolean(PARAMS_MOVE_TASK_TO_BACK);
			mPermissions = bundle.getStringArray(PARAMS_REQUEST_PERMISSIONS);
		}
		// A restored fragment does not relaunch, so the outside activity is not started a second
		// time after recreation.
		if (savedInstanceState != null) {
			LogUtil.i(TAG, "onActivityCreated bundle is not null!");
		} else {
			LogUtil.i(TAG, "bundle is null!");
			Intent intent = null;
			if (bundle != null) {
				intent = bundle.getParcelable(PARAMS_ACTIVITY_INTENT);
			}
			if (intent != null) {
				// The float view is sent to the back before the launch and brought to the front
				// again in onActivityResult.
				if (mMoveTaskToBack) {
					FloatViewManager.getDefaultViewManager().moveTaskToBack();
				}
				// The permission request is reached only when an intent is also present, and it
				// uses the caller's request code rather than REQUEST_CODE_DISPATHER.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissions != null && mPermissions.length > 0) {
					getActivity().requestPermissions(mPermissions, mRequestCode);
				} else {
					startActivityForResult(intent, REQUEST_CODE_DISPATHER);
				}
			} else {
				// Without an intent there is nothing to wait for, so the host activity closes at
				// once.
				getActivity().finish();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_DISPATHER) {
			if (mMoveTaskToBack) {
				FloatViewManager.getDefaultViewManager().broughtToFront();
			}
			getActivity().finish();
			LogUtil.i(TAG, "onActivityResult is called:" + resultCode);
			// The host activity is finished before the result is forwarded to the panel identified
			// by mRecordId.
			FloatViewManager.getDefaultViewManager().dispatchActivityResult(mRecordId, mRequestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogUtil.i(TAG, "onRequestPermissionsResult is called:" + requestCode);
		getActivity().finish();
		FloatViewManager.getDefaultViewManager().dispatchPermissionsResult(mRecordId, mRequestCode, permissions, grantResults);
	}
}
