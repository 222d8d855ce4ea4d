/*
 * Parameter bean for the send-message API. Each field marked with a required checker must be
 * supplied by the caller, while sid, fromName, dataType, deviceType, ext, peerUid and receipt are
 * optional.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class SendMessageParam {
    /**
     * Numeric message type, required.
     */
    @MsiParamChecker(required = true)
    public int type;

    /**
     * Message content, declared as Object, so any shape the caller passes is accepted.
     */
    @MsiParamChecker(required = true)
    public Object body;

    /**
     * toUid, 明文字符串
     */
    @MsiParamChecker(required = true)
    public String to;

    /**
     * fromUid，明文字符串
     */
    @MsiParamChecker(required = true)
    public String from;

    /**
     工作流客户端的channelId生成方案统一如下：
     客户端建联的时候由DX分配僵尸账号, 其中channelId范围统一为 [1, 50]之间；相应服务器下发的channelId范围为[51, 99999999]
     如果channelId为0, 则代表落空消息，无需回执
     channelId负数是保留字段
     */
    @MsiParamChecker(required = true)
    public int channelId;

    /**
     * 会话类型
     */
    @MsiParamChecker(required = true)
    public String sessionType;

    /**
     * Optional session id, because it has no required checker.
     */
    public String sid;
    /**
     客户端时间戳
     */
    @MsiParamChecker(required = true)
    public int cts;

    /**
     前端传入的自定义标识，可以关联上发送消息的Promise和回调它的receiveMessage
     */
    @MsiParamChecker(required = true)
    public String uuid;

    public String fromName;//发送者昵称，明文
    /**
     * Defaults to 0, the plain whitelist, when the caller omits it.
     */
    public int dataType = 0;//消息类型,0-普通白名单，1-加密白名单
    public int deviceType;//设备类型 平台Android(0) IOS(1)
    public String ext;//扩展字段
    public String peerUid;//对端 Uid（编码前的）

    @MsiParamChecker(required = true)
    public String belongTo;//消息所属端，用于确定应用

    /**
     * Defaults to false, so no receipt is sent unless requested.
     */
    public boolean receipt;//是否已读回执, 该字段标识消息是否像对端回执
    @MsiParamChecker(required = true)
    public int toAppId; //发送的应用id

}
