/*
 * View callbacks for the qualification form, adding per-widget upload outcomes, a general upload
 * error and license recognition results to ISubmitView's submit results.
 */
package com.meituan.epassport.manage.customer.qualification;

import com.meituan.epassport.manage.customer.model.RecognizeLicenseInfo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;

public interface ISubmitQualificationView extends ISubmitView {

    void onImageUploaded(ImageUploadView view, UploadFileInfo.FileInfo fileInfo);

    void showUploadError(Throwable throwable);

    void onImageUploadFailed(ImageUploadView view, Throwable throwable);

    void onLicenseRecognized(RecognizeLicenseInfo info);
}
