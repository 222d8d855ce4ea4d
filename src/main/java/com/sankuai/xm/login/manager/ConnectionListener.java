/*
 * Extends IConnectionListener with a status-code callback, which CompositeConnectionListener
 * delivers only to listeners of this wider type.
 */
package com.sankuai.xm.login.manager;

public interface ConnectionListener extends IConnectionListener {
    /**
     * 状态码通知
     */
    void onStatusCode(int code);
}
