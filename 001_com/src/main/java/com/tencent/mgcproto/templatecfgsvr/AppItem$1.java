package com.tencent.mgcproto.templatecfgsvr;

/**
 * Has no members and is not referenced by the shown code.
 */
class AppItem$1
{
}
