/*
 * Uploads generated files through the video upload manager against a local protocol server and FTN
 * handler server, then checks the results from both sides. It looks at the bytes and request
 * counts the handler saw, the messages and timelines the protocol server received, the progress
 * callbacks, and the task state stored in the entity manager. setUp starts both servers, tells the
 * protocol server where the handler listens, and signs in before the manager is fetched. Each test
 * waits on the task's status by polling while pumping the main looper.
 */
package com.tencent.qqgamemi.srp.http.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qt.qq.herotimesvr.GameTagInfo;
import com.squareup.wire.Wire;
import com.tencent.component.net.http.upload.IUploadTaskCallback;
import com.tencent.component.net.http.upload.UploadTask;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.model.SCRPluginEntityManager;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.standin.upload.FtnHandlerServer;
import com.tencent.qt.server.ProtocolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A recorded video goes up through the upload manager: apply (protocol server stand-in), pieces
 * to the FTN handler stand-in, timeline report.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest {
    private ProtocolServer server;
    private FtnHandlerServer ftn;
    private VideoUploadManager manager;

    @Before
    public void setUp() throws Exception {
        // The handler starts first because the protocol server must be given its address and port
        // before sign-in.
        ftn = new FtnHandlerServer();
        server = new ProtocolServer().start();
        server.setUploadHost(ftn.getIp(), ftn.getPort());
        UploadTestSupport.login(server);
        manager = VideoUploadManager.getInstance(0L);
    }

    @After
    public void tearDown() {
        ftn.stop();
        server.stop();
    }

    @Test
    public void recordedFileUploadsWholeWithProgressAndStoredState() throws Exception {
        File video = video("whole.mp4", 300000);
        VideoUploadTask task = newTask(video);
        // 200 'h' characters: the NUL chars of a fresh array are replaced, giving a long tag value
        // to check it arrives unchanged.
        String hero = new String(new char[200]).replace('\0', 'h');
        // This describe, with the hero tag as extra JSON, replaces the one newTask saved and is
        // the one the timeline report is checked against.
        VideoMapListCache.saveOrUpdateVideoDescribe(video.getPath(), "clip", "{\"hero\":\"" + hero + "\"}", false);
        final List<Long> progress = new ArrayList<Long>();
        task.uploadTaskCallback = new Callback() {
            @Override
            public void onUploadProgress(UploadTask t, long totalSize, long sentDataSize) {
                progress.add(sentDataSize);
            }
        };
        assertTrue(manager.upload(task));
        waitForStatus(task, UploadTask.STATUS_SUCCESS);

        Map<String, byte[]> held = ftn.getFiles();
        // The handler must hold exactly one file, equal byte for byte to the source.
        assertEquals(1, held.size());
        assertArrayEquals(Files.readAllBytes(video.toPath()), held.values().iterator().next());
        // Progress ends at the full 300000 bytes and arrives in at least three callbacks.
        assertEquals(300000L, (long) progress.get(progress.size() - 1));
        assertTrue(progress.size() >= 3);
        assertTrue(server.received.contains("1051/3"));
        // The timeline's tag_info bytes are decoded as GameTagInfo, and the first key-value must
        // carry the full 200-character value.
        GameTagInfo tags = new Wire().parseFrom(server.timelines.get(0).video_info.tag_info.toByteArray(), GameTagInfo.class);
        assertEquals(hero, tags.kv_list.get(0).value.utf8());

        UploadTask stored = storedTask(video);
        assertEquals(UploadTask.STATUS_SUCCESS, stored.getTaskStatus());
        assertEquals(300000L, stored.getSentFileSize());
        // resumeBusinessData is called on the stored task before its videoId is read and compared
        // with the live task's.
        stored.resumeBusinessData();
        assertEquals(task.videoId, ((VideoUploadTask) stored).videoId);
    }

    @Test
    public void cancelStopsTheUpload() throws Exception {
        File video = video("cancel.mp4", 2000000);
        final VideoUploadTask task = newTask(video);
        task.uploadTaskCallback = new Callback() {
            @Override
            public void onUploadProgress(UploadTask t, long totalSize, long sentDataSize) {
                // Cancels from the first progress callback, so only part of the 2000000 bytes can
                // have been sent.
                t.cancle();
            }
        };
        assertTrue(manager.upload(task));
        waitForStatus(task, UploadTask.STATUS_CANCELLED);
        // After a 200 ms settle, the handler's request count must not grow over a further 300 ms.
        Thread.sleep(200);
        int requests = ftn.getRequestCount();
        Thread.sleep(300);
        assertEquals(requests, ftn.getRequestCount());
        assertTrue(ftn.getFiles().values().iterator().next().length < 2000000);
        // A cancelled task is also gone from the manager's list.
        assertTrue(!manager.getTaskList().contains(task));
    }

    @Test
    public void errorAnswerOrFailedPieceEndsFailed() throws Exception {
        // the handler answers an error: the SHA-1 sent does not match the bytes
        VideoUploadTask bad = newTask(video("badsha.mp4", 1000));
        bad.sha1 = "0000000000000000000000000000000000000000";
        assertTrue(manager.upload(bad));
        waitForStatus(bad, UploadTask.STATUS_FAILED);
        // The handler's error code ends up on the task as errorCode.
        assertEquals(FtnHandlerServer.RET_SHA1_MISMATCH, bad.errorCode);

        // the handler cannot be reached
        ftn.stop();
        VideoUploadTask lost = newTask(video("lost.mp4", 1000));
        assertTrue(manager.upload(lost));
        waitForStatus(lost, UploadTask.STATUS_FAILED);
        assertEquals(UploadTask.STATUS_FAILED, storedTask(new File(lost.uploadFilePath)).getTaskStatus());
    }

    /**
     * Each task gets a describe entry for its path, with null extra, before it is uploaded.
     */
    private static VideoUploadTask newTask(File video) {
        VideoUploadTask task = new VideoUploadTask();
        task.uploadFilePath = video.getPath();
        VideoMapListCache.saveOrUpdateVideoDescribe(video.getPath(), "clip", null, false);
        return task;
    }

    /**
     * The random content is seeded by the size, so each file has the same bytes on every run;
     * files go in the manual video folder.
     */
    private static File video(String name, int size) throws Exception {
        File file = new File(PathUtil.getManualVideoPath(), name);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Finds the persisted task by upload file path among all stored tasks, and fails the test when
     * none matches.
     */
    private static UploadTask storedTask(File video) {
        for (UploadTask t : SCRPluginEntityManager.getInstance().getEntityManager(UploadTask.class, null).findAll()) {
            if (video.getPath().equals(t.uploadFilePath)) {
                return t;
            }
        }
        fail("not stored: " + video);
        return null;
    }

    private static void waitForStatus(UploadTask task, int status) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. The status is then asserted, so a timeout
        // reports the status the task reached.
        for (int i = 0; i < 1000 && task.getTaskStatus() != status; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(status, task.getTaskStatus());
    }

    /**
     * Callback that does nothing; tests override only the method they need.
     */
    private static class Callback implements IUploadTaskCallback {
        @Override
        public void onUploadProgress(UploadTask task, long totalSize, long sentDataSize) {
        }

        @Override
        public void onUploadSucceed(UploadTask task, Object result) {
        }

        @Override
        public void onUploadError(UploadTask task, int errorCode, String errorMsg) {
        }

        @Override
        public void onUploadStateChange(UploadTask task, int taskStatus) {
        }
    }
}
