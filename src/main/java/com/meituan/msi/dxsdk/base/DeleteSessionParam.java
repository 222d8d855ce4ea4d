/*
 * Request body for dxsdk deleteSession, naming the session by uid, sessionType and channelId, with
 * optional sid and peer fields.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class DeleteSessionParam {
    @MsiParamChecker(required = true)
    public String uid;
    public String sid;
    @MsiParamChecker(required = true)
    public String sessionType;
    public int peerAppId;
    public String peerUid;
    @MsiParamChecker(required = true)
    public int channelId;
    /**
     * Starts as false whenever the request does not set it.
     */
    public boolean shouldDeleteMessage=false;

}
