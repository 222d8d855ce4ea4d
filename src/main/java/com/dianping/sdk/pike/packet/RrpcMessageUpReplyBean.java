/*
 * MessageUpReplyBean subclass that changes only the command number, to 40.
 */
package com.dianping.sdk.pike.packet;

public class RrpcMessageUpReplyBean extends MessageUpReplyBean{
    @Override
    public int command() {
        return 40;
    }

}
