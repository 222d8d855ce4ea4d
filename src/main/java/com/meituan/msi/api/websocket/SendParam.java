/*
 * Parameters for sending over a socket: MsiParamChecker requires data, while type is optional.
 */
package com.meituan.msi.api.websocket;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class SendParam {

    /**
     * 需要发送的内容
     */
    @MsiParamChecker(required = true)
    public String data;
    /**
     * data的类型
     */
    public String type;

    SendParam() {}
}
