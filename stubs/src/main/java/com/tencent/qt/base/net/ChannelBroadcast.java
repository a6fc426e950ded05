// Stand-in for the QT network library (com.tencent.qt.base.net): a broadcast frame that carries a
// channel type (frame kind 2 of the NetworkEngine stand-in).
package com.tencent.qt.base.net;

public class ChannelBroadcast extends Message {
    int channelType;

    public int getChannelType() {
        return channelType;
    }
}
