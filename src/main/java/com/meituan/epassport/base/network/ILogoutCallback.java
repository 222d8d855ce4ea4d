/*
 * Reports logout success, or failure as an error message string.
 */
package com.meituan.epassport.base.network;

public interface ILogoutCallback {

    void onSuccess();

    void onError(String error);
}
