/*
 * Handles pushed downstream packets by parsing each one into the reply bean type and passing every
 * parsed bean to the listener, with no duplicate filtering.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

/**
 * <p>
 * 下行消息处理: 解析下行数据Bean，解析成功后回调给外部
 */
public class CommonMessageDownHandler<R extends BaseReplyBean> extends CommonHandler<R> {

    public CommonMessageDownHandler(RawClient rawClient, Class<R> replyBeanClazz) {
        super(rawClient, replyBeanClazz, "push message down", -33);
    }

    @Override
    public void handlePacket(PikeSession session, Packet packet) {
        R replyBean = parseMessageBean(packet);
        // A packet that cannot be parsed is dropped, and handlePacket returns without notifying
        // the listener.
        if (replyBean == null) {
            return;
        }
        //回调给外部
        notifyListener(replyBean);
    }
}
