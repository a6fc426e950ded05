// Stand-in for the QT network library (com.tencent.qt.base.net): the reply callback of one request.
package com.tencent.qt.base.net;

public interface MessageHandler {
    void onMessage(Request request, Message message);

    void onTimeout(Request request);

    boolean match(int command, int subcmd, int seq);
}
