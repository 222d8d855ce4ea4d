/*
 * Describes a socket connection request: a URL that MsiParamChecker requires, plus optional
 * subprotocols and extra header entries given as string pairs.
 */
package com.meituan.msi.api.websocket;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

import java.util.List;
import java.util.Map;

@MsiSupport
public class ConnectSocketParam {
    /**
     * 开发者服务器接口地址
     */
    @MsiParamChecker(required = true)
    public String url;
    /**
     * 子协议数组
     */
    public List<String> protocols;
    /**
     * 请求的附加信息
     */
    public Map<String,String> header;

    ConnectSocketParam() {}
}
