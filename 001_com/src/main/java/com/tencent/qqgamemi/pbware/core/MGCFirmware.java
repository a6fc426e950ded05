package com.tencent.qqgamemi.pbware.core;

/**
 * MGC后台的固件参数
 */
public interface MGCFirmware {
    ///proto中定义的openappid类型
    public static final long OpenAppIdType_MobileLP = 10015L;
}
