/*
 * Builds an encrypted Request from subclass hooks: subclasses must supply the command, subcommand
 * and serialized body, and may override the reserve and extra bytes, which default to null.
 */
package com.tencent.qqgamemi.mgc.protomessager;

import com.tencent.qt.base.net.Request;

public abstract class ProtoParserDiv<PARAM, RESULT, STATUS> extends
        ProtoParser<PARAM, RESULT, STATUS> {

    @Override
    public Request buildRequest(PARAM... data) {
        int cmd = getCommand();
        int subCmd = getSubCmd();
        byte[] requestBody = buildRequestData(data);
        byte[] reserve = getReserve();
        byte[] extra = getExtra();
        return Request.createEncryptRequest(cmd, subCmd, requestBody, reserve,
                extra);
    }

    protected abstract byte[] buildRequestData(PARAM... data);

    protected abstract int getCommand();

    protected abstract int getSubCmd();

    /**
     * Null by default; subclasses override this to attach extra bytes to the request.
     */
    protected byte[] getExtra() {
        return null;
    }

    protected byte[] getReserve() {
        return null;
    }
}
