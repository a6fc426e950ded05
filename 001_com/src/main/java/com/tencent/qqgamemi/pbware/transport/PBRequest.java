/*
 * Holds one outgoing request: a command, a subcommand and an optional parameter array. It also
 * carries package-private state (cancel flag, enqueue time, callback) that PBSender fills in and
 * reads while queuing the request and handling its reply.
 */
package com.tencent.qqgamemi.pbware.transport;

import com.tencent.qqgamemi.srp.util.ByteUtil;

/**
 * <pre> 一个PB请求，带命令的ID，及数据的PB对象 </pre>
 */
public class PBRequest<PARAM> {
	
    boolean canceled;
    
    /**
     * Set to the enqueue time; the sender's queue timeout is measured from it.
     */
    long timestamp;
	
	PBSender.Callback callback;
	
    /** 大命令 */
	public int command;
	
	/** 子命令 */
    public int subcmd;
    
    /** 参数 **/
    public PARAM[] params;
	
	/**
	 * 构造函数
	 * 
	 * @param command 大命令字
	 * @param subCommand 小命令字
	 * @param params 参数, 允许为{@code null}
	 */
	public PBRequest(int command, int subCommand, PARAM[] params) {
		super();
		this.command = command;
		this.subcmd = subCommand;
		this.params = params;
	}
	
	public PBRequest() {
		
	}
	
	@Override
	public String toString() {
		// Only the first parameter is printed, and a null or empty params array prints null.
		return new StringBuilder("PBRequest{")
		      .append("command=").append(ByteUtil.formatInt(command))
		      .append(", subcmd=").append(ByteUtil.formatInt(subcmd))
		      .append(", params[0]=").append((params != null && params.length > 0) ? params[0] : null)
		      .append("}").toString();
	}
	
}
