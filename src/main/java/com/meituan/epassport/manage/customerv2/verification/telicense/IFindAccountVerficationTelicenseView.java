/*
 * Adds to IView and IFindAccountSubmitView the callbacks for license failure, license success and
 * the query outcome, which arrives as a Throwable carrying any QR code.
 */
package com.meituan.epassport.manage.customerv2.verification.telicense;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customerv2.verification.IFindAccountSubmitView;

public interface IFindAccountVerficationTelicenseView extends IView, IFindAccountSubmitView {
    public void showLicenseError(Throwable throwable);

    public void onELicenseSuccess();

    public void showElicenseQrCode(Throwable throwable);

}
