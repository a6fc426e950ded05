/*
 * Shared helpers for the engine plugins: one turns a raw recording result code into the status
 * sent to the game, and the others build the JSON report string.
 */
package com.tencent.qqgamemi.srp.messaging;

import com.tencent.component.utils.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {

    // Maps a recording result code to the status value passed on to the game engine
    public static int convertStatus(int status) {
        // Any code other than 0, -10011 or -10018 keeps this default, so for example -1 maps to 0.
        int convertRecordingStatus = 0;
        if (status == 0) {
            convertRecordingStatus = 3;
        } else if (status == -10011) {
            convertRecordingStatus = 1;
        } else if (status == -10018) {
            convertRecordingStatus = 2;
        }

        return convertRecordingStatus;
    }

    public static String buildReport(boolean report, String reportType, String reportExtra, String videoID) {
        JSONObject reportDataJson = new JSONObject();
        try {
            // The flag is stored as the string "true" or "false", not as a JSON boolean, so
            // readers must compare strings.
            reportDataJson.put("isReport", String.valueOf(report));
            reportDataJson.put("reportType", reportType);
            reportDataJson.put("reportExtra", reportExtra);
            reportDataJson.put("videoID", videoID);
        } catch (JSONException e) {
            Logger.e("GameEngineMessageEventHelper", e.getMessage());
        }

        return reportDataJson.toString();
    }

    public static String buildDefaultReport() {
        // Gives isReport "false" and empty strings for the other three keys.
        return MessageHelper.buildReport(false, "", "", "");
    }
}
