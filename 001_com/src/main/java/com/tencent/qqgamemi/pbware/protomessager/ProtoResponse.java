/*
 * Subclasses turn the server's returned bytes into a result, while the public status field is
 * assigned from outside and read back through getStatus.
 */
package com.tencent.qqgamemi.pbware.protomessager;

/**
 * 此类将ProtoRequest的Response的部份抽象分拆出来。
 */
public abstract class ProtoResponse<PARAM, RESULT, STATUS> {
    // status 按不用理解为返回码
    public STATUS status;

    public STATUS getStatus() {
        return status;
    }

    /**
     * @param encodedParam 服务器返回的二进制数据
     */
    public abstract RESULT parseResult(byte[] encodedParam);
}
