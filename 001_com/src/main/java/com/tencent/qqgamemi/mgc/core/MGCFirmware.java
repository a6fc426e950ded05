/*
 * Holds core configuration constants, here the MobileLP open-app-id type.
 */
package com.tencent.qqgamemi.mgc.core;

/**
 * 内核相关配置接口
 */
public interface MGCFirmware {
    long OpenAppIdType_MobileLP = 10015L;
	
}
