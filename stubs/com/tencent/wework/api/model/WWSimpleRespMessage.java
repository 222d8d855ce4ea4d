// Stand-in for the WeCom SDK's plain response: error code (0 = ok) and message.
package com.tencent.wework.api.model;

public class WWSimpleRespMessage extends BaseMessage {

    public int errCode;

    public String errMsg;
}
