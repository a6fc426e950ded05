/*
 * Checks that CustomProgressDialog inflates its layout with the message view, and that isDismiss
 * follows show and dismiss alongside isShowing.
 */
package com.tencent.qqgamemi.srp.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomProgressDialogTest {

	@Test
	public void showsPackagedLayoutAndTracksDismissal() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomProgressDialog dialog = CustomProgressDialog.createDialog(activity, true);
		dialog.setMessage("loading");
		TextView message = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
		assertEquals("loading", message.getText().toString());
		// setMessage puts the text into the view, yet that view stays GONE in a dialog made by
		// createDialog(activity, true).
		assertEquals(View.GONE, message.getVisibility());

		dialog.show();
		assertTrue(dialog.isShowing());
		// isDismiss is false while the dialog is showing and becomes true only after dismiss.
		assertFalse(dialog.isDismiss());
		dialog.dismiss();
		assertFalse(dialog.isShowing());
		assertTrue(dialog.isDismiss());
	}
}
