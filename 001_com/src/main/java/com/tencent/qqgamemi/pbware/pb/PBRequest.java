package com.tencent.qqgamemi.pbware.pb;

import com.tencent.qqgamemi.srp.util.StringUtils;

/**
 * This is a class to describe a single PB request
 *
 */
public class PBRequest<PARAM> {
	public int command;
	public int subcmd;
	public PARAM[] params;

	boolean isCanceled;
	long requestTimeMillis;
	
	PBSender.OnPBSenderListener<PARAM> listener;

    /**
     * @param command command
     * @param subcmd sub command
     * @param params request parameters
     */
	public PBRequest(int command, int subcmd, PARAM[] params) {
		super();
		this.command = command;
		this.subcmd = subcmd;
		this.params = params;
	}
	
	public PBRequest() {
	}

    /**
     * cancel this request
     */
	public void cancel() {
		this.isCanceled = true;
	}
	
	@Override
	public String toString() {
		return "PBRequest{" +
				"command=" + StringUtils.richNumber(command) +
				", subcmd=" + StringUtils.richNumber(subcmd) +
				", params[0]=" + (params != null && params.length > 0 ? params[0] : null) +
				'}';
	}
}
