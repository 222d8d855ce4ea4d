/*
 * Adds onVerifyError, the callback for failed check requests, to the view and submit callbacks it
 * extends.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customerv2.verification.IFindAccountSubmitView;

public interface IFindAccountVerficationFaceView extends IView, IFindAccountSubmitView {
    void onVerifyError(Throwable e);
}
