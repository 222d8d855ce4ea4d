/*
 * Handles pushed RRPC message packets: it parses each one into the reply bean, drops beans whose
 * messageId was seen recently, and passes the rest to the listener. Recent IDs are kept in a
 * bounded queue of 50 that evicts the oldest entry first, so duplicate suppression covers only a
 * sliding window. Along the way it sends monitor reports: receipt and parse success for command
 * 104, and parse failures and duplicates for any command.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.packet.RrpcMessageDownReplyNewBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;
import com.dianping.sdk.pike.util.PikeMonitorUtils;

import dianping.com.nvlinker.NVLinker;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * <p>
 * 下行消息处理: 解析下行数据Bean，过滤重复的messageId后回调给外部
 */
public class MessageDownNewHandler<R extends RrpcMessageDownReplyNewBean> extends CommonHandler<R> {
    private static final String TAG = "MessageDownNewHandler";
    private static final int MAX_CACHE_SIZE = 50;    // 只做简单的缓存处理
    //筛选重复的messageId
    private final Queue<String> messageIdCache = new ArrayBlockingQueue<String>(MAX_CACHE_SIZE);

    public MessageDownNewHandler(RawClient rawClient, Class<R> replyBeanClazz) {
        super(rawClient, replyBeanClazz, "rrpc message down", -33);
    }

    private void rememberMessageId(String messageId) {
        // Polling first keeps offer from being refused by the full bounded queue. After IDs A1 to
        // A50, remembering A51 evicts A1, so a later A1 is delivered again.
        if (messageIdCache.size() >= MAX_CACHE_SIZE) {
            messageIdCache.poll();
        }
        messageIdCache.offer(messageId);
    }

    @Override
    public void handlePacket(PikeSession session, Packet packet) {

        // This receipt report is sent before parsing, so it counts packets even when parsing later
        // fails.
        if (packet.command == 104) {
            PikeMonitorUtils.reportMonitor(
                    1,
                    104,
                    null,
                    null,
                    "0",
                    -1,
                    null,
                    true,
                    true,
                    NVLinker.isAppBackground(),
                    true, PikeCoreConfig.monitorSwitch, 0, 0);
        }
        R replyBean = parseMessageBean(packet);
        // A bean without a messageId cannot be deduplicated, so it is reported as a parse failure
        // and dropped.
        if (replyBean == null || replyBean.messageId == null) {
            PikeMonitorUtils.reportMonitor(
                    -1,
                    104,
                    null,
                    null,
                    "-1",
                    -1,
                    "parse failed",
                    true,
                    true,
                    NVLinker.isAppBackground(),
                    true, PikeCoreConfig.monitorSwitch, 0, 0);
            return;
        }

        // Only this success report carries the bean's bizId, topicName and ackOffset.
        if (packet.command == 104) {
            PikeMonitorUtils.reportMonitor(
                    2,
                    104,
                    replyBean.bizId,
                    replyBean.topicName,
                    String.valueOf(replyBean.ackOffset),
                    -1,
                    "parse success",
                    true,
                    true,
                    NVLinker.isAppBackground(),
                    true, PikeCoreConfig.monitorSwitch, 0, 0);
        }
        // 如果是重复的消息，则不用再次处理，否则记录messageId
        String messageId = replyBean.messageId;
        // A duplicate is logged and reported but is not remembered again or delivered, so its
        // place in the window is not refreshed.
        if (messageIdCache.contains(messageId)) {
            PikeLogger.d(TAG, "message id exist.messageId : " + messageId);
            PikeMonitorUtils.reportMonitor(
                    -101,
                    104,
                    null,
                    null,
                    "0",
                    -1,
                    null,
                    true,
                    true,
                    NVLinker.isAppBackground(),
                    true, PikeCoreConfig.monitorSwitch, 0, 0);
            return;
        }
        // Only IDs that pass the checks above enter the cache, so dropped or unparseable packets
        // take no slot.
        rememberMessageId(messageId);

        //回调给外部
        notifyListener(replyBean);
    }
}
