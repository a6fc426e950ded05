// Stand-in for the QT network library (com.tencent.qt.base.net): receives server pushes.
package com.tencent.qt.base.net;

public interface BroadcastHandler {
    boolean match(int command, int subcmd, int seq);

    void onBroadcast(Message message);
}
