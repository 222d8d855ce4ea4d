/*
 * Handles three server calls through ManagerApiService: license recognition, image upload and
 * qualification submission. Each runs on the IO scheduler, delivers on the main thread and is
 * tracked in one CompositeSubscription that onDestroy clears. Recognition and submission toggle
 * the view's loading state and report success or error. Uploads move the given ImageUploadView
 * through UPLOADING, SUCCEED or FAILED. submitQualification checks required files and fields for
 * the customer type locally and shows a toast instead of calling the server when something is
 * missing.
 */
package com.meituan.epassport.manage.customer.qualification;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.utils.GsonUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.model.CustomerTo;
import com.meituan.epassport.manage.customer.model.RecognizeLicenseInfo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import com.meituan.epassport.manage.network.ManagerApiService;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SubmitQualificationPresenter implements ISubmitQualificationPresenter {

    private final ISubmitQualificationView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public SubmitQualificationPresenter(ISubmitQualificationView view) {
        this.view = view;
    }

    /**
     * Loading is hidden before the response data, cast to RecognizeLicenseInfo, is handed to the
     * view.
     */
    private void onRecognizeResponse(EPassportApiResponse response) {
        view.hideLoading();
        view.onLicenseRecognized((RecognizeLicenseInfo) response.getData());
    }

    private void onRecognizeError(Throwable throwable) {
        view.hideLoading();
        view.showUploadError(throwable);
    }

    private void onInfoSubmitResponse(EPassportApiResponse response) {
        view.hideLoading();
        view.onSubmitSuccess();
    }

    private void onInfoSubmitError(Throwable throwable) {
        view.hideLoading();
        view.showSubmitError(throwable);
    }

    /**
     * The uploaded file info is reported to the view and also passed to the upload view along with
     * the SUCCEED state.
     */
    private void onUploadResponse(ImageUploadView uploadView, EPassportApiResponse response) {
        view.onImageUploaded(uploadView, ((UploadFileInfo) response.getData()).getFile());
        uploadView.setState(ImageUploadView.State.SUCCEED, ((UploadFileInfo) response.getData()).getFile());
    }

    private void onUploadError(ImageUploadView uploadView, Throwable throwable) {
        view.onImageUploadFailed(uploadView, throwable);
        uploadView.setState(ImageUploadView.State.FAILED, null);
    }

    @Override
    public void recognizeLicense2(String accountId, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("url", url);

        Subscription subscription = ManagerApiService.getInstance()
                .recognizeLicense(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(this::onRecognizeResponse, this::onRecognizeError);
        subscriptions.add(subscription);
    }

    @Override
    public void showLoading(boolean loading) {

    }

    @Override
    public void submitQualification(String accountId, String requestCode, String responseCode, @NonNull CustomerTo customerTo, int customerType, String password, UploadFileInfo.FileInfo changeBookFile, UploadFileInfo.FileInfo idcardFrontFile, UploadFileInfo.FileInfo idcardBackFile, UploadFileInfo.FileInfo handIdcardFile, UploadFileInfo.FileInfo licenseFile, boolean resetPass) {
        // Type 1 needs the hand-held ID file. Type 2 needs the license file plus a non-empty legal
        // person, license number and name. Every type then needs the change-book file and both ID
        // sides.
        if (customerType == 1) {
            if (handIdcardFile == null) {
                showIncompleteInfoToast();
                return;
            }
        } else if (customerType == 2) {
            if (licenseFile == null) {
                showIncompleteInfoToast();
                return;
            }
            if (TextUtils.isEmpty(customerTo.getLegalPersonName())
                    || TextUtils.isEmpty(customerTo.getLicenseNo())
                    || TextUtils.isEmpty(customerTo.getName())) {
                showIncompleteInfoToast();
                return;
            }
        }
        if (changeBookFile == null
                || idcardFrontFile == null
                || idcardBackFile == null) {
            showIncompleteInfoToast();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("requestCode", requestCode);
        params.put("responseCode", responseCode);
        // customerType is sent as a string, and the password is added only when it is non-empty.
        params.put("customerType", String.valueOf(customerType));
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        params.put("changeBookId", changeBookFile.getFileId());
        params.put("changeBookUrl", changeBookFile.getFileUrl());
        // urlList and fileIdList are parallel lists: front at index 0, back at 1, and the
        // type-specific file at 2. For example, type 2 gives [front, back, license]; any other
        // type sends only two entries.
        List<Object> urlList = new ArrayList<>();
        List<Object> fileIdList = new ArrayList<>();
        urlList.add(idcardFrontFile.getFileUrl());
        urlList.add(idcardBackFile.getFileUrl());
        fileIdList.add(idcardFrontFile.getFileId());
        fileIdList.add(idcardBackFile.getFileId());
        if (customerType == 1) {
            urlList.add(handIdcardFile.getFileUrl());
            fileIdList.add(handIdcardFile.getFileId());
        } else if (customerType == 2) {
            urlList.add(licenseFile.getFileUrl());
            fileIdList.add(licenseFile.getFileId());
            // The enterprise details are serialized to JSON and sent only for type 2.
            params.put("customerTO", GsonUtil.toJson(customerTo));
        }

        params.put("fileIds", GsonUtil.toJson(fileIdList));
        params.put("fileUrls", GsonUtil.toJson(urlList));
        // resetPassword is stored as a boxed Boolean, unlike the other values, which are strings.
        params.put("resetPassword", resetPass);

        Subscription subscription = ManagerApiService.getInstance()
                .infoSubmit(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(this::onInfoSubmitResponse, this::onInfoSubmitError);
        subscriptions.add(subscription);
    }

    @Override
    public void uploadImage(ImageUploadView uploadView, File image) {
        RequestBody requestFile =
                RequestBodyBuilder.build(image, "multipart/form-data");
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", image.getName(), requestFile);

        Subscription subscription = ManagerApiService.getInstance()
                .uploadFile(body)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setUploadingState(uploadView))
                .subscribe(response -> onUploadResponse(uploadView, response),
                        throwable -> onUploadError(uploadView, throwable));
        subscriptions.add(subscription);
    }

    private static void setUploadingState(ImageUploadView uploadView) {
        uploadView.setState(ImageUploadView.State.UPLOADING, null);
    }

    private void showIncompleteInfoToast() {
        // The toast uses the view's activity as its context.
        ToastUtil.showToast(view.getFragmentActivity(), "请完善用户信息");
    }

    @Override
    public void onDestroy() {
        // In RxJava 1, clear() unsubscribes every tracked request and leaves the composite usable
        // for later additions.
        subscriptions.clear();
    }

    @Override
    public void onPause() {

    }
}
