// Stand-in for the WeChat open SDK's media message (not served by any registry).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String description;

    /** Content carried by a message, e.g. WXTextObject. */
    public interface IMediaObject {
    }
}
