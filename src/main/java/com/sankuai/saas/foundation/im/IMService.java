/*
 * Service contract with one operation that triggers IM login.
 */
package com.sankuai.saas.foundation.im;

public interface IMService {

    /**
     * IM登录
     */
    void login();
}
