// Stand-in for the long-connection network SDK's debug event: a code and its data, posted on the SDK's RxBus for its debug panel.
package com.dianping.nvnetwork.debug;

import com.dianping.nvnetwork.util.RxBus;

public class NVDebugEvent {
    public final int code;
    public final Object data;

    public NVDebugEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static void post(int code, Object data) {
        RxBus.getInstance().post(new NVDebugEvent(code, data));
    }
}
