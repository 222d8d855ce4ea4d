/*
 * Request body for dxsdk getMessages; uid, channelId and sessionType are required, and type is
 * limited to timeRange or mid.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetMessagesParam {
    @MsiParamChecker(required = true)
    public String uid;
    public String sid;
    /**
     * sts, st, et and limit each carry a lower bound of 0 for the checker.
     */
    @MsiParamChecker(min = 0)
    public int sts;
    @MsiParamChecker(min = 0)
    public int st;
    @MsiParamChecker(min = 0)
    public int et;
    /**
     * direction is 0 when the request does not set it.
     */
    public int direction=0;
    @MsiParamChecker(min = 0)
    public int limit;
    public String mid;
    @MsiParamChecker(in = {"timeRange", "mid"})
    public String type;
    @MsiParamChecker(required = true)
    public int channelId;
    @MsiParamChecker(required = true)
    public String sessionType;
    public int peerAppId;
    public String peerUid;
}
