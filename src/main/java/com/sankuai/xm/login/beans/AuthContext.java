/*
 * Base context for a login authentication attempt: a fixed authentication type chosen at
 * construction, plus a server address and a status that callers fill in later. Each subclass
 * passes one of the TYPE_ constants to the constructor.
 */
package com.sankuai.xm.login.beans;

import com.sankuai.xm.login.manager.lvs.Address;

/**
 * 登录验证的上下文信息
 *
 */

public class AuthContext {

    public static final int TYPE_PASSPORT = 0;                              //以passport方式鉴权
    public static final int TYPE_UID = 1;                                   //以uid方式鉴权
    public static final int TYPE_VISITOR = 2;                               //以访客方式鉴权

    private int type;                                                       //鉴权方式
    private Address address;                                                //lvs服务器地址
    /**
     * Holds 0 until setStatus is called.
     */
    private int status;                                                     //状态

    /**
     * The type has no setter and cannot change after construction; any int is accepted here, not
     * only the three constants.
     */
    public AuthContext(int type) {
        this.type = type;
    }

    public Address getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
