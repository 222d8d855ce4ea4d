/*
 * Wraps a BizInfoResult on top of the token fields inherited from TokenBaseModel, serializable as
 * one object. @Keep stops shrinking from renaming its members.
 */
package com.meituan.epassport.manage.forgot.model;

import androidx.annotation.Keep;

import com.meituan.epassport.base.network.model.TokenBaseModel;

import java.io.Serializable;

@Keep
public class BizAccountInfo extends TokenBaseModel implements Serializable {

    private BizInfoResult bizAccount;

    public BizInfoResult getBizAccount() {
        return bizAccount;
    }

    public void setBizAccount(BizInfoResult bizAccount) {
        this.bizAccount = bizAccount;
    }
}
