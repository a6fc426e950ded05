/* Stand-in for a Midas monthly membership request (billing SDK, not in this tree). */
package com.tencent.midas.api.request;

public class APMidasMonthRequest extends APMidasBaseRequest {
    public String serviceCode;
    public String serviceName;
    public int serviceType;
    public String remark;
}
