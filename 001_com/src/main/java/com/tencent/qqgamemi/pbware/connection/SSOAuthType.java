/*
 * Maps two auth types to the integer codes 1 and 2 and back.
 */
package com.tencent.qqgamemi.pbware.connection;

public enum SSOAuthType {
    QQ(1), WX(2);

    private int code;

    SSOAuthType(int i) {
        code = i;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any code other than 1 or 2 returns null.
     */
    public static SSOAuthType fromCode(int code) {
        switch (code) {
        case 1:
            return QQ;

        case 2:
            return WX;

        default:
            return null;
        }
    }
}
