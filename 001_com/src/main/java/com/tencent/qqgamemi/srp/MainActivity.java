/*
 * An activity whose only behaviour is the base Activity creation; it sets no content view.
 */
package com.tencent.qqgamemi.srp;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
