/*
 * Writes one log line for each network engine event under the tag ProtocolFlowMonitor, at info
 * level for packets, connections and resolves that succeed, and at error level for failures. Each
 * message is built with String.format from a subset of the callback arguments: type, command and
 * subcmd for packets, plus host, port and error code where the event has them. Session ids,
 * sequence numbers, lengths and timings are received but not logged.
 */
package com.tencent.qqgamemi.pbware.connection;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qt.alg.network.NetworkFlowListener;

public class ProtocolFlowMonitor implements NetworkFlowListener {

    private String uuid = "";
    private String tag = "ProtocolFlowMonitor";
    
    public void setUuid(String uuid) {
        this.uuid = uuid;        
    }

    @Override
    public void onPacketReceived(int type, int command, int subcmd, int serverSessionId, int appSeq, int totalLen) {
        
        // serverSessionId, appSeq and totalLen are left out of the message.
        String msg = String.format("type:%d,command:%d,subcmd:%d", type,command,subcmd);
        Logger.i(tag, "onPacketReceived:" + msg);
    }

    @Override
    public void onPacketSended(int type, int command, int subcmd, int appSeq, int totalLen) {
        String msg = String.format("type:%d,command:%d,subcmd:%d", type,command,subcmd);
        Logger.i(tag, "onPacketSended:" + msg);
        
    }

    @Override
    public void onRequestFail(int type, String ip, int port, int command, int subcmd, int seqno, int err, boolean isRetry) {
        // seqno and isRetry are not included; err is the code the engine reports.
        String msg = String.format("type:%d,host:%s,port:%d,command:%d,subcmd:%d,err:%d", type,ip,port,command,subcmd,err);
        Logger.e(tag, "onRequestFail:" + msg);        
    }

    @Override
    public void onConnectionSuccess(int type, String ip, int port, int connId, boolean firstConnect) {
        String msg = String.format("type:%d,host:%s,port:%d,isRetry:%b", type,ip,port, firstConnect);
        Logger.i(tag, "onConnectionSuccess:" + msg);
    }

    @Override
    public void onConnectionFail(int type, String ip, int port, int errno, boolean isRetry) {

        // Unlike onRequestFail, this message does include the isRetry flag.
        String msg = String.format("type:%d,host:%s,port:%d,err:%d,isRetry:%b", type,ip,port,errno, isRetry);
        Logger.e(tag, "onConnectionFail:" + msg);
    }

    @Override
    public void onHostResolveSuccess(int type, String domain, String ip, int useTime) {
        // The resolve time useTime is not logged, only the domain and the ip it resolved to.
        String msg = String.format("type:%d,host:%s,ip:%s", type,domain,ip);
        Logger.i(tag, "onHostResolveSuccess:" + msg);   
    }
    
    @Override
    public void onHostResolveFailure(int type, String domain, int errno) {
        String msg = String.format("type:%d,host:%s,err:%d", type,domain,errno);
        Logger.e(tag, "onHostResloveFailure:" + msg);
    }

}
