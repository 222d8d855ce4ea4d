/*
 * Injector for WebSocket factories whose final override always turns the analyze header off.
 */
package com.sankuai.meituan.kernel.net;

public abstract class WebSocketInjector extends INetInjector {
    @Override
    public final boolean isAnalyzeHeaderEnabled() {
        // 强制不上传 analyze header
        return false;
    }
}
