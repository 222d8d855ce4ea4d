/*
 * Token response holding a code, message, authorization string, signature, bucket, expiry time and
 * valid interval.
 */
package com.meituan.sankuai.navisdk.api.inside.dto;

import androidx.annotation.Keep;

@Keep
public class VenusTokenDTO {
    public int code;
    public long validInterval;

    public String msg;
    public String authorization;
    public long expireTime;
    public String bucket;
    public String signature;
}
