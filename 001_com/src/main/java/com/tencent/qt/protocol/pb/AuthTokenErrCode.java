/*
 * Gives each ticket-server result a fixed protobuf number through getValue, so the number sent or
 * read is the one written beside each constant, never its ordinal; 0 is success.
 */
package com.tencent.qt.protocol.pb;

import com.squareup.wire.ProtoEnum;

/**
 * Result codes of the ticket server.
 */
public enum AuthTokenErrCode implements ProtoEnum {

    AuthTokenErrCode_Success(0),
    AuthTokenErrCode_UnknowAccount(1),
    AuthTokenErrCode_QQAuthFail(2),
    AuthTokenErrCode_UuidFail(3),
    AuthTokenErrCode_InnerTimeOut(4),
    AuthTokenErrCode_InnerError(5),
    AuthTokenErrCode_PtLoginAuthFail(6);

    private final int value;

    AuthTokenErrCode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
