/*
 * Declares the matching view callbacks: upload results and upload failures are reported together
 * with the ImageUploadView they belong to, so one screen can tell several upload slots apart.
 */
package com.meituan.epassport.manage.customerv2.verification.proxy;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import com.meituan.epassport.manage.customerv2.verification.IFindAccountSubmitView;

public interface IFindAccountVerficationProxyView extends IView, IFindAccountSubmitView {
    public void onImageUploaded(ImageUploadView imageUploadView, UploadFileInfo.FileInfo fileInfo);

    public void showUploadLoading();

    public void showError(Throwable throwable);

    public void onImageUploadError(ImageUploadView imageUploadView, Throwable throwable);

}
