/*
 * Root of every packet bean. Subclasses supply the command number and can override the payload
 * hooks, which do nothing by default. The bean also holds an optional packet version, a custom
 * header, and cached data string and payload bytes. The cache getters return empty values instead
 * of null, so size() can add them safely.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.util.GsonUtils;

public abstract class BaseBean {

    private Integer packetVersion = null;

    private byte[] customHeader;

    private String dataCache;

    private byte[] payloadCache;

    public abstract int command();

    public void updatePayload(byte[] payload) {
    }

    public byte[] payload() {
        return null;
    }

    public void setCustomHeader(final byte[] customHeader) {
        this.customHeader = customHeader;
    }

    /**
     * A null bean leaves any existing header in place. If serialization fails, the failure is
     * logged at debug level and the header stays unchanged.
     */
    public void setCustomHeader(final CustomHeadBean headBean) {
        if (headBean == null) {
            return;
        }
        try {
            this.customHeader = GsonUtils.toJson(headBean).getBytes();
        } catch (Exception e) {
            PikeLogger.d("SendBean", "setCustomHeader failed, " + e.getMessage());
        }
    }

    /**
     * @return 数据缓存与负载缓存的字节数之和
     */
    public int size() {
        // Measures the caches, not a fresh data() result, so it returns 0 until they are set. For
        // example, a 7-character ASCII data cache plus 3 payload bytes gives 10.
        return getDataCache().getBytes().length + getPayloadCache().length;
    }

    public String data() {
        // This serializes the bean through GsonUtils on every call; nothing here fills dataCache.
        return GsonUtils.toJsonWithExpose(this);
    }


    public byte[] getCustomHeader() {
        return customHeader;
    }


    public String getDataCache() {
        return dataCache == null ? "" : dataCache;
    }

    public Integer getPacketVersion() {
        return packetVersion;
    }

    public byte[] getPayloadCache() {
        // Returns a new empty array each time no payload is cached.
        return payloadCache == null ? new byte[0] : payloadCache;
    }

    public void setDataCache(String dataCache) {
        this.dataCache = dataCache;
    }

    public void setPacketVersion(Integer packetVersion) {
        this.packetVersion = packetVersion;
    }

    public void setPayloadCache(byte[] payloadCache) {
        this.payloadCache = payloadCache;
    }
}
