// Stand-in for the QT network library (com.tencent.qt.base.net): one request frame of the
// NetworkEngine stand-in. The seq is given when the engine sends it.
package com.tencent.qt.base.net;

public class Request {
    public int command;
    public int subcmd;
    public int seq;
    public byte[] body;
    public byte[] reserve;
    public byte[] extra;

    public static Request createEncryptRequest(int command, int subcmd, byte[] body, byte[] reserve, byte[] extra) {
        Request r = new Request();
        r.command = command;
        r.subcmd = subcmd;
        r.body = body;
        r.reserve = reserve;
        r.extra = extra;
        return r;
    }

    @Override
    public String toString() {
        return "Request{cmd=" + command + ", subcmd=" + subcmd + ", seq=" + seq + "}";
    }
}
