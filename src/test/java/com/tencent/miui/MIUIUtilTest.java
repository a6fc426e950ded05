/*
 * Tests MainActivity's MIUI float-window prompt: on a device that reports MIUI V6 and is refused
 * the overlay app-op, setup shows the notify dialog with the V6 text. Ticking the check box and
 * then pressing Ignore closes the dialog and clears the static flag that allows it to show. The
 * order matters: the activity is only built, the app-ops service and the system property are
 * patched, and only then does setup run the lifecycle that checks them.
 */
package com.tencent.miui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tencent.WeFire.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class MIUIUtilTest {

    /**
     * Looks up a view ID by name at runtime, since the dialog's IDs are reached through resources
     * rather than an R class here; an unknown name gives 0.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The app-ops service answers "errored" for every op check: the overlay right is missing. */
    private static void denyOverlay(AppOpsManager appOps) throws Exception {
        // The app-ops manager sends its checks through this private service field, so replacing it
        // changes every answer the manager gives.
        Field service = AppOpsManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        Class<?> type = service.getType();
        // A dynamic proxy of the field's interface type. Any checkOperation method returns
        // MODE_ERRORED; other methods return 0 for int and false for boolean, because a null
        // return for a primitive type would throw NullPointerException inside unrelated calls.
        service.set(appOps, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> method.getName().startsWith("checkOperation") ? AppOpsManager.MODE_ERRORED
                        : method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    @Test
    public void notifyDialogShowsOnMiuiWithoutTheOverlayRightUntilIgnoredForGood() throws Exception {
        // The game's first start on a MIUI V6 phone without the float-window right.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class);
        // get() returns the built activity before any lifecycle call, so its app-ops service can
        // be patched before onCreate reads it.
        Activity activity = start.get();
        denyOverlay((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE));
        // Makes the device report a MIUI version name of V6, which selects the V6 text checked
        // below.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V6");

        // Runs create, start and resume, which is where the prompt is decided and shown.
        start.setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(id(activity, "notify_dialog_context"));
        assertEquals(activity.getString(com.tencent.qqgamemi.plugin.dpsrp.R.string.qmi_notify_dialog_text_v6),
                text.getText().toString());

        // "don't remind" ticked, then Ignore: the prompt does not come back.
        dialog.findViewById(id(activity, "notify_dialog_checkBox")).performClick();
        dialog.findViewById(id(activity, "notify_dialog_btn_ignore")).performClick();
        // Runs work posted by the click so that the dismissal has taken effect before the asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The static flag is now false, which keeps the prompt from coming back on later starts.
        assertFalse(SDKMiuiNotifyDialog.Builder.isShowNotifyDialog());
    }
}

