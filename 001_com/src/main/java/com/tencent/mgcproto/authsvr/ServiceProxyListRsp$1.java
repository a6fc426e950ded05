package com.tencent.mgcproto.authsvr;

/**
 * Has no members and is not referenced by the shown code.
 */
class ServiceProxyListRsp$1
{
}
