/*
 * Serializable set of seven independent boolean flags: needChangeLogin, needChangePassword,
 * needChangePasswordRemind, needChangeContact, needChangeName, needChangeRepetition and
 * needBindMobile. Each has an is-getter and a setter with no validation and no links between them,
 * so any combination can be set. A fresh instance reports false for all seven, and TokenBaseModel
 * exposes one through getNeedChange.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class NeedChangeModel implements Serializable {

    /**
     * These are primitive booleans, not Boolean, so a value that was never set reads as false
     * rather than null.
     */
    private boolean needChangeLogin;
    private boolean needChangePassword;
    private boolean needChangePasswordRemind;
    private boolean needChangeContact;
    private boolean needChangeName;
    private boolean needChangeRepetition;
    private boolean needBindMobile;

    public boolean isNeedBindMobile() {
        return needBindMobile;
    }

    public boolean isNeedChangeContact() {
        return needChangeContact;
    }

    public boolean isNeedChangeLogin() {
        return needChangeLogin;
    }

    public boolean isNeedChangeName() {
        return needChangeName;
    }

    public boolean isNeedChangePassword() {
        return needChangePassword;
    }

    /**
     * needChangePasswordRemind is a separate flag from needChangePassword, and setting one leaves
     * the other unchanged.
     */
    public boolean isNeedChangePasswordRemind() {
        return needChangePasswordRemind;
    }

    public boolean isNeedChangeRepetition() {
        return needChangeRepetition;
    }

    public void setNeedBindMobile(boolean needBindMobile) {
        this.needBindMobile = needBindMobile;
    }

    public void setNeedChangeContact(boolean needChangeContact) {
        this.needChangeContact = needChangeContact;
    }

    public void setNeedChangeLogin(boolean needChangeLogin) {
        this.needChangeLogin = needChangeLogin;
    }

    public void setNeedChangeName(boolean needChangeName) {
        this.needChangeName = needChangeName;
    }

    public void setNeedChangePassword(boolean needChangePassword) {
        this.needChangePassword = needChangePassword;
    }

    public void setNeedChangePasswordRemind(boolean needChangePasswordRemind) {
        this.needChangePasswordRemind = needChangePasswordRemind;
    }

    public void setNeedChangeRepetition(boolean needChangeRepetition) {
        this.needChangeRepetition = needChangeRepetition;
    }
}
