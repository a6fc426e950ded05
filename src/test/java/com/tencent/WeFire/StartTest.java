/*
 * Drives the start sequence end to end. A local ProtocolServer answers the feature whitelist and
 * collects reports, and the auth_hosts preference points the client at it. The game then signs in,
 * MainActivity is built, and the test waits first for the plug-in to load and then for the
 * manual-record dialog. It walks the windows registered with WindowManagerGlobal and describes and
 * paints each one into a single bitmap. After a pause for late reports, it checks that a window
 * other than the activity's own is visible and that exactly one show_recorder report arrived.
 */
package com.tencent.WeFire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;


import com.tencent.qqgamemi.QmiCorePluginManager;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.UiTestSupport;
import com.tencent.qt.server.ProtocolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the game's MainActivity under Robolectric (the plug-in host here), lets its
 * start-up run, prints every window on the screen with the texts it shows, and writes the screen
 * to target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Reads a private list of the WindowManagerGlobal singleton by reflection and returns a copy,
     * so windows added or removed while the caller loops do not change that list. mViews and
     * mParams hold the same window at the same index.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> global(String field) throws Exception {
        Class<?> c = Class.forName("android.view.WindowManagerGlobal");
        Object global = c.getMethod("getInstance").invoke(null);
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return new ArrayList<T>((List<T>) f.get(global));
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getContentDescription() != null) {
            out.append(" [").append(view.getContentDescription()).append(']');
        }
        // Each line ends with the size. For example, a visible TextView showing "Rec" at 120 by 48
        // gives TextView "Rec" 120x48.
        out.append(" ").append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Runs the main looper and the network threads until cond holds (at most 10 s). */
    private static void idleUntil(java.util.function.BooleanSupplier cond) throws Exception {
        // 200 rounds of 50 ms bound the wait at 10 s, and the sleep gives background threads time
        // to run. On timeout the loop just ends, leaving the failure to the assertions.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs the work posted during the last round, even when cond already held at
        // the start.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void start() throws Exception {
        // The game's servers (stand-ins on this machine): the whitelist allows moment and manual recording.
        Context app = RuntimeEnvironment.getApplication();
        UiTestSupport.phoneWithGameOnTop(app);
        ProtocolServer server = new ProtocolServer().start();
        server.putSdkFeature(app.getPackageName(), 1, 3);
        // commit writes the preference synchronously, so the client sees the local port before
        // MainActivity starts.
        app.getSharedPreferences("mgc_config", Context.MODE_PRIVATE).edit().putString("auth_hosts", "127.0.0.1:" + server.getPort()).commit();

        com.tencent.msdk.api.WGPlatform.WGLogin(com.tencent.msdk.consts.EPlatform.ePlatform_QQ);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> QmiCorePluginManager.getInstance().isLoaded());
        idleUntil(() -> SrpUIController.getInstance().isManualDialogShowing());

        List<View> views = global("mViews");
        List<WindowManager.LayoutParams> params = global("mParams");
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Areas that no window covers stay black in the screenshot.
        canvas.drawColor(Color.BLACK);
        StringBuilder out = new StringBuilder("The screen shows " + views.size() + " window(s):\n");
        boolean floatWindow = false;
        for (int i = 0; i < views.size(); i++) {
            View root = views.get(i);
            WindowManager.LayoutParams lp = params.get(i);
            out.append("window ").append(i).append(" (").append(lp.getTitle()).append(") at ")
                    .append(lp.x).append(',').append(lp.y).append(":\n");
            describe(root, "  ", out);
            // Any visible window other than the activity's decor view counts as the floating
            // record button.
            if (root != decor && root.getVisibility() == View.VISIBLE) {
                floatWindow = true;
            }
            canvas.save();
            // The decor view is drawn from the bitmap's origin, while other windows are shifted to
            // their layout position. restore undoes the shift before the next window, which paints
            // over the earlier ones.
            if (root != decor) {
                canvas.translate(lp.x, lp.y);
            }
            root.draw(canvas);
            canvas.restore();
        }
        System.out.println(out);
        File png = new File("target/start-screenshot.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // A further 1.5 s of looping lets reports sent after the screenshot reach the server
        // before it stops.
        long settled = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        // Stopping the server before the assertions keeps it from running on when one of them
        // fails.
        server.stop();
        assertTrue("the record float button shows", floatWindow);
        // The start signs in once, so the shown button is reported once.
        assertEquals(1, server.reports.stream().filter(r -> "show_recorder".equals(r.sub_action)).count());
    }
}
