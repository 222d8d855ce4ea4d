/*
 * Request body for dxsdk enterSession, with the same session fields and required checks as the
 * leave and read requests and no extra flag.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class EnterSessionParam {
    @MsiParamChecker(required = true)
    public String uid;
    public String sid;
    @MsiParamChecker(required = true)
    public String sessionType;
    public int peerAppId;
    public String peerUid;
    @MsiParamChecker(required = true)
    public int channelId;
}
