/* Stand-in for a Midas payment answer (billing SDK, not in this tree). resultCode 0 paid, -1 error, 2 cancelled, 3 bad parameters. */
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
    public int resultInerCode;
    public String resultMsg;

    public String getExtendInfo() {
        return "";
    }
}
