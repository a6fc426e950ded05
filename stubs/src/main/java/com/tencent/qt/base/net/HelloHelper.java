// Stand-in for the QT network library (com.tencent.qt.base.net): supplies the heartbeat of link 0.
package com.tencent.qt.base.net;

public interface HelloHelper {
    Request getHello();

    boolean isHelloOK(Message message);

    /** Milliseconds until the next hello; 0 or less means the engine's default. */
    int getHelloInterval();
}
