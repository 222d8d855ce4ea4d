/*
 * Request body for dxsdk getVcard; type and uid are required, while sid, uuid and cacheExpire are
 * optional.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetVcardParam {
    @MsiParamChecker(required = true)
    public String type;
    public String sid;
    public String uuid;
    @MsiParamChecker(required = true)
    public String uid;
    public int cacheExpire;
    /**
     * Lower bound is -1 here rather than 0.
     */
    @MsiParamChecker(required = true, min = -1)
    public int channelId;
}
