package com.tencent.component.plugin;

import android.app.Fragment;

/**
 * Stand-in for the plug-in host's PluginFragment (the host program is not part of this project):
 * a plug-in screen that the host shows in its own activity.
 */
public class PluginFragment extends Fragment {
}
