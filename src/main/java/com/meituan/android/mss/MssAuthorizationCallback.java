/*
 * Supplies authorization strings, per method, to the signature-based Mss factories.
 */
package com.meituan.android.mss;

public interface MssAuthorizationCallback {

    /**
     * mss 执行授权时会回调本类的本方法
     */
    String request(String method);
}
