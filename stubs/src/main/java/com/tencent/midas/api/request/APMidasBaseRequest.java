/* Stand-in for a Midas payment request (the in-game billing SDK, not in this tree). */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String acctType;
    public String zoneId;
    public String saveValue;
    public boolean isCanChange;
    public String reserv;
    public int resId;
    public MpInfo mpInfo = new MpInfo();

    /** Marketing (discount) details of a purchase. */
    public static class MpInfo {
        public String payChannel;
        public String discountType;
        public String discountUrl;
    }
}
