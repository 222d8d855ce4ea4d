/*
 * An rrpc response message whose id is always assigned in the constructor from the shared id
 * generator. The overridden setMessageId blocks callers from replacing it: it throws in strict
 * mode and ignores the call otherwise.
 */
package com.dianping.sdk.pike.message;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.sdk.pike.PikeCoreConfig;

/**
 * Rrpc请求响应消息
 */

public class PikeRrpcMessage extends PikeMessage {

    private byte[] payload;

    private String rrpcId;

    public PikeRrpcMessage(String rrpcId) {
        // This calls super.setMessageId because this class's own override never stores a value.
        super.setMessageId(MessageIdGenerator.getInstance().nextMessageId());
        // Only strict mode rejects an empty rrpcId; otherwise an empty or null id is stored as
        // given.
        if (PikeCoreConfig.isStrictMode() && StringUtils.isEmpty(rrpcId)) {
            throw new IllegalArgumentException("rrpcId must not be empty");
        }
        this.rrpcId = rrpcId;
    }

    /**
     * 重写该方法，使messageId只能由框架内部来设置
     */
    @Override
    public void setMessageId(String messageId) {
        if(PikeCoreConfig.isStrictMode()) {
            throw new IllegalArgumentException("message id not support to set by biz.");
        }
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getRrpcId() {
        return rrpcId;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

}
