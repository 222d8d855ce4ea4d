/*
 * Mutable bean with a single name field, which stays null until set.
 */
package com.meituan.epassport.manage.customer.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 法人信息：服务端返回的法人姓名
 */
@Keep
public class LegalPersonInfo implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
