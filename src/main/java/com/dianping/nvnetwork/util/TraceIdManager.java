/*
 * Builds trace ids by concatenating the biz type, a version digit, the unionid from an optional
 * callback, a random six-character piece, the current time in milliseconds and a second random
 * piece. One lazily created instance holds the biz type.
 */
package com.dianping.nvnetwork.util;

import java.util.UUID;

/**
 * 类TraceIdManager  traceid格式:
 * 业务类型+1位版本号+UnionId+6位UUID+时间戳+6位UUID
 *
 */
public class TraceIdManager {
    private static final int VERSION = 1;
    private static volatile TraceIdManager instance;
    private int bizType;
    /**
     * This field is static, so a callback set through any instance is shared, and while it is null
     * the unionid part is empty.
     */
    private static UnionidCallback unionidCallback = null;

    private String getUnionid() {
        return unionidCallback == null ? "" : unionidCallback.unionid();
    }

    public static TraceIdManager getInstance() {
        if(instance == null) {
            synchronized (TraceIdManager.class) {
                if(instance == null) {
                    instance = new TraceIdManager();
                }
            }
        }
        return instance;
    }

    private String randomShortId(){
        String uuid = UUID.randomUUID().toString().replace("-","");
        // A UUID string without dashes has 32 hex characters, so this always cuts it to six.
        if(uuid.length() > 6) {
            uuid = uuid.substring(0,6);
        }
        return uuid;
    }

    public String generateTraceId() {
        // Example: biz type 3 with no callback gives "31", then six hex characters, the
        // millisecond timestamp and six more hex characters.
        StringBuilder sb = new StringBuilder();
        sb.append(bizType);
        sb.append(VERSION);
        sb.append(getUnionid());
        sb.append(randomShortId());
        sb.append(System.currentTimeMillis());
        sb.append(randomShortId());
        return sb.toString();
    }

    public TraceIdManager setBizType(int bizType) {
        this.bizType = bizType;
        return this;
    }

    public TraceIdManager setUnionidCallback(UnionidCallback unionidCallback) {
        TraceIdManager.unionidCallback = unionidCallback;
        return this;
    }

    public interface UnionidCallback {
        String unionid();
    }
}
