/*
 * Serializable saved-login record whose identity is the account name alone, so two records with
 * the same name are equal and hash alike whatever their password, remember flag or update time.
 */
package com.sankuai.saas.biz.account.trantor.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

@Keep
public class LoginAccount implements Serializable
{
    public String accountName;
    public String password;
    public boolean rememberPassword;
    public long updateTime;
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LoginAccount) {
            return TextUtils.equals(((LoginAccount)obj).accountName, this.accountName);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Matches equals, which compares only accountName, so a null name hashes to 0.
        return this.accountName == null ? 0 : this.accountName.hashCode();
    }
    
    @NonNull
    @Override
    public String toString() {
        // The password is masked, so logging a record prints only the name.
        return "LoginAccount [ accountName = " + this.accountName + ", password = ***" + " ]";
    }
}
