/*
 * Holds one second-factor method's code, name and icon; of the three, only the code has a setter
 * and can change after construction.
 */
package com.meituan.ssologin.entity;

import java.io.Serializable;

/**
 * 一种二次认证方式. Travels between screens as a Serializable extra.
 */
public class AuthFactor implements Serializable {

    /** 认证方式代码 */
    private String code;

    /** 认证方式名称 */
    private String name;

    /** 图标地址 */
    private String icon;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Fixed at 1, so Java serialization reads an extra back as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

}
