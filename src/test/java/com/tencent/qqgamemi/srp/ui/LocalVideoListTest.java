package com.tencent.qqgamemi.srp.ui;

import static com.tencent.qqgamemi.srp.ui.UiTestSupport.click;
import static com.tencent.qqgamemi.srp.ui.UiTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoListTest {

    @Test
    public void videoManagerListsManualVideosAndDeletesOnlyAfterConfirm() throws Exception {
        Context context = UiTestSupport.loadPlugin();
        File older = UiTestSupport.manualVideo(context, "older.mp4");
        older.setLastModified(older.lastModified() - 60000);
        File newer = UiTestSupport.manualVideo(context, "newer.mp4");
        SrpUIController.getInstance().showExpandeDialog(context);
        UiTestSupport.idle();
        click(R.id.btn_videomanager);

        List<View> rows = rows(2);
        assertEquals(2, rows.size());
        assertEquals("00:05", ((TextView) rows.get(0).findViewById(R.id.txt_record_time)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(newer.lastModified())),
                ((TextView) rows.get(0).findViewById(R.id.txt_date_time)).getText().toString());

        rows.get(0).findViewById(R.id.btn_delete).performClick();
        UiTestSupport.idle();
        assertEquals(context.getString(R.string.are_you_sure_delect_video), UiTestSupport.text(R.id.txt_content));
        click(R.id.btn_stop);
        assertTrue(newer.exists());

        rows(2).get(0).findViewById(R.id.btn_delete).performClick();
        UiTestSupport.idle();
        click(R.id.btn_continue);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, rows(1).size());
    }
}
