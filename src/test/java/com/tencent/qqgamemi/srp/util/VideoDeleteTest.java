/*
 * Checks that VideoUtil.deleteVideoWithCache removes a recording's file, its mark and its title
 * for the given path only. It also checks that the call returns false and keeps both records when
 * the file is already gone. Each recording is a small MiniMp4 file in the manual folder, marked in
 * DataModel and given a title through VideoMapListCache.
 */
package com.tencent.qqgamemi.srp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.agent.sdk.MiniMp4;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.cache.database.DataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoDeleteTest {

    @Before
    public void setUp() {
        // This runs before each test, so every recording and lookup below sees the application as
        // the plug-in context.
        QMiCommon.setPluginContext(RuntimeEnvironment.getApplication());
    }

    /** A finished recording: its file, its mark and its title. */
    private static String recording(String name) {
        File dir = new File(PathUtil.getManualVideoPath());
        dir.mkdirs();
        String path = new File(dir, name).getPath();
        MiniMp4.write(path, 3000, 320, 240);
        DataModel.getInstance().markVideo(path);
        VideoMapListCache.saveOrUpdateVideoDescribe(path, "title of " + name, null, true);
        return path;
    }

    @Test
    public void deletedVideoLeavesDiskAndDatabase() {
        String gone = recording("gone.mp4");
        // A second recording lets the test show that deleting one path leaves the other's file
        // mark and title untouched.
        String kept = recording("kept.mp4");

        assertTrue(VideoUtil.deleteVideoWithCache(gone));

        assertFalse(new File(gone).exists());
        assertFalse(DataModel.getInstance().checkVideo(gone));
        assertNull(DataModel.getInstance().findDescribeByFileName(gone));
        assertTrue(DataModel.getInstance().checkVideo(kept));
        assertEquals("title of kept.mp4", DataModel.getInstance().findDescribeByFileName(kept));
    }

    @Test
    public void missingFileKeepsItsRecords() {
        String path = recording("missing.mp4");
        // Only the file is removed here; its mark and title remain, and they must survive the call
        // that returns false.
        new File(path).delete();

        assertFalse(VideoUtil.deleteVideoWithCache(path));
        assertTrue(DataModel.getInstance().checkVideo(path));
        assertEquals("title of missing.mp4", VideoMapListCache.getVideoDescribeByFilePath(path));
    }
}
