// Stand-in for the IM SDK's chat session entry (one conversation in the session list).
package com.sankuai.xm.im.session.entry;

public class Session {
}
