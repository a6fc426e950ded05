/*
 * Tests that the image view in the grid item layout loads its picture through the image loader and
 * reports a load status. Three sources are covered: the first frame of a local mp4, a PNG fetched
 * over HTTP into the file cache, and a missing resource that ends in the fail drawable. Before
 * each test, setUp builds a 40x30 PNG and starts an HttpServer on a free loopback port that serves
 * it only at /a.png and answers 404 for every other path. Each test inflates a fresh view, sets a
 * URL, polls with waitForLoad, then checks the drawable and the cache.
 */
package com.tencent.component.ui.widget.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.component.UtilitiesInitial;
import com.tencent.component.image.ImageLoader;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.sdk.MiniMp4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * The thumbnail view of the moment list (gridview_item): its picture loads through ImageLoader from
 * a local recording (its first frame), or is downloaded over http into the image file cache first.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncMarkImageViewTest {

    /**
     * A new server is created for each test and stopped in tearDown; url() reads its port back
     * because the port is chosen when the socket binds.
     */
    private HttpServer server;
    /**
     * The exact bytes served, kept so the download test can compare the cached file's length with
     * them.
     */
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        // Runs before any view is inflated or the image loader is reached in a test.
        UtilitiesInitial.init(RuntimeEnvironment.getApplication());
        // The 40 px width is what the download test later reads back from the shown bitmap.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, and backlog 0 means the system default, so
        // parallel runs do not clash on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/a.png");
            // A length of -1 tells HttpServer there is no body, so a 404 is sent empty; a 200
            // declares the exact PNG length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            // Closing the exchange completes the response; without it the client would wait for
            // more of the body.
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Inflates the whole gridview_item layout without a parent and returns its image view, so the
     * view has the setup the layout gives it rather than a bare instance.
     */
    private AsyncMarkImageView inflateThumbnail() {
        Context context = RuntimeEnvironment.getApplication();
        View item = LayoutInflater.from(context).inflate(R.layout.gridview_item, null, false);
        return (AsyncMarkImageView) item.findViewById(R.id.imageview_id);
    }

    /**
     * Tries up to 500 times, each time draining the main looper and then sleeping 10 ms. It
     * returns without error on timeout, so the status assertion that follows is what fails.
     */
    private static void waitForLoad(AsyncMarkImageView view) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Runs callbacks posted to the main thread, which is where loader results reach the
            // view and change its status.
            shadowOf(Looper.getMainLooper()).idle();
            int status = view.getImageStatus();
            if (status == AsyncImageable.IMAGE_STATUS_LOADED || status == AsyncImageable.IMAGE_STATUS_FAILED) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void showsFirstFrameOfLocalRecording() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The 64 and 48 passed here are the frame size that the asserts below expect of the shown
        // bitmap.
        assertTrue(MiniMp4.write(video.getAbsolutePath(), 2000, 64, 48));

        AsyncMarkImageView view = inflateThumbnail();
        view.setAsyncImageUrl(video.getAbsolutePath());
        waitForLoad(view);

        assertEquals(AsyncImageable.IMAGE_STATUS_LOADED, view.getImageStatus());
        BitmapDrawable shown = (BitmapDrawable) view.getDrawable();
        assertEquals(64, shown.getBitmap().getWidth());
        assertEquals(48, shown.getBitmap().getHeight());
    }

    @Test
    public void downloadsNetworkImageIntoFileCache() throws Exception {
        AsyncMarkImageView view = inflateThumbnail();
        view.setAsyncImageUrl(url("/a.png"));
        waitForLoad(view);

        assertEquals(AsyncImageable.IMAGE_STATUS_LOADED, view.getImageStatus());
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // The cache is looked up by the same URL string; matching png.length shows that the stored
        // file holds every byte the server sent.
        File cached = ImageLoader.getInstance(RuntimeEnvironment.getApplication()).getImageFile(url("/a.png"));
        assertNotNull(cached);
        assertEquals(png.length, cached.length());
    }

    @Test
    public void showsFailImageWhenServerHasNone() throws Exception {
        AsyncMarkImageView view = inflateThumbnail();
        // A distinct instance, so assertSame below proves that this exact drawable is shown on
        // failure.
        ColorDrawable fail = new ColorDrawable(0xffff0000);
        view.setAsyncFailImage(fail);
        view.setAsyncImageUrl(url("/missing.png"));
        waitForLoad(view);

        assertEquals(AsyncImageable.IMAGE_STATUS_FAILED, view.getImageStatus());
        assertSame(fail, view.getDrawable());
        // A 404 must leave no cache file for that URL.
        assertTrue(ImageLoader.getInstance(RuntimeEnvironment.getApplication()).getImageFile(url("/missing.png")) == null);
    }
}
