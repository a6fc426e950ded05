// Stand-in for the QT network library (com.tencent.qt.base.net, not in the tree): a reply or
// broadcast frame received by the NetworkEngine stand-in.
package com.tencent.qt.base.net;

public class Message {
    public int command;
    public int subcmd;
    public int seq;
    public byte[] payload;
}
