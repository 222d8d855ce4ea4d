// Stand-in for the push SDK's bridge to the Logan log: writes the push SDK's log lines to Logan as push logs.
package com.dianping.pushlogan;

import com.dianping.base.push.pushservice.ILogWrapper;
import com.dianping.networklog.Logan;

public final class PushLoganWrapper implements ILogWrapper {

    @Override
    public void flush() {
        // Logan writes each line as it comes; there is nothing buffered here.
    }

    @Override
    public void writeWithTag(String tag, String msg) {
        Logan.w(msg, Logan.PUSH_LOG, new String[]{tag});
    }

    @Override
    public void write(String msg) {
        Logan.w(msg, Logan.PUSH_LOG);
    }
}
