package com.tencent.qqgamemi.pbware.protomessager;

import com.tencent.qt.base.net.Request;

import java.io.IOException;

/**
 * Builds the request of one protocol and parses its reply; getStatus gives what the reply is
 * reported with.
 */
public abstract class ProtoParser<PARAM, RESULT, STATUS> {

    public abstract Request buildRequest(PARAM... param);

    public abstract RESULT parseResponse(byte[] data) throws IOException;

    protected STATUS getStatus() {
        return null;
    }
}
