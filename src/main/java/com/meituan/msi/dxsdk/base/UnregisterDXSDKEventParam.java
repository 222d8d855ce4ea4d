/*
 * Parameter bean for removing DX SDK event listeners. channelId is checked against a minimum of
 * -1, and idIMEvent is required.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class UnregisterDXSDKEventParam {

    /**
     * 0 表示所有监听全部取消
     * 其余表示根据业务类型取消
     * 1 -> ChannelBiz.BIZ_BUSINESS_CONVERSATION;
     * 2 -> ChannelBiz.BIZ_BUSINESS_LOCAL_INFO; // 本端消息变更 (暂时只用于朋友圈已读状态)
     */
    @MsiParamChecker(min=-1)
    public int channelId;

    /**
     * Optional, with no checker.
     */
    public String action;

    @MsiParamChecker(required = true)
    public String idIMEvent;

}
