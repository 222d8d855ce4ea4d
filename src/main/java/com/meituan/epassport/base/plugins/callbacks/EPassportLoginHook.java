/*
 * No-op base callback for the login flow and its side screens, such as registration, verification,
 * mobile binding, password reset and the forgotten account and password links. Every method does
 * nothing and returns false, so a subclass registered through EPassportSdkPlugins.setLoginHook
 * overrides only the events it needs; what a true result changes is decided by the calling code.
 * Most methods receive the current FragmentActivity, and some also get a Throwable or the
 * TokenBaseModel.
 */
package com.meituan.epassport.base.plugins.callbacks;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.network.model.TokenBaseModel;

public class EPassportLoginHook {
    public boolean onLoginPageShow(FragmentActivity activity) {
        return false;
    }

    public boolean onAccountMessage(FragmentActivity activity, String account) {
        return false;
    }

    /**
     * Takes a plain Activity, not a FragmentActivity, as does onBackPressed, so overrides of these
     * two cannot assume fragment support.
     */
    public boolean onLoginActivityShown(Activity activity) {
        return false;
    }

    public boolean onPreLoginError(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    public boolean onLoginSuccess(FragmentActivity fragmentActivity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    /**
     * Receives the numeric code and message string as well as the TokenBaseModel, so an override
     * can branch on the code directly.
     */
    public boolean onLoginResponseCode(FragmentActivity fragmentActivity, TokenBaseModel tokenBaseModel, int code, String eMsg) {
        return false;
    }

    public boolean onLoginFailure(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    public boolean onRegisterStart(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean onRegisterFailure(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    public boolean onRegisterSuccess(FragmentActivity fragmentActivity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onVerifyStart(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean onVerifyCancel(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean onVerifyFailure(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    public boolean onBindMobileStart(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean onBindMobileFailure(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    public boolean onBindMobileSuccess(FragmentActivity fragmentActivity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onPasswordResetFailure(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    public boolean onPasswordResetStart(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean onBackPressed(Activity activity) {
        return false;
    }

    public boolean onForgetAccount(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean onForgetPassword(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean interceptClose(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean interceptSwitchError(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    /**
     * Called instead of onLoginSuccess when the login carries a third-party bind token, with the
     * bind type and that token.
     */
    public boolean interceptBindSuccess(FragmentActivity fragmentActivity, TokenBaseModel tokenBaseModel, int bindType, String bindToken) {
        return false;
    }

    public boolean interceptMobileError(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    /**
     * interceptVerificationSent and handleVerificationSent take the same argument but are separate
     * overridable entries, so overriding one does not affect the other.
     */
    public boolean interceptVerificationSent(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean handleVerificationSent(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean interceptLoginError(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    public boolean interceptLoginEnd(FragmentActivity fragmentActivity) {
        return false;
    }

    /**
     * Receives a message string rather than a Throwable, unlike most of the error callbacks here.
     */
    public boolean interceptAccountNotExist(FragmentActivity fragmentActivity, String message) {
        return false;
    }

    public boolean interceptAccountError(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    public boolean interceptThirdPartyLoginSuccess(FragmentActivity fragmentActivity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean interceptNationSuccess(FragmentActivity fragmentActivity, TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean interceptNationFailure(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }

    /**
     * Login from the combined login/sign-up page, with the country code and phone number used.
     */
    public boolean handleLoginSuccess(FragmentActivity fragmentActivity, TokenBaseModel tokenBaseModel, int interCode, String mobile) {
        return false;
    }

    /**
     * handleBindSuccess gets only the activity, without the TokenBaseModel, bind type and token
     * that interceptBindSuccess receives.
     */
    public boolean handleBindSuccess(FragmentActivity fragmentActivity) {
        return false;
    }

    public boolean handleBindFailure(FragmentActivity fragmentActivity, Throwable err) {
        return false;
    }
}
