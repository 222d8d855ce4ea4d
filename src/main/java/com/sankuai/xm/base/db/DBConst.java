package com.sankuai.xm.base.db;

/**
 * Constants of the SDK's databases.
 */
public class DBConst {
    /**
     * The state of the IM message store as a chat sees it.
     */
    public enum State {
        OPENING, READY, ERROR
    }
}
