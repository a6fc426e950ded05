package com.tencent.qqgamemi.pbware.connection;

/**
 * Why a connection could not be opened or was closed; the code travels as "extra_reason".
 */
public enum ConnectError {
    UNKNOW(-1),
    SERVER_SIDE_ERROR(1),
    TICKET_EXPIRED(2),
    USER_CLOSED_CONNECTION(3);

    private final int code;

    ConnectError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
