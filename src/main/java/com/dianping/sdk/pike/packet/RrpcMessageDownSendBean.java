/*
 * MessageDownSendBean variant with the same fields that sends as command 37 and uses the monitor
 * name "pike_rrpc_ack_send".
 */
package com.dianping.sdk.pike.packet;

public class RrpcMessageDownSendBean extends MessageDownSendBean {
    @Override
    public int command() {
        return 37;
    }

    @Override
    public String monitorCommand() {
        return "pike_rrpc_ack_send";
    }
}
