/*
 * Checks the plug-in's database model through its singleton. It covers upload records looked up by
 * file path and by video id, the set of marked paths that checkVideo accepts, and report entries
 * saved and read back in order. The plugin context is set before the singleton is fetched, and
 * each test checks only rows it writes itself.
 */
package com.tencent.qqgamemi.srp.cache.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.report.ReportData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {
    private DataModel model;

    @Before
    public void setUp() {
        QMiCommon.setPluginContext(RuntimeEnvironment.getApplication());
        model = DataModel.getInstance();
    }

    /**
     * Builds an upload record with a fixed size of 1234 and shared set, so the read-back can check
     * more fields than the keys.
     */
    private static VideoInfo video(String path, String vid) {
        VideoInfo info = new VideoInfo();
        info.localSourceUrl = path;
        info.videoId = vid;
        info.fileSize = 1234;
        info.shared = true;
        return info;
    }

    @Test
    public void finishedRecordingIsFoundByPathAndByVid() {
        VideoInfo first = video("/sdcard/rec/a.mp4", "vid-a");
        model.saveUploadVideoInfo(first);
        model.saveUploadVideoInfo(video("/sdcard/rec/b.mp4", "vid-b"));

        VideoInfo byPath = model.getUploadVideoInfoByFilePath("/sdcard/rec/b.mp4");
        assertEquals("vid-b", byPath.videoId);
        assertEquals(1234, byPath.fileSize);
        assertTrue(byPath.shared);
        assertEquals("/sdcard/rec/a.mp4", model.getUploadVideoInfoByVid("vid-a").localSourceUrl);

        // saving the stored object again updates its row instead of adding one
        first.fileDesc = "updated";
        model.saveUploadVideoInfo(first);
        assertEquals("updated", model.getUploadVideoInfoByVid("vid-a").fileDesc);

        model.deleteUploadVideoInfoByVid("vid-a");
        assertNull(model.getUploadVideoInfoByVid("vid-a"));
        assertNull(model.getUploadVideoInfoByFilePath("/sdcard/rec/a.mp4"));
        assertEquals("vid-b", model.getUploadVideoInfoByVid("vid-b").videoId);
        // An empty vid finds nothing even though other records exist.
        assertNull(model.getUploadVideoInfoByVid(""));
    }

    @Test
    public void onlyMarkedVideosPassCheckVideo() {
        model.markVideo("/sdcard/rec/mine1.mp4");
        model.markVideo("/sdcard/rec/mine2.mp4");

        assertTrue(model.checkVideo("/sdcard/rec/mine1.mp4"));
        assertFalse(model.checkVideo("/sdcard/rec/foreign.mp4"));
        // A null path gives false rather than an exception.
        assertFalse(model.checkVideo(null));

        // Deleting one mark leaves the other path still accepted.
        model.deleteVideo("/sdcard/rec/mine1.mp4");
        assertFalse(model.checkVideo("/sdcard/rec/mine1.mp4"));
        assertTrue(model.checkVideo("/sdcard/rec/mine2.mp4"));
    }

    @Test
    public void reportDataIsSavedAndReadBackInOrder() {
        // Cleared first, so the count below covers only the three entries saved here.
        model.cleanReportData();
        model.saveReportData(new ReportData("v1", null, null, null, null, "share", "wx", Arrays.asList("a", "b")));
        // This entry has an empty action and channel. The test expects it not to be stored, so
        // three saves read back as two rows, v1 then v3.
        model.saveReportData(new ReportData("v2", null, null, null, null, "", "", null));
        model.saveReportData(new ReportData("v3", null, null, null, null, "upload", null, null));

        List<ReportData> stored = model.getReportData();
        assertEquals(2, stored.size());
        assertEquals("v1", stored.get(0).videoId);
        assertEquals(Arrays.asList("a", "b"), stored.get(0).params);
        assertEquals("upload", stored.get(1).action);
        // A null parameter list reads back as null, not as an empty list.
        assertNull(stored.get(1).params);

        model.cleanReportData();
        assertTrue(model.getReportData().isEmpty());
    }
}
