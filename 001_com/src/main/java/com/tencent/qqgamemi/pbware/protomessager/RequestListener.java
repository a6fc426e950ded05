/*
 * Request callback: success gives status and parsed result, left to callers to judge; failures
 * bring a ProtoError.
 */
package com.tencent.qqgamemi.pbware.protomessager;

public interface RequestListener<RESULT, STATUS> {
    /**
     * 请求执行成功时回调此方法；
     * 注意：status是否属于成功状态，没定，需要在调用时自行处理。
     * 
     * @param status
     * @param result
     */
    public void onSuccess(STATUS status, RESULT result);

    public void onError(ProtoError protoError);
}
