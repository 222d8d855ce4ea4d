/*
 * Presenter contract for the qualification form: uploading one image for a given upload widget,
 * submitting the enterprise details with uploaded file infos, and recognizing a license from its
 * URL.
 */
package com.meituan.epassport.manage.customer.qualification;

import com.meituan.epassport.base.IBasePresenter;
import com.meituan.epassport.manage.customer.model.CustomerTo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;

import java.io.File;

public interface ISubmitQualificationPresenter extends IBasePresenter {

    /**
     * The ImageUploadView is passed in so the upload result can be tied to the widget that started
     * it.
     */
    void uploadImage(ImageUploadView view, File compressImage);

    void submitQualification(
            String enterpriseName,
            String businessLicense,
            String corporationName,
            CustomerTo customerTo,
            int qualificationSource,
            String remark,
            UploadFileInfo.FileInfo businessLicenseImage,
            UploadFileInfo.FileInfo socialSecurityImageFront,
            UploadFileInfo.FileInfo socialSecurityImageReverse,
            UploadFileInfo.FileInfo auxiliaryImage1,
            UploadFileInfo.FileInfo auxiliaryImage2,
            boolean allowFriendLink
    );

    void recognizeLicense2(String licenseUrl, String type);
}
