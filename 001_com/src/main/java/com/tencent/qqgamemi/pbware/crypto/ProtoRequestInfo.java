/*
 * Describes one protocol request by command, subCommand and params. Neither constructor sets the
 * package-private sent, sequence and listener fields. toString formats the two numbers with
 * JsonUtil.formatInt and shows only the first param, or null when there are none.
 */
package com.tencent.qqgamemi.pbware.crypto;

import com.tencent.qqgamemi.srp.util.JsonUtil;

public class ProtoRequestInfo<PARAM>
{
    public int command;
    public int subCommand;
    public PARAM[] params;
    boolean sent;
    long sequence;
    ProtoRequestManager.ProtoResponseListener listener;

    public ProtoRequestInfo(int command, int subCommand, PARAM[] params)
    {
        super();
        this.command = command;
        this.subCommand = subCommand;
        this.params = params;
    }
    
    public ProtoRequestInfo()
    {
        
    }
    
    @Override
    public String toString()
    {
        return "PBRequest{command="+JsonUtil.formatInt(command)+", subcmd="+JsonUtil.formatInt(subCommand)+", params[0]="+(params != null && params.length > 0 ? params[0] : null)+"}";
    }
}
