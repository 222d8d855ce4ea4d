/*
 * Sync metadata attached to a task; a task is batched only while its operator equals the logged-in
 * user id.
 */
package com.sankuai.saas.foundation.weaknet.module;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class Sync {
    public int opType;

    public String uuid;

    // 发起操作的账号id
    public long operator;

    public long expire;

    public Map<String,Object> extra;
}
