/*
 * Checks that the title field on a row of the local video list keeps only the first thirteen
 * characters typed, and fills back with its hint when emptied. The test loads the plug-in, writes
 * two marked manual videos and opens the list dialog. It then edits the first row's title and
 * presses done through onEditorAction, idling the main looper so the handler runs before the text
 * is read.
 */
package com.tencent.qqgamemi.srp.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTitleTest {

    @Test
    public void titleKeepsThirteenCharactersAndAnEmptyTitleKeepsTheHint() throws Exception {
        Context context = UiTestSupport.loadPlugin();
        UiTestSupport.manualVideo(context, "a.mp4");
        UiTestSupport.manualVideo(context, "b.mp4");
        SrpUIController.getInstance().showLocalVideoListManagerDialog(1);
        // rows(2) keeps polling until both videos show as rows, because the list loads on a worker
        // thread.
        EditText title = (EditText) UiTestSupport.rows(2).get(0).findViewById(R.id.txt_title);
        assertEquals("我的精彩视频", title.getHint().toString()); // the game's qmi.defaultVideoTitle

        title.performClick();
        title.setText("abcdefghijklmnopqrstu");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        UiTestSupport.idle();
        // Twenty-one letters go in, and only the first thirteen, a to m, stay.
        assertEquals("abcdefghijklm", title.getText().toString());

        title.performClick();
        title.setText("");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        UiTestSupport.idle();
        assertEquals(title.getHint().toString(), title.getText().toString());
    }
}
