/*
 * Shared BaseError constants, 0 for success and -1 for unknown, with large negative codes for
 * network faults that subclasses such as ErrorFactoryPb continue.
 */
package com.tencent.qqgamemi.pbware.base;

/**
 * The common errors, with the codes of pbware.error.ErrorCodes.
 */
public class ErrorFactory {
    public static final BaseError SUCCESS = new BaseError(0, "SUCCESS", "成功");
    public static final BaseError UNKNOWN_ERROR = new BaseError(-1, "UNKNOWN_ERROR", "未知错误");
    public static final BaseError NETWORK_INVALID = new BaseError(-0xFFFFFE, "NETWORK_INVALID", "网络不通");
    public static final BaseError TIMEOUT = new BaseError(-0xFFFFFD, "TIMEOUT", "网络超时");
}
