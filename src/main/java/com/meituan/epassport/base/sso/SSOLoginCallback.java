/*
 * Receives the SSO result: an ssoId on success, otherwise a cancel.
 */
package com.meituan.epassport.base.sso;

public interface SSOLoginCallback {

    void onSuccess(String ssoId);

    void onCancel();
}
