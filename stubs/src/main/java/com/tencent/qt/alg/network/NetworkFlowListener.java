// Stand-in for the QT network library's traffic listener (com.tencent.qt.alg.network), which is not
// in the tree: the callbacks that pbware's ProtocolFlowMonitor implements, fired by the
// NetworkEngine stand-in.
package com.tencent.qt.alg.network;

public interface NetworkFlowListener {
    void onPacketReceived(int type, int command, int subcmd, int serverSessionId, int appSeq, int totalLen);

    void onPacketSended(int type, int command, int subcmd, int appSeq, int totalLen);

    void onRequestFail(int type, String ip, int port, int command, int subcmd, int seqno, int err, boolean isRetry);

    void onConnectionSuccess(int type, String ip, int port, int connId, boolean firstConnect);

    void onConnectionFail(int type, String ip, int port, int errno, boolean isRetry);

    void onHostResolveSuccess(int type, String domain, String ip, int useTime);

    void onHostResolveFailure(int type, String domain, int errno);
}
