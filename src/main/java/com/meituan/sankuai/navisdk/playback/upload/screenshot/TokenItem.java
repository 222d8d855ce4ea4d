/*
 * Gson-mapped token reply: success flag, token string and its expiry time.
 */
package com.meituan.sankuai.navisdk.playback.upload.screenshot;

import androidx.annotation.Keep;

@Keep
public class TokenItem {

    public boolean success;
    public String token;
    /**
     * token 过期时间
     **/
    public long expireTime;
}
