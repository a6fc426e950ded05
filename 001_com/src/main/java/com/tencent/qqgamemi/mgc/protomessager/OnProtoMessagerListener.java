/*
 * Callbacks for a proto request's outcome: a result with its status, or an error.
 */
package com.tencent.qqgamemi.mgc.protomessager;

public interface OnProtoMessagerListener<RESULT, STATUS> {
    void onResult(STATUS status, RESULT result);
    void onError(ProtoError err);
}
