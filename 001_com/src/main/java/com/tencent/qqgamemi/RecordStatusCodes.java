/*
 * Maps raw recording result codes to small status values: -10018 gives 2, -10011 gives 1, 0 gives
 * 3, and every other code gives 0.
 */
package com.tencent.qqgamemi;

public class RecordStatusCodes {
    /**
     * 转换录制状态
     */
    public static int toRecordStatus(int code) {
        int ret;
        switch (code) {
            case -10018:
                ret = 2;
                break;
            case -10011:
                ret = 1;
                break;
            case 0:
                ret = 3;
                break;
            default:
                ret = 0;
                break;
        }
        return ret;
    }
}
