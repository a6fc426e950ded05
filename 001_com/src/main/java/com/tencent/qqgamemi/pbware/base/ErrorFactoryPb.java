package com.tencent.qqgamemi.pbware.base;

/**
 * Errors of a protocol buffer request sent by PBSender; ProtoMessager tells them apart by identity.
 * NETWORK_INVALID and TIMEOUT are the common ones, so a request that times out before it is sent
 * and one that times out waiting for its reply report the same error.
 */
public class ErrorFactoryPb extends ErrorFactory {
    public static final BaseError EMPTY_DATA = new BaseError(-0xFFFFFC, "EMPTY_DATA", "空数据");
    public static final BaseError FORMAT_ERROR = new BaseError(-0xFFFFFB, "FORMAT_ERROR", "数据格式错误");
}
