/*
 * Subclasses supply command and sub-command numbers and encode parameters to bytes, inheriting
 * response parsing and status.
 */
package com.tencent.qqgamemi.pbware.protomessager;

public abstract class ProtoRequest<PARAM, RESULT, STATUS> extends ProtoResponse<PARAM, RESULT, STATUS> {
    public ProtoRequest() {
        super();
    }

    protected abstract int getCmd();

    protected abstract int getSubCmd();

    protected abstract byte[] encode(PARAM... param);
}
