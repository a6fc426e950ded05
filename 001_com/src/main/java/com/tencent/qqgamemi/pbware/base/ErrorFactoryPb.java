package com.tencent.qqgamemi.pbware.base;

/**
 * Errors of a protocol buffer request sent by PBSender; ProtoMessager tells them apart by identity.
 */
public class ErrorFactoryPb extends ErrorFactory {
    public static final BaseError NETWORK_INVALID = new BaseError(-0xFFFFFE, "NETWORK_INVALID", "网络不通");
    public static final BaseError TIMEOUT = new BaseError(-0xFFFFFD, "TIMEOUT", "网络超时");
    public static final BaseError EMPTY_DATA = new BaseError(-0xFFFFFC, "EMPTY_DATA", "空数据");
    public static final BaseError FORMAT_ERROR = new BaseError(-0xFFFFFB, "FORMAT_ERROR", "数据格式错误");
}
