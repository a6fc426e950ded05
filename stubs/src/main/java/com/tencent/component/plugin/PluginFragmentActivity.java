package com.tencent.component.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Part of the plug-in host stand-in (the host program is not part of this project): the host
 * activity that shows a plug-in's {@link PluginFragment}, named by class in its intent.
 */
public class PluginFragmentActivity extends Activity {

    static final String EXTRA_FRAGMENT = "plugin_fragment_class";

    static final String EXTRA_PLUGIN_ID = "plugin_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT)).newInstance();
                fragment.setArguments(getIntent().getExtras());
                getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            } catch (Exception e) {
                finish();
            }
        }
    }
}
