/*
 * Translates recording error codes into the four RECORD_STATUS values and builds the
 * judgement-info JSON string that travels with judgement recording events; both are stateless
 * static utilities.
 */
package com.tencent.qqgamemi;

import com.tencent.component.utils.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEngineMessageEventHelper {
    private static final String KEY_ISREPORT = "isReport";
    private static final String KEY_REPORTTYPE = "reportType";
    private static final String KEY_REPORTEXTRA = "reportExtra";
    private static final String KEY_VIDEOID = "videoID";

    public static final int RECORD_STATUS_FAIL = 0;
    public static final int RECORD_STATUS_STARTING = 1;
    public static final int RECORD_STATUS_RECORDING = 2;
    public static final int RECORD_STATUS_SUCCESS = 3;
    private static final String TAG = "GameEngineMessageEventHelper";

    /**
     * Exact-match mapping that treats everything unlisted as failure: 0 gives
     * RECORD_STATUS_SUCCESS (3), -10018 gives RECORD_STATUS_RECORDING (2), -10011 gives
     * RECORD_STATUS_STARTING (1), and e.g. -1 gives RECORD_STATUS_FAIL (0).
     */
    public static int changeErrorToStatus(int errorCode) {
        int status;
        switch (errorCode) {
            case 0:
                status = RECORD_STATUS_SUCCESS;
                break;
            case -10018:
                status = RECORD_STATUS_RECORDING;
                break;
            case -10011:
                status = RECORD_STATUS_STARTING;
                break;
            default:
                status = RECORD_STATUS_FAIL;
                break;
        }

        return status;
    }

    public static String getJudgementJsonInfo(boolean isReport, String reportType, String reportExtra, String videoID) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The flag is stored as the string "true" or "false" rather than a JSON boolean, so
            // readers must compare text; a null string argument removes its key instead of writing
            // a null value.
            jsonObject.put(KEY_ISREPORT, String.valueOf(isReport));
            jsonObject.put(KEY_REPORTTYPE, reportType);
            jsonObject.put(KEY_REPORTEXTRA, reportExtra);
            jsonObject.put(KEY_VIDEOID, videoID);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return jsonObject.toString();
    }

    public static String getDefaultJudgementJsonInfo() {
        return getJudgementJsonInfo(false, "", "", "");
    }
}
