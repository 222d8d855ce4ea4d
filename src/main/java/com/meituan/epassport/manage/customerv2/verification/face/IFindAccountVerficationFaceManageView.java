/*
 * Lets the face manage object tell its screen that verification passed.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

import com.meituan.epassport.base.ui.IView;

public interface IFindAccountVerficationFaceManageView extends IView {
    void onVerifyPassed();

}
