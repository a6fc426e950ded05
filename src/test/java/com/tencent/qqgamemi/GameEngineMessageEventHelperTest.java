package com.tencent.qqgamemi;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The statuses the game engine is told for a recording start, and the judgement close info.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineMessageEventHelperTest {

    @Test
    public void startErrorsMapToEngineStatuses() {
        assertEquals(GameEngineMessageEventHelper.RECORD_STATUS_SUCCESS, GameEngineMessageEventHelper.changeErrorToStatus(0));
        // a start while one records, and one while another is being prepared
        assertEquals(GameEngineMessageEventHelper.RECORD_STATUS_RECORDING, GameEngineMessageEventHelper.changeErrorToStatus(-10018));
        assertEquals(GameEngineMessageEventHelper.RECORD_STATUS_STARTING, GameEngineMessageEventHelper.changeErrorToStatus(-10011));
        // no space / unsupported / start failure all end as a failed start
        assertEquals(GameEngineMessageEventHelper.RECORD_STATUS_FAIL, GameEngineMessageEventHelper.changeErrorToStatus(-10017));
        assertEquals(GameEngineMessageEventHelper.RECORD_STATUS_FAIL, GameEngineMessageEventHelper.changeErrorToStatus(-10020));
        assertEquals(GameEngineMessageEventHelper.RECORD_STATUS_FAIL, GameEngineMessageEventHelper.changeErrorToStatus(-10014));
    }

    @Test
    public void defaultJudgementInfoReportsNothing() throws Exception {
        JSONObject info = new JSONObject(GameEngineMessageEventHelper.getDefaultJudgementJsonInfo());
        assertEquals("false", info.getString("isReport"));
        assertEquals("", info.getString("videoID"));
    }
}
