/*
 * Reply bean for command 14 that carries a message id, biz id, timestamp, raw payload bytes,
 * offset and session key, each under a one-letter JSON key.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageDownReplyBean extends BaseReplyBean {

    @Expose
    @SerializedName("m")
    public String messageId;

    @Expose
    @SerializedName("b")
    public String bizId;

    @Expose
    @SerializedName("t")
    public long timestamp;

    @Expose
    @SerializedName("c")
    public byte[] payload;

    @Expose
    @SerializedName("o")
    public long offset;

    @Expose
    @SerializedName("s")
    public String sessionKey;

    @Override
    public int command() {
        return 14;
    }

    @Override
    public void updatePayload(byte[] payloadCache) {
        if (payloadCache != null) {
            payload = payloadCache;
            setPayloadCache(payload);
        }
    }
}
