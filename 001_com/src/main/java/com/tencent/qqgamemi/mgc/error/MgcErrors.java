/*
 * Shared MgcError constants used across the program: 0 for success and -1 for unknown errors.
 * Network failures, timeouts and empty data use large negative codes.
 */
package com.tencent.qqgamemi.mgc.error;

public class MgcErrors
{
	public static final MgcError SUCCESS = new MgcError(0, "SUCCESS", "成功");
	public static final MgcError UNKNOWN_ERROR = new MgcError(-1, "UNKNOWN_ERROR", "未知错误");
	public static final MgcError NETWORK_INVALID = new MgcError(-16777214, "NETWORK_INVALID", "网络不通");
	public static final MgcError TIMEOUT = new MgcError(-16777213, "TIMEOUT", "网络超时");
	public static final MgcError NULL_OBJECT = new MgcError(-16777212, "NULL_OBJECT", "空数据");
}
