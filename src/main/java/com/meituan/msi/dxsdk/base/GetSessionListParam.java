/*
 * Paging request for dxsdk getSessionList; offset and limit have a lower bound of 0, channelId is
 * required and sessionType is optional.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetSessionListParam {
    @MsiParamChecker(min = 0)
    public int offset;
    @MsiParamChecker(min = 0)
    public int limit;
    @MsiParamChecker(required = true)
    public int channelId;
    public String sessionType;
}
