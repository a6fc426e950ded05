/* Stand-in for the Midas information callback (billing SDK, not in this tree). */
package com.tencent.midas.api;

public interface IAPMidasNetCallBack {
    void MidasNetFinish(String reqType, String result);

    void MidasNetStop(String reqType);

    void MidasNetError(String reqType, int errorCode, String errorMsg);
}
