/*
 * Callback that tells a view a submit request failed.
 */
package com.meituan.epassport.manage.customerv2.verification;

public interface IFindAccountSubmitView {
    void onSubmitError(Throwable throwable);
}
