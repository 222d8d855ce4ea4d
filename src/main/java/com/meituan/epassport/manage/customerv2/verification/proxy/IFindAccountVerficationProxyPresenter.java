/*
 * Declares three presenter operations for the find-account flow: a plain submission keyed by
 * account, find category, verify type and option, an image upload tied to one ImageUploadView, and
 * a fuller submission with merchant and admin details.
 */
package com.meituan.epassport.manage.customerv2.verification.proxy;

import com.meituan.epassport.base.IBasePresenter;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;

import java.io.File;

public interface IFindAccountVerficationProxyPresenter extends IBasePresenter {
    public void submitAccountInfo(String accountId, String findCategory, int verifyType, String optionId);

    public void uploadImage(ImageUploadView imageUploadView, File file);

    /**
     * Takes two UploadFileInfo.FileInfo values, the same type the view receives in
     * onImageUploaded, so uploaded results can be passed straight in.
     */
    public void submitAccountInfoWithImages(String accountId, String merchantNo,
                                            String mtLoginName, String adminName, String adminCellphone,
                                            String findCategory, int verifyType, String optionId, String extraInfo,
                                            UploadFileInfo.FileInfo fileInfo, UploadFileInfo.FileInfo reverseFileInfo);

}
