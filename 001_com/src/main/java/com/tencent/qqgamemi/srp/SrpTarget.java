/*
 * Public interface with no methods, implemented by SrpBridge.
 */
package com.tencent.qqgamemi.srp;

public interface SrpTarget
{

}
