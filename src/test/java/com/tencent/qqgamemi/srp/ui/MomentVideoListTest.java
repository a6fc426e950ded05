package com.tencent.qqgamemi.srp.ui;

import static com.tencent.qqgamemi.srp.ui.UiTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.agent.sdk.MiniMp4;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MomentVideoListTest {

    @Test
    public void momentTabListsMomentVideosAndTabsSwitchLists() throws Exception {
        Context context = UiTestSupport.loadPlugin();
        File dir = new File(PathUtil.getVideoPath());
        dir.mkdirs();
        for (String name : new String[] {"m1.mp4", "m2.mp4", "m3.mp4"}) {
            File f = new File(dir, name);
            assertTrue(MiniMp4.write(f.getAbsolutePath(), 12000, 640, 360));
            DataModel.getInstance(context).markVideo(f.getAbsolutePath());
        }
        UiTestSupport.manualVideo(context, "manual.mp4");

        SrpUIController.getInstance().showLocalVideoListManagerDialog(0);
        List<View> rows = UiTestSupport.rows(3);
        assertEquals(3, rows.size());
        assertEquals("00:12", ((TextView) rows.get(0).findViewById(R.id.txt_record_time)).getText().toString());

        click(R.id.manual_video_btn);
        assertEquals(1, UiTestSupport.rows(1).size());
    }
}
