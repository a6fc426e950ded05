/*
 * Hosts the video preview screen as a plugin fragment and hands all UI behaviour to a
 * PreviewUiLogic in FRAGMENT mode. onCreate sets the window's keyboard behaviour and builds the
 * logic object. onCreateView only inflates the layout. onViewCreated then passes the view, the
 * arguments and the saved state to the logic. Configuration changes and back presses are
 * forwarded, and the logic's return value decides whether the back press was handled.
 */
package com.tencent.qqgamemi.srp.ui.preview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.component.plugin.PluginFragment;
import com.tencent.qqgamemi.plugin.dpsrp.R;

public class PreviewFragment extends PluginFragment {

    private PreviewUiLogic mUiLogic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard starts hidden, and the window resizes rather than pans when the keyboard
        // appears.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Created before the view exists; it gets the view only in onViewCreated.
        mUiLogic = new PreviewUiLogic(getActivity(), PreviewUiLogic.UIMode.FRAGMENT);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout attributes are not resolved against
        // the container.
        return inflater.inflate(R.layout.dialog_video_preview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // The logic's view setup runs before its onViewCreated, following the fragment's own
        // order.
        mUiLogic.onCreateView(view, savedInstanceState);
        mUiLogic.onViewCreated(bundle, view, savedInstanceState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mUiLogic.onConfigurationChanged(newConfig);
    }

    protected boolean onBackPressed() {
        return mUiLogic.onBackPressed();
    }
}
