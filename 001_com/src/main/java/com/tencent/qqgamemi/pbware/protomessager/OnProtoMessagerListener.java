/*
 * Callback pair that receives either a parsed result with its status or a ProtoError.
 */
package com.tencent.qqgamemi.pbware.protomessager;

public interface OnProtoMessagerListener<RESULT, STATUS>
{
    void onResult(STATUS status, RESULT result);

    void onError(ProtoError error);
}
