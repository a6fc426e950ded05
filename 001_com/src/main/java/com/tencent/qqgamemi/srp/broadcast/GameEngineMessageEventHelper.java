/*
 * Builds the JSON string that describes a judgement recording and maps raw engine start codes onto
 * four coarse record statuses. Engine bridges such as Cocos2dxMessageEvent use the mapping to
 * decide which status to broadcast and whether to release a recording task.
 */
package com.tencent.qqgamemi.srp.broadcast;

import com.tencent.component.utils.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class GameEngineMessageEventHelper {
    private static final String TAG = "GameEngineMessageEventHelper";
    /**
     * The four statuses run 0 to 3; FAIL is 0, so it is also the default for any unrecognized
     * code.
     */
    public static final int RECORD_STATUS_FAIL = 0;  //录制失败
    public static final int RECORD_STATUS_STARTING = 1;  //录制初始化
    public static final int RECORD_STATUS_RECORDING = 2;  //录制中
    public static final int RECORD_STATUS_SUCCESS = 3;  //录制成功

    private static final String KEY_ISREPORT    = "isReport";
    private static final String KEY_REPORTTYPE  = "reportType";
    private static final String KEY_REPORTEXTRA = "reportExtra";
    private static final String KEY_VIDEOID     = "videoID";

    public static String getJudgementJsonInfo(boolean isReport, String reportType, String reportExtra, String videoID)
    {
        JSONObject jsonObject = new JSONObject();

        try {
            // isReport is stored as the string "true" or "false" rather than as a JSON boolean.
            jsonObject.put(KEY_ISREPORT, String.valueOf(isReport));
            jsonObject.put(KEY_REPORTTYPE, reportType);
            jsonObject.put(KEY_REPORTEXTRA, reportExtra);
            jsonObject.put(KEY_VIDEOID, videoID);
        } catch (JSONException e) {
            // On a JSONException the error is only logged, and the keys written so far are still
            // returned.
            LogUtil.e(TAG, e.getMessage());
        }

        return jsonObject.toString();
    }

    public static String getDefaultJudgementJsonInfo()
    {
        // Produces isReport "false" with reportType, reportExtra and videoID all empty strings.
        return getJudgementJsonInfo(false, "", "", "");
    }

    public static int changeErrorToStatus(int errorCode)
    {
        // For example, 0 maps to 3 (SUCCESS), -10011 to 1 (STARTING), -10018 to 2 (RECORDING), and
        // any other value, such as -10012, stays at 0 (FAIL).
        int recordStatus = RECORD_STATUS_FAIL;
        switch (errorCode)
        {
            case 0:
                recordStatus = RECORD_STATUS_SUCCESS;
                break;
            case EventConst.StatusCode.STATUS_VALUE_REPEAT_START_FAIL:
                recordStatus = RECORD_STATUS_STARTING;
                break;
            case EventConst.StatusCode.STATUS_VALUE_REPEAT_RECORD_FAIL:
                recordStatus = RECORD_STATUS_RECORDING;
                break;
            default:
                break;
        }

        return recordStatus;
    }
}
