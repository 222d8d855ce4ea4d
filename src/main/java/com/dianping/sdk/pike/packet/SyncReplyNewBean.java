package com.dianping.sdk.pike.packet;

/**
 * The server's answer to a SyncSendNewBean: its status and, per topic, how many messages the
 * client has not had.
 */
public class SyncReplyNewBean extends SyncReplyBean {

    @Override
    public int command() {
        return 102;
    }
}
