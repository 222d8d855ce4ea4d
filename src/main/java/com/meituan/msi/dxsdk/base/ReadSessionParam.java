/*
 * Request body for dxsdk readSession, sharing the session fields of the enter and leave requests.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class ReadSessionParam {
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
