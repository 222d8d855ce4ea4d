/*
 * No-op base callback for the sign-up flow: page display, start, SMS sending, success, rejection,
 * failure and response codes, plus a login-button click. Every method returns false, so a subclass
 * passed to EPassportSdkPlugins.setSignUpHook overrides only what it needs.
 */
package com.meituan.epassport.base.plugins.callbacks;

import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.network.model.TokenBaseModel;

public class EPassportSignUpHook {
    public boolean onSignUpStart(FragmentActivity activity) {
        return false;
    }

    public boolean onSignUpFailure(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean onSignUpPageShow(FragmentActivity activity) {
        return false;
    }

    /**
     * onSignUpRejected and onSignUpFailure both receive a Throwable but are separate entries, so
     * an override of one does not cover the other.
     */
    public boolean onSignUpRejected(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean onSignUpSuccess(FragmentActivity activity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onSignUpResponseCode(FragmentActivity activity, TokenBaseModel tokenBaseModel, int code, String eMsg) {
        return false;
    }

    /**
     * Called before onSignUpSuccess with the country code and phone number the account was
     * registered with.
     */
    public boolean onSignUpSuccessWithPhone(FragmentActivity activity, TokenBaseModel tokenBaseModel, int interCode, String phone) {
        return false;
    }

    public boolean onSendSmsSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onSendSmsFailed(FragmentActivity activity, Throwable err) {
        return false;
    }

    public boolean interceptLoginClick(FragmentActivity activity) {
        return false;
    }
}
