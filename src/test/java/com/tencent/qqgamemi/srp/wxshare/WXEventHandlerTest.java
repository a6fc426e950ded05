/*
 * Checks that WXEventHandler turns a webpage share and a video share into SendMessageToWX requests
 * that carry the given scene, title, description and URL. Before each test, setUp clears the
 * requests WXApiStandIn has recorded and registers the app on the handler singleton, so the list
 * holds only this test's requests. The requests are then read back in the order they were sent.
 */
package com.tencent.qqgamemi.srp.wxshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEventHandlerTest {

    private WXEventHandler handler;

    @Before
    public void setUp() {
        WXApiStandIn.reset();
        Context context = RuntimeEnvironment.getApplication();
        handler = WXEventHandler.getInstance();
        handler.registerApp(context, "wx0123456789");
    }

    @Test
    public void shareRequestsCarryTitleDescriptionAndPageOrVideo() throws Exception {
        // The page share gets a null Bitmap and the video share a thumbnail path that does not
        // exist, and both calls must still return true.
        assertTrue(handler.shareWXSceneSession("http://127.0.0.1/page.html", "My clip", "Look at this", (android.graphics.Bitmap) null));
        assertTrue(handler.shareVideoToWX(SendMessageToWX.Req.WXSceneTimeline, "http://127.0.0.1/v.mp4",
                "Video title", "Video desc", "/no/such/thumb.jpg"));
        // The requests may be recorded after the calls return, so this polls until both are there;
        // index 0 is the page share and index 1 the video share.
        List<BaseReq> sent = waitForRequests(2);

        SendMessageToWX.Req page = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, page.scene);
        assertEquals("My clip", page.message.title);
        assertEquals("Look at this", page.message.description);
        assertEquals("http://127.0.0.1/page.html", ((WXWebpageObject) page.message.mediaObject).webpageUrl);

        SendMessageToWX.Req video = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, video.scene);
        assertEquals("Video title", video.message.title);
        assertEquals("Video desc", video.message.description);
        assertEquals("http://127.0.0.1/v.mp4", ((WXVideoObject) video.message.mediaObject).videoUrl);
    }

    private static List<BaseReq> waitForRequests(int count) throws InterruptedException {
        // Polls at most 500 times every 10 ms, about 5 seconds. Whatever is recorded is returned
        // even if the list is short, so a missing request fails on get below.
        for (int i = 0; i < 500 && WXApiStandIn.sentRequests().size() < count; i++) {
            Thread.sleep(10);
        }
        return WXApiStandIn.sentRequests();
    }
}
