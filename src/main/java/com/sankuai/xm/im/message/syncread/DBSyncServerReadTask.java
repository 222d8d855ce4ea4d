package com.sankuai.xm.im.message.syncread;

/**
 * A fetch of the account's read state from the IM server; its answer goes to a ServerReadCallback.
 */
public class DBSyncServerReadTask {
}
