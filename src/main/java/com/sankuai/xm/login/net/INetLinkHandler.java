package com.sankuai.xm.login.net;

import com.sankuai.xm.login.net.mempool.heap.TiHeapByteBuffer;

/**
 * 网络层回调通知
 * 
 */
public interface INetLinkHandler
{
    /**
     * 通知链路收到数据包
     * @param linkId id标识
     * @param recvBuff 接收缓冲区
     */
    void onData(int linkId, TiHeapByteBuffer recvBuff);
    
    /**
     * 通知链路关闭
     * @param linkId id标识
     * @param rtn 错误码
     */
    void onClose(int linkId, int rtn);
    
    /**
     * 网络状态变化通知
     * @param linkId
     * @param oldState
     * @param newState
     */
    void onStateChange(int linkId, int oldState, int newState);
    
    /**
     * 通知链路状态
     * @param linkId
     * @param status
     */
    void onStatus(int linkId, int status);
    
    /**
     * 通知链路上的消息数据
     * @param linkId
     * @param url
     * @param data
     * @param pos
     * @param length
     */
    void onMessage(int linkId, String url, byte[] data, int pos, int length);
}
