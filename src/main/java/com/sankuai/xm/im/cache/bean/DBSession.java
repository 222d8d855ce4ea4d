package com.sankuai.xm.im.cache.bean;

import com.sankuai.xm.im.session.entry.Session;

/** A session as the database holds it. */
public class DBSession extends Session {

    /** The app id of the chat's peer, from its newest message. */
    public short getPeerAppId() {
        return getMessage() == null ? 0 : getMessage().getPeerAppId();
    }
}
