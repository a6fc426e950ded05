/*
 * Defines shared ErrorInfo constants for success, unknown failure, no network, timeout and empty
 * data. Success is 0 and unknown is -1. The other three are consecutive codes near -2^24:
 * -16777214, -16777213 and -16777212.
 */
package com.tencent.qqgamemi.pbware.error;

/**
 * 通用错误码
 */
public class ErrorCodes {
    public static final ErrorInfo SUCCESS = new ErrorInfo(0,
            "SUCCESS", "成功");
    
    public static final ErrorInfo UNKNOWN_ERROR = new ErrorInfo(-1, 
            "UNKNOWN_ERROR", "未知错误");

    public static final ErrorInfo NETWORK_INVALID = new ErrorInfo(-0xFFFFFE,
            "NETWORK_INVALID", "网络不通");
    
    public static final ErrorInfo TIMEOUT = new ErrorInfo(-0xFFFFFD,
            "TIMEOUT", "网络超时");

    public static final ErrorInfo NULL_OBJECT = new ErrorInfo(-0xFFFFFC,
            "NULL_OBJECT", "空数据");  
}
