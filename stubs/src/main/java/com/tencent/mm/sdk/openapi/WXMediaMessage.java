/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), with only the members the
 * plug-in calls. No WeChat app is reached: see WXApiStandIn.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /** What a message carries: a web page, a text or a video. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
