/*
 * Shows a non-cancelable notification dialog over a transparent, edge-to-edge host activity.
 * onCreate restyles the activity window before the superclass call. onCreateView inflates a
 * background layout and opens the dialog, passing it a handler that holds this fragment.
 * onDestroyView dismisses the dialog so it does not outlive the fragment's view.
 */
package com.tencent.qqgamemi.srp.miui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.miui.SDKMiuiNotifyDialog;
import com.tencent.qqgamemi.plugin.dpsrp.R;

public class MiuiNotifyFragment extends PluginFragment {
	private static String TAG = "MiuiNotifyFragment";
	private View miuiView = null;
	private Context mContext = null;
	private Handler mHandler = new MiuiNotifyHandler(this);
	private SDKMiuiNotifyDialog mMiuiDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and window attributes are changed before super.onCreate. The raw flag bit is
		// ORed into the current attributes, which are then written back to the window.
		getActivity().setTheme(R.style.myTransparent);
		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();  
		params.flags |= 1024;  
		getActivity().getWindow().setAttributes(params);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflating through a clone themed with AppTheme gives this layout that theme's
        // attributes, while the activity keeps the transparent theme set in onCreate.
        View content = inflater.cloneInContext(
                new ContextThemeWrapper(getActivity(), R.style.AppTheme)).
                inflate(R.layout.qmi_miui6_notify_bg, null);
        miuiView = content;
        notifyDialog();
        return miuiView;
    }
    
	private void notifyDialog() {
		SDKMiuiNotifyDialog miuiDialog = new SDKMiuiNotifyDialog.Builder(getActivity(),mHandler).create();
        // Not cancelable, so the back key cannot close it; in this class only onDestroyView
        // dismisses it.
        miuiDialog.setCancelable(false);
        miuiDialog.show();
        mMiuiDialog = miuiDialog;
	}
    
    @Override   
    public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            
    }

    @Override
    public void onDestroyView() {
        if (mMiuiDialog != null) {
            mMiuiDialog.dismiss();
            // Cleared so a second onDestroyView does nothing.
            mMiuiDialog = null;
        }
        super.onDestroyView();
    }
}
