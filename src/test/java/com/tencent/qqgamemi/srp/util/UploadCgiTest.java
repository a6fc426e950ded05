/*
 * Runs the thumbnail upload through PBProxyManager and the WeChat short-video share through
 * UploadWXSmallVideoUtil against a local UploadCgiServer, after UploadTestSupport.login signs in
 * against a ProtocolServer. setUp points the two static QMiCommon URL fields at the CGI server
 * before any job starts, and tearDown stops both servers. Each job reports to an Answer, which
 * stores either the result or a Throwable in an AtomicReference. waitFor runs the main looper
 * until something arrives and turns a stored Throwable into a test failure.
 */
package com.tencent.qqgamemi.srp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.http.upload.UploadTestSupport;
import com.tencent.qqgamemi.srp.protocol.pbproxy.BaseProxy;
import com.tencent.qqgamemi.srp.protocol.pbproxy.PBProxyManager;
import com.tencent.qt.server.ProtocolServer;
import com.tencent.standin.upload.FtnHandlerServer;
import com.tencent.standin.upload.UploadCgiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The picture and short-video CGI jobs: the thumbnail URL comes back, and a WeChat short-video
 * share reports its result.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadCgiTest {
    /**
     * Both servers are created fresh for every test and stopped in tearDown.
     */
    private ProtocolServer server;
    private UploadCgiServer cgi;

    @Before
    public void setUp() throws Exception {
        cgi = new UploadCgiServer();
        server = new ProtocolServer().start();
        UploadTestSupport.login(server);
        // These URL fields are static, so they must be set after cgi exists and before any job
        // reads them; the third test overwrites them with its own handler.
        QMiCommon.PIC_UPLOAD_URL = cgi.getPicUploadUrl();
        QMiCommon.SHARE_WX_SHORT_VIDEO_URL = cgi.getShareWxUrl();
    }

    @After
    public void tearDown() {
        cgi.stop();
        server.stop();
    }

    @Test
    public void thumbnailUrlComesBack() throws Exception {
        // The test expects the thumbnail of clip-320x180.png to be filed under clip.mp4 in
        // VideoMapListCache, so renaming this file changes the key checked at the end.
        File img = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip-320x180.png");
        // A blank 32x18 RGB image encoded as PNG gives real image bytes to upload; they are read
        // back so they can be compared with what the server stored.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 18, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", img);
        byte[] bytes = Files.readAllBytes(img.toPath());
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        PBProxyManager.getInstance().uploadVideoThumnail(img.getPath(), new Answer(answer));
        Object url = waitFor(answer);

        // The returned URL is used to look up the stored upload on the CGI server, which must hold
        // exactly the bytes of the PNG.
        assertArrayEquals(bytes, cgi.getFile((String) url));
        assertEquals(url, VideoMapListCache.getVideoThumbnailByVideoName("clip.mp4"));
    }

    @Test
    public void shortVideoShareReportsItsResult() throws Exception {
        File video = file("short.mp4", 6000);
        VideoInfo info = new VideoInfo();
        info.localSourceUrl = video.getPath();
        // The share job finds this record by the video's path, and this videoId has to arrive at
        // the server in the share request.
        info.videoId = "900_abc";
        VideoMapListCache.addOrUpadteVideoUploadInfoByPath(info);
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        new UploadWXSmallVideoUtil(video.getPath(), new Answer(answer)).upload();
        UploadWXSmallVideoUtil.Param param = (UploadWXSmallVideoUtil.Param) waitFor(answer);

        assertEquals("900_abc", cgi.getLastShare().videoid.utf8());
        assertArrayEquals(Files.readAllBytes(video.toPath()), cgi.getFile(param.videoUrl));
    }

    @Test
    public void answerWithoutReplyHeaderReportsAnError() throws Exception {
        FtnHandlerServer plain = new FtnHandlerServer(); // answers 200 without a ProtoBody header
        // The chained assignment points both jobs at the same handler, which answers without the
        // reply header, so both must end in onError or onCancel.
        QMiCommon.PIC_UPLOAD_URL = QMiCommon.SHARE_WX_SHORT_VIDEO_URL = "http://127.0.0.1:" + plain.getPort() + "/ftn_handler";
        File img = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot-320x180.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 18, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", img);
        VideoInfo info = new VideoInfo();
        info.localSourceUrl = file("late.mp4", 6000).getPath();
        info.videoId = "900_def";
        VideoMapListCache.addOrUpadteVideoUploadInfoByPath(info);
        final AtomicReference<Object> thumb = new AtomicReference<Object>();
        final AtomicReference<Object> share = new AtomicReference<Object>();
        PBProxyManager.getInstance().uploadVideoThumnail(img.getPath(), new Answer(thumb));
        new UploadWXSmallVideoUtil(info.localSourceUrl, new Answer(share)).upload();
        // Both jobs run at once, so the loop waits until each reference holds something: at most
        // 1000 rounds of 10 ms, about 10 seconds.
        for (int i = 0; i < 1000 && (thumb.get() == null || share.get() == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // This handler belongs to this test alone, so it is stopped here; tearDown still stops cgi
        // and server.
        plain.stop();

        // String.valueOf puts whatever arrived instead of an error into the failure message.
        assertTrue(String.valueOf(thumb.get()), thumb.get() instanceof Throwable);
        assertTrue(String.valueOf(share.get()), share.get() instanceof Throwable);
    }

    /**
     * Seeding Random with the size makes the bytes repeatable, so a 6000-byte file has the same
     * content on every run.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Waits at most 1000 rounds of idling the main looper and sleeping 10 ms. If nothing has
     * arrived, assertNotNull fails; an error or cancel is rethrown as an AssertionError that
     * carries its message.
     */
    private static Object waitFor(AtomicReference<Object> answer) throws InterruptedException {
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(answer.get());
        if (answer.get() instanceof Throwable) {
            throw new AssertionError(answer.get());
        }
        return answer.get();
    }

    /**
     * onError joins the code and message with a space, so code 5 with message bad is stored as the
     * Throwable "5 bad"; onCancel stores "cancelled".
     */
    private static class Answer implements BaseProxy.Callback<Object> {
        private final AtomicReference<Object> answer;

        Answer(AtomicReference<Object> answer) {
            this.answer = answer;
        }

        @Override
        public void onResponse(Object result) {
            answer.set(result);
        }

        @Override
        public void onError(Integer errorCode, String message) {
            answer.set(new Throwable(errorCode + " " + message));
        }

        @Override
        public void onCancel() {
            answer.set(new Throwable("cancelled"));
        }
    }
}
