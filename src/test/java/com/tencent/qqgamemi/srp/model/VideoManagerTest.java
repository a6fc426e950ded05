/*
 * Exercises the video manager's local listings, the title cache and the upload record map against
 * real files in the plug-in's video folders. Recordings are written as small MP4 files with a
 * chosen modification time and are optionally marked in the database. Listing requests answer
 * through a main-looper Handler, so the test boxes the result and pumps the looper until it
 * arrives. The folders persist for the process, so listing tests empty their folder first.
 */
package com.tencent.qqgamemi.srp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.agent.sdk.MiniMp4;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {
    /**
     * Game package passed to each listing and expected back on the results.
     */
    private static final String GAME = "com.example.game";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        QMiCommon.setPluginContext(app);
        DataModel.getInstance(app);
    }

    /** A recording as the record tasks leave it: a file in the folder, marked in the database. */
    private static File recording(String dir, String name, long modifiedSeconds, boolean mine) {
        new File(dir).mkdirs();
        File file = new File(dir, name);
        MiniMp4.write(file.getPath(), 5000 + modifiedSeconds, 320, 240);
        // Seconds are turned into milliseconds, the unit setLastModified takes; the listing order
        // is checked against these times.
        file.setLastModified(modifiedSeconds * 1000);
        if (mine) {
            // Only marked files are expected in the listings.
            DataModel.getInstance().markVideo(dir + File.separator + name);
        }
        return file;
    }

    /** The folder, created and emptied: the plug-in keeps one folder per kind for the whole process. */
    private static String emptied(String dir) {
        new File(dir).mkdirs();
        for (File f : new File(dir).listFiles()) {
            f.delete();
        }
        return dir;
    }

    /**
     * Polls up to 500 times with 5 ms sleeps, pumping the main looper so the Handler can run;
     * returns null if no result came.
     */
    private static VideoManager.VideoRequestResult await(final VideoManager.VideoRequestResult[] box) throws InterruptedException {
        for (int i = 0; i < 500 && box[0] == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return box[0];
    }

    /**
     * The handler runs on the main looper and only stores the message's result; await is what
     * drives it.
     */
    private static Handler into(final VideoManager.VideoRequestResult[] box) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                box[0] = (VideoManager.VideoRequestResult) msg.obj;
            }
        };
    }

    @Test
    public void localListsHoldOwnVideosNewestFirst() throws Exception {
        String manual = emptied(PathUtil.getManualVideoPath());
        recording(manual, "old.mp4", 1000, true);
        File newest = recording(manual, "new.mp4", 3000, true);
        recording(manual, "mid.mp4", 2000, true);
        // Five files are written but the expected count is 3. foreign.mp4 is the newest but
        // unmarked, and broken.mp4 is marked but empty, so both are left out.
        recording(manual, "foreign.mp4", 4000, false);
        File broken = new File(manual, "broken.mp4");
        broken.createNewFile();
        DataModel.getInstance().markVideo(broken.getPath());
        // The moment folder is separate, and its one file must not appear in the manual listing.
        String moment = emptied(PathUtil.getVideoPath());
        recording(moment, "moment.mp4", 500, true);

        VideoManager.VideoRequestResult[] manualBox = new VideoManager.VideoRequestResult[1];
        VideoManager.getInstance().getLocalManualVideoInfos(GAME, into(manualBox));
        VideoManager.VideoRequestResult manualResult = await(manualBox);
        assertEquals(3, manualResult.count);
        assertEquals("new.mp4", manualResult.videoInfos.get(0).fileName);
        assertEquals("mid.mp4", manualResult.videoInfos.get(1).fileName);
        assertEquals("old.mp4", manualResult.videoInfos.get(2).fileName);
        assertEquals(newest.getPath(), manualResult.videoInfos.get(0).localSourceUrl);
        assertEquals(GAME, manualResult.videoInfos.get(0).gamePackageName);
        assertEquals(newest.length(), manualResult.videoInfos.get(0).fileSize);
        // new.mp4 was written with 5000 + 3000 = 8000 and is expected to report a playTime of 8.
        assertEquals(8, manualResult.videoInfos.get(0).playTime);

        VideoManager.VideoRequestResult[] momentBox = new VideoManager.VideoRequestResult[1];
        VideoManager.getInstance().getLocalMomentVideoInfos(GAME, into(momentBox));
        VideoManager.VideoRequestResult momentResult = await(momentBox);
        assertEquals(1, momentResult.count);
        assertEquals("moment.mp4", momentResult.videoInfos.get(0).fileName);
    }

    @Test
    public void renamedTitleIsKept() throws Exception {
        String path = recording(PathUtil.getManualVideoPath(), "titled.mp4", 1000, true).getPath();
        // The second save with a null extra changes only the title; the thumbnail saved in between
        // stays.
        VideoMapListCache.saveOrUpdateVideoDescribe(path, "first", "extra", true);
        VideoMapListCache.saveOrUpdateVideoThumbnail(path, "http://127.0.0.1/t.jpg");
        VideoMapListCache.saveOrUpdateVideoDescribe(path, "renamed", null, true);

        assertEquals("renamed", VideoMapListCache.getVideoDescribeByFilePath(path));
        // The title is checked both in the cache and in the database model.
        assertEquals("renamed", DataModel.getInstance().findDescribeByFileName(path));
        assertEquals("http://127.0.0.1/t.jpg", DataModel.getInstance().findVideoThumbnailByFileName(path));

        VideoMapListCache.deletVideoeDescribeByFilePath(path);
        assertNull(VideoMapListCache.getVideoDescribeByFilePath(path));
    }

    @Test
    public void emptyFolderGivesNoVideos() throws Exception {
        emptied(PathUtil.getVideoPath());
        VideoManager.VideoRequestResult[] box = new VideoManager.VideoRequestResult[1];
        VideoManager.getInstance().getLocalMomentVideoInfos(GAME, into(box));
        VideoManager.VideoRequestResult result = await(box);
        assertNotNull(result);
        assertEquals(0, result.count);
        // An empty folder gives a count of 0 with a null list, not an empty one, and still echoes
        // the game package.
        assertNull(result.videoInfos);
        assertEquals(GAME, result.gamePackage);
    }

    @Test
    public void uploadRecordMovesFromLocalToCloudVid() {
        VideoManager manager = VideoManager.getInstance();
        manager.addUploadRecord("local-1", "/sdcard/a.mp4");
        manager.addUploadRecord("local-2", "/sdcard/b.mp4");

        // Updating moves the record from the local id to the cloud id. The old key then finds
        // nothing, and the other record is untouched.
        manager.updateUploadRecord("local-1", "cloud-1");
        assertNull(manager.getUploadRecord("local-1"));
        assertEquals("/sdcard/a.mp4", manager.getUploadRecord("cloud-1").localUrl);
        assertEquals("/sdcard/b.mp4", manager.getUploadRecord("local-2").localUrl);

        manager.deleteUploadRecord("cloud-1");
        assertNull(manager.getUploadRecord("cloud-1"));
    }
}
