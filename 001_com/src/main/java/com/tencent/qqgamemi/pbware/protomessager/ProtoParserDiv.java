/*
 * Builds an encrypted Request from a command number and a subcommand number that subclasses supply
 * separately, with body bytes from buildRequestData.
 */
package com.tencent.qqgamemi.pbware.protomessager;

import com.tencent.qt.base.net.Request;

/**
 * 分开定义协议号和子协议号
 *
 */
public abstract class ProtoParserDiv<PARAM, RESULT, STATUS> extends ProtoParser<PARAM, RESULT, STATUS>
{
    // ============用以实现父类所需的接口=============================================================

    /**
     * 构造request对象
     */
    @Override
    public Request buildRequest(PARAM... param)
    {
        return Request.createEncryptRequest(getCommand(), getSubCmd(), buildRequestData(param), getReserve(), getExtra());
    }

    // ============请完成下面的定义================================================================

    /**
     * 构造request data数据
     */
    abstract protected byte[] buildRequestData(PARAM... param);

    protected abstract int getCommand();

    protected abstract int getSubCmd();

    /**
     * Reserve and extra bytes default to null and are passed straight into createEncryptRequest;
     * subclasses override them to add data.
     */
    protected byte[] getExtra()
    {
        return null;
    }

    protected byte[] getReserve()
    {
        return null;
    }
}
