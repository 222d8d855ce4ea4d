/*
 * Request body for dxsdk getMessageByUUID; only sessionType is required, and it must be one of
 * seven listed session kinds.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetMessageByUUIDParam {
    /**
     * Not marked required, so the checker accepts uuid and mid both being absent.
     */
    public String uuid;
    @MsiParamChecker(required = true, in = {"im-peer", "im-group", "pub-service", "pub-proxy", "im-peer-custom", "pub-service-custom","pub-proxy-custom"})
    public String sessionType;
    public String mid;

}
