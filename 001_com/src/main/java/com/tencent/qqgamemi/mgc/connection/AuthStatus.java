/*
 * Enumerates the outcomes of an authorization attempt, each paired with an integer code: negative
 * codes are failures, 0 is success and 1 is USE_CACHE. fromErrorCode maps a code back to its
 * constant, and getErrorCode returns it.
 */
package com.tencent.qqgamemi.mgc.connection;

public enum AuthStatus {
    ERROR_UNKNOW(-1),
    ERROR_NETWORK(-2),
    ERROR_SERVER(-3),
    ERROR_INVAILED_TICKET(-4),
    TIMEOUT(-5),
    AUTH_SUCCESS(0),
    USE_CACHE(1);

    private int errorCode;

    private AuthStatus(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 由错误码转换为登录状态
     */
    static public AuthStatus fromErrorCode(int errorCode) {
        // Codes outside -5..1 reach the default branch and return null, so callers must check the
        // result for null.
        AuthStatus result = null;
        switch (errorCode) {
            case -1:
                result = ERROR_UNKNOW;
                break;
            case -2:
                result = ERROR_NETWORK;
                break;
            case -3:
                result = ERROR_SERVER;
                break;
            case -4:
                result = ERROR_INVAILED_TICKET;
                break;
            case -5:
                result = TIMEOUT;
                break;
            case 0:
                result = AUTH_SUCCESS;
                break;
            case 1:
                result = USE_CACHE;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 获取错误码
     */
    public int getErrorCode() {
        return errorCode;
    }
}
