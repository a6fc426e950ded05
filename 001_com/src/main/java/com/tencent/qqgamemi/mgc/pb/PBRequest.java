/*
 * Carries one protobuf call. The caller sets the command, sub-command and parameters; PBSender
 * fills in and reads the listener, the send time and the cancel flag. Cancelling only sets the
 * flag, and PBSender then drops the reply rather than stopping the send.
 */
package com.tencent.qqgamemi.mgc.pb;

import com.tencent.qqgamemi.srp.util.StringUtils;

public class PBRequest<PARAM>
{
    public int command;
    public int subcmd;
    public PARAM[] params;
    PBSender.OnPBSenderListener<PARAM> listener;
    long requestTimeMillis;
    boolean isCanceled;
    
    public PBRequest(int command, int subcmd, PARAM[] params)
    {
        this.command = command;
        this.subcmd = subcmd;
        this.params = params;
    }
    
    public PBRequest()
    {}

    public void cancel()
    {
        isCanceled = true;
    }
    
    @Override
    public String toString()
    {
        return "PBRequest{" +
                "command=" + StringUtils.richNumber(command) +
                ", subcmd=" + StringUtils.richNumber(subcmd)+
               ", params[0]=" + ((params != null && params.length > 0) ? params[0] : null) +
               "}";
    }
}
