/*
 * Request body for dxsdk registerDXSDKEvent; action must be one of seven listed dxsdk event names.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class RegisterDXSDKEventParam {
    @MsiParamChecker(required = true, in = {"dxsdk.loginStatus", "dxsdk.messagesStatusChange",
            "dxsdk.messages", "dxsdk.sessionsChange", "dxsdk.mediaDownload", "dxsdk.audioRecord",
            "dxsdk.audioPlay"})
    public String action;
    /**
     * Required, and accepts -1 as its lowest value.
     */
    @MsiParamChecker(required = true, min = -1)
    public int channelId;
}
