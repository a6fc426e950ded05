/* Stand-in for a Midas information request (billing SDK, not in this tree). */
package com.tencent.midas.api.request;

public class APMidasNetRequest extends APMidasBaseRequest {
    public static final String NET_REQ_MP = "mp";

    public String reqType;
}
