/*
 * Request for the combined unread count, optionally narrowed by a list of tagIds.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

@MsiSupport
public class GetSessionListUnreadCountParam {
    public List<String> tagIds;
    /**
     * Starts at -1, which is also the lowest value the checker allows.
     */
    @MsiParamChecker(min = -1)
    public int channelId = -1;
}
