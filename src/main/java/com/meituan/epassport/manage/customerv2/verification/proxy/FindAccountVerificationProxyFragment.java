/*
 * Hosts the proxy verification form of account recovery: optional legal-person fields, the proxy's
 * name, ID number, phone with country code and SMS code, plus a business licence image and an
 * authorization image. User actions go to FindAccountVerficationProxyPresenter, which answers
 * through the IFindAccountVerficationProxyView methods here. Images come from the camera or
 * gallery through a bottom-sheet dialog, a permission request and startActivityForResult.
 * onActivityResult maps the result back to the licence or authorization widget and starts an
 * upload. Submit reads the uploaded FileInfo from both widgets, and the host Activity must
 * implement OnCustomerFindStepCallBack for the back and forward steps.
 */
package com.meituan.epassport.manage.customerv2.verification.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jakewharton.rxbinding.view.RxView;
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.EPassportProviderUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.TipsDialog;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;
import com.meituan.epassport.manage.utils.EpPermissionUtils;
import com.meituan.epassport.manage.utils.ImageFileUtils;
import com.meituan.epassport.manage.utils.PermissionSetting;
import com.meituan.epassport.manage.utils.download.ImageDownloadTask;
import com.squareup.okhttp.HttpUrl;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class FindAccountVerificationProxyFragment extends BaseFragment implements IFindAccountVerficationProxyView {
    /**
     * ACTION_* choose camera or gallery in checkPermissionAndPick. REQUEST_CODE_CAPTURE is the
     * request code for camera intents, while gallery intents use the image type (2 or 3), so these
     * values must stay distinct.
     */
    private static final int ACTION_CAMERA = 0;
    private static final int ACTION_GALLERY = 1;
    private static final int REQUEST_CODE_CAPTURE = 4;
    private IFindAccountVerficationProxyPresenter presenter;
    private OnCustomerFindStepCallBack callback;
    private LinearLayout legalInfoLayout;
    private CustomerFormEditText legalPersonName;
    private CustomerFormEditText legalPersonCardNumber;
    private ImageUploadView businessLicenseImage;
    private ImageUploadView authorizationImage;
    private CustomerFormEditText informationName;
    private CustomerFormEditText informationCard;
    private CustomerFormEditText informationPhone;
    private CustomerFormEditText informationAuthCode;
    private TextView preButton;
    private TextView nextButton;
    private TextView authorizationDownload;
    private TextView authorizationExample;
    private CountdownButton countdownButton;
    private BottomSheetDialog imageSourceDialog;
    /**
     * capturePath and pendingImageType remember a camera request across startActivityForResult,
     * because a capture result arrives under REQUEST_CODE_CAPTURE and carries no image type.
     */
    private String capturePath;
    private int pendingImageType;
    private EPassportDropDown phoneCodeDropDown;
    /**
     * Country code sent with the SMS request and with submit; set to 86 in initPhoneDropDown and
     * replaced when the user picks a dropdown entry.
     */
    private int interCode;
    private PermissionSetting permissionSetting;
    /**
     * Image types serve three roles: gallery request codes, the capture file name prefix (2.png,
     * 3.png) and the key in getUploadView.
     */
    private static final int TYPE_LICENSE_IMAGE = 2;
    private static final int TYPE_AUTHORIZATION_IMAGE = 3;

    /**
     * Given to ImageDownloadTask in onDownloadClick. On message 1000 it reads a Uri under "uri"
     * and asks another app to open it as a PDF; any exception, such as no app handling
     * application/pdf, is swallowed.
     */
    @SuppressLint("HandlerLeak")
    private final Handler pdfHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1000) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }

                try {
                    Uri uri = (Uri) bundle.get("uri");
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK lets the viewer start in its own task, and the read grant lets it
                    // open the content Uri.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setDataAndType(uri, "application/pdf");
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // OnCustomerFindStepCallBack.
        callback = (OnCustomerFindStepCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, and stopped in onDestroy through
        // presenter.onDestroy.
        presenter = new FindAccountVerficationProxyPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_proxy_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because bindListeners uses the views and the countdownButton
        // it creates.
        initViews(view);
        bindListeners();
    }

    private void bindListeners() {
        // throttleFirst of one second drops taps that follow a handled tap within that second, so
        // a double tap starts only one download, dialog or submit.
        RxView.clicks(authorizationDownload).throttleFirst(1L, TimeUnit.SECONDS).subscribe(this::onDownloadClick);
        RxView.clicks(authorizationExample).throttleFirst(1L, TimeUnit.SECONDS).subscribe(this::showAuthorizationExample);
        RxView.clicks(preButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(this::onPreClick);
        RxView.clicks(nextButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(this::onSubmitClick);
        businessLicenseImage.setOnAddClickListener(this::onLicenseAddClick);
        authorizationImage.setOnAddClickListener(this::onAuthorizationAddClick);
        // Links the phone field's EditText with the countdownButton created in
        // initCountdownButton.
        StateObservable.create().addObservable(informationPhone.getEditText()).bindView(countdownButton);
    }

    private void onPreClick(Void v) {
        if (callback != null) {
            callback.onStepBack();
        }
    }

    private void onSubmitClick(Void v) {
        submit();
    }

    private void onLicenseAddClick() {
        showImageSourceDialog(TYPE_LICENSE_IMAGE);
    }

    private void onAuthorizationAddClick() {
        showImageSourceDialog(TYPE_AUTHORIZATION_IMAGE);
    }

    private void initViews(View view) {
        legalInfoLayout = view.findViewById(R.id.proxy_legal_information);
        legalPersonName = view.findViewById(R.id.proxy_legal_person_name);
        legalPersonCardNumber = view.findViewById(R.id.proxy_legal_person_crad);
        businessLicenseImage = view.findViewById(R.id.proxy_business_license_image);
        authorizationImage = view.findViewById(R.id.proxy_authorization_certificate_image);
        informationName = view.findViewById(R.id.proxy_information_name);
        informationCard = view.findViewById(R.id.proxy_information_card);
        informationPhone = view.findViewById(R.id.proxy_information_phone);
        informationAuthCode = view.findViewById(R.id.proxy_information_auth_code);
        authorizationDownload = view.findViewById(R.id.authorization_down_load);
        authorizationExample = view.findViewById(R.id.authorization_example);
        preButton = view.findViewById(R.id.pre_btn);
        nextButton = view.findViewById(R.id.next_btn);
        // 查询是否需要隐藏法人信息
        boolean shouldHideLegalPerson = FindAccountViewModelManager.isHideLegalPersonInfo(this.getFragmentActivity());
        // submit reads the same flag, so hidden legal fields are neither validated nor sent.
        if (shouldHideLegalPerson) {
            legalInfoLayout.setVisibility(View.GONE);
        }
        initPhoneDropDown();
        initCountdownButton();
    }

    private void onDownloadClick(Void v) {
        // The address is fixed in code; if it is empty or HttpUrl cannot parse it, nothing is
        // downloaded and no toast appears.
        String url = "https://files.example/account-forms/authorization-form.pdf?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=2285665180&Signature=YOUR_SIGNATURE";
        if (TextUtils.isEmpty(url) || HttpUrl.parse(url) == null) {
            return;
        }
        ToastUtil.showToast(getContext(), "开始下载");
        // The "pdf" type and pdfHandler are passed so the finished download can be opened through
        // the handler's message 1000.
        new ImageDownloadTask(getContext(), pdfHandler, "pdf").execute(url);
    }

    private void showAuthorizationTips(Void v) {
        TipsDialog
                .create(getFragmentActivity())
                .setTitleRes(R.string.find_account_authorization_title)
                .setTipsRes(R.string.find_account_authorization_content)
                .setImage(R.drawable.customer_find_account_authorization_example)
                .setButtonResText(R.string.epassport_i_know,
                        Dialog::dismiss).show();
    }

    private void showAuthorizationExample(Void v) {
        TipsDialog
                .create(getFragmentActivity())
                .setTitleRes(R.string.find_account_authorization_title)
                .setTipsRes(R.string.find_account_authorization_content)
                .setImage(R.drawable.customer_find_account_authorization_example)
                .setButtonResText(R.string.epassport_i_know,
                        Dialog::dismiss).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (phoneCodeDropDown != null) {
            phoneCodeDropDown.dismissPopup();
        }
        // Drops a queued open-PDF message so it is not handled after the fragment is destroyed;
        // presenter.onDestroy then stops pending requests.
        pdfHandler.removeMessages(1000);
        presenter.onDestroy();
    }

    /**
     * The presenter calls hideLoading when a request is subscribed and showLoading when it ends or
     * before a verification retry.
     */
    @Override
    public void showLoading() {
        showProgress(false);
    }

    @Override
    public void hideLoading() {
        showProgress(true);
    }

    /**
     * The presenter calls this after the SMS code request succeeds; it shows the send-success
     * toast and calls cancelCountdown on the button.
     */
    @Override
    public void showUploadLoading() {
        if (getContext() != null) {
            ToastUtil.showToast(getContext(), getString(R.string.epassport_sms_send_success));
        }
        if (countdownButton != null) {
            countdownButton.cancelCountdown();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomerPointUtils.reportView(this.getFragmentActivity(),
                "c_merchant_040rjogi",
                "c_merchant_040rjogi",
                "b_merchant_4qgksszk_mv");
    }

    @Override
    public void onSubmitError(Throwable throwable) {
        // Only ServerException is handled. Code 2002 moves forward through the callback and pops
        // this fragment off the back stack, any other code shows the server message, and the code
        // is reported in either case.
        if (throwable instanceof ServerException) {
            ServerException ex = (ServerException) throwable;
            if (ex.getCode() == 2002) {
                if (callback != null) {
                    callback.onStepForward();
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtil.showToast(getContext(), ex.getErrorMessage());
            }
            CustomerPointUtils.reportClickWithResult(
                    this.getFragmentActivity(),
                    "42252051",
                    "c_merchant_040rjogi",
                    "b_merchant_3pv5vg29_mc",
                    ex.code
            );
        }
    }

    @Override
    public void showError(Throwable throwable) {
        // Errors that are not ServerException show nothing.
        if (throwable instanceof ServerException) {
            ToastUtil.showToast(getContext(), ((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void onImageUploaded(ImageUploadView uploadView, UploadFileInfo.FileInfo fileInfo) {

    }

    @Override
    public void onImageUploadError(ImageUploadView view, Throwable throwable) {
        if (throwable instanceof ServerException) {
            ToastUtil.showToast(getContext(), "图片上传失败，请重试");
        }
    }

    /**
     * Runs as the countdown completion listener set in initCountdownButton.
     */
    private void resetCountdown() {
        countdownButton.restoreEnabledIfFinished();
    }

    private void checkPermissionAndPick(final int action, final int requestCode) {
        // Both permission names go to EpPermissionUtils together, and onResult receives the
        // overall outcome.
        String[] permission = new String[2];
        permission[0] = "Storage";
        permission[1] = "Camera";
        EpPermissionUtils.getInstance().requestPermissions(getActivity(), "YOUR_PRIVACY_TOKEN", new EpPermissionUtils.PermissionResult() {
            @Override
            public void onPermissionResult(String type, boolean granted) {

            }

            @Override
            public void onResult(boolean b) {
                // requestCode here carries the image type, not an activity request code. The
                // dialog is dismissed only when permission is granted and the camera or gallery
                // intent has been launched.
                if (b) {
                    if (action == ACTION_CAMERA) {
                        captureImage(requestCode);
                        imageSourceDialog.dismiss();
                    } else if (action == ACTION_GALLERY) {
                        pickFromGallery(requestCode);
                        imageSourceDialog.dismiss();
                    }

                } else {
                    // PermissionSetting is created once and reused; isDialogShowing prevents a
                    // second dialog on repeated denials.
                    if (permissionSetting == null) {
                        permissionSetting = new PermissionSetting(getActivity(), true);
                    }
                    if (!permissionSetting.isDialogShowing()) {
                        permissionSetting.showPermissionDialog("", "");
                    }
                }
            }
        }, permission);
    }

    private void onCodeButtonClick(View v) {
        // Spaces are removed before the check and the request, so "123 4567" is sent as "1234567";
        // a field holding only spaces counts as empty.
        String mobile = informationPhone.getText().replace(" ", "");
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }
        presenter.submitAccountInfo(FindAccountViewModelManager.getAccountId(getFragmentActivity()), FindAccountViewModelManager.getFindCategory(getFragmentActivity()), interCode, mobile);
    }

    private void initCountdownButton() {
        // With no auth-code field the button has nowhere to go, so countdownButton is not created.
        if (informationAuthCode == null) {
            return;
        }
        countdownButton = new CountdownButton(getContext());
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(layoutParams);
        countdownButton.setTextSize(14);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        countdownButton.setText(getString(R.string.epassport_retrieve_code));
        countdownButton.setNeedThemeColor(true);
        countdownButton.setTextEnableColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        countdownButton.setOnClickListener(this::onCodeButtonClick);
        countdownButton.setCompletionListener(this::resetCountdown);
        informationAuthCode.addRightView(countdownButton);
    }

    private void onDropDownSelected(Object selectItem) {
        if (selectItem instanceof MobileDropModel) {
            MobileDropModel item = (MobileDropModel) selectItem;
            phoneCodeDropDown.setText(item.getCode());
            // The dropdown shows the item's code text, while interCode takes the item's type.
            interCode = item.getType();
        }
    }

    private void initPhoneDropDown() {
        if (informationPhone == null) {
            return;
        }
        // interCode starts at 86 until the user picks another entry.
        interCode = 86;
        phoneCodeDropDown = ViewUtils.createDropDown(
                getActivity(),
                EPassportConstants.mobileDropModels,
                getString(R.string.epassport_phone_inter_code_default), this::onDropDownSelected);
        if (phoneCodeDropDown != null) {
            informationPhone.addLeftView(phoneCodeDropDown);
        }
    }

    /**
     * Validation happens before any request: shown legal-person fields must both be filled, then
     * the name, ID number, phone, code and both uploaded images. When legal-person info is hidden,
     * empty strings are sent in its place.
     */
    private void submit() {
        String name = informationName.getText();
        String card = informationCard.getText();
        String phone = informationPhone.getText();
        String authCode = informationAuthCode.getText();
        String legalName = "";
        String legalId = "";
        // 填法人信息
        if (!FindAccountViewModelManager.isHideLegalPersonInfo(this.getFragmentActivity())) {
            legalName = legalPersonName.getText();
            legalId = legalPersonCardNumber.getText();
            if (TextUtils.isEmpty(legalName) || TextUtils.isEmpty(legalId)) {
                ToastUtil.showToast(getContext(), "请完善用户信息");
                return;
            }
        }
        // The uploaded images are checked here because the presenter dereferences both FileInfo
        // arguments.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(card) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(authCode)
                || businessLicenseImage.getUploadImage() == null || authorizationImage.getUploadImage() == null) {
            ToastUtil.showToast(getContext(), "请完善用户信息");
            return;
        }
        presenter.submitAccountInfoWithImages(
                FindAccountViewModelManager.getAccountId(this.getFragmentActivity()),
                FindAccountViewModelManager.getFindCategory(this.getFragmentActivity()),
                legalName,
                legalId,
                name,
                card,
                interCode,
                phone,
                authCode,
                businessLicenseImage.getUploadImage(),
                authorizationImage.getUploadImage()
        );
    }

    private void onTakePhotoClick(int imageType, View v) {
        checkPermissionAndPick(ACTION_CAMERA, imageType);
    }

    private void onSelectImageClick(int imageType, View v) {
        checkPermissionAndPick(ACTION_GALLERY, imageType);
    }

    private void captureImage(int imageType) {
        // Nothing happens if no camera app resolves the intent. The photo is written to the app's
        // Pictures folder as <type>.png, for example 3.png for the authorization image, so
        // retaking overwrites the earlier file; the Uri comes from EPassportProviderUtils so the
        // camera app can write to it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            pendingImageType = imageType;
            final String filename = imageType + ".png";
            File image = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
            capturePath = image.getAbsolutePath();
            Uri imageUri = EPassportProviderUtils.getUriForFile(image);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        }
    }

    private void pickFromGallery(int imageType) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The image type is the request code, and onActivityResult maps it back to the target
        // widget.
        startActivityForResult(intent, imageType);
    }

    private void showImageSourceDialog(int imageType) {
        // The dialog is built once and reused, but both click listeners are set again on each call
        // so they capture the current imageType.
        if (imageSourceDialog == null) {
            imageSourceDialog = new BottomSheetDialog(getContext());
            imageSourceDialog.setContentView(R.layout.dialog_take_phote_select_image);
        }

        View takePhoto = imageSourceDialog.findViewById(R.id.take_photo);
        if (takePhoto != null) {
            takePhoto.setOnClickListener(v -> onTakePhotoClick(imageType, v));
        }
        View selectImage = imageSourceDialog.findViewById(R.id.select_image);
        if (selectImage != null) {
            selectImage.setOnClickListener(v -> onSelectImageClick(imageType, v));
        }
        imageSourceDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every exit path below calls ActivityResultAOP.onActivityResultExit() after this f(); keep them paired when
        // adding returns.
        ActivityResultAOP.onActivityResultEnter();

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick ends here without changing either widget.
        if (resultCode != Activity.RESULT_OK) {
            ActivityResultAOP.onActivityResultExit();
            return;
        }
        // gallery picks use the image type as request code
        int type = requestCode;
        String filepath = null;
        // Camera results use the remembered path and type. Gallery results resolve the returned
        // Uri to a path, and an empty path ends the handling. A gallery result with no data leaves
        // filepath null and ends below.
        if (requestCode == REQUEST_CODE_CAPTURE) {
            filepath = capturePath;
            type = pendingImageType;
        } else if (data != null) {
            Uri uri = data.getData();
            filepath = ImageFileUtils.getFilePathFromUri(getContext(), uri, "YOUR_PRIVACY_TOKEN");
            if (TextUtils.isEmpty(filepath)) {
                ActivityResultAOP.onActivityResultExit();
                return;
            }
        }
        if (filepath == null) {
            ActivityResultAOP.onActivityResultExit();
            return;
        }
        File file = new File(filepath);
        // 10485760 bytes is 10 × 1024 × 1024; the check uses >=, so a file of exactly that size is
        // also rejected.
        if (file.length() >= 10485760L) {
            ToastUtil.showToast(getContext(), "上传图片大小不能超过10M");
            ActivityResultAOP.onActivityResultExit();
            return;
        }
        // getUploadView returns null for a request code that is not an image type, and uploadImage
        // then does nothing.
        uploadImage(getUploadView(type), file);
        ActivityResultAOP.onActivityResultExit();
    }

    private void uploadImage(ImageUploadView uploadView, File file) {
        if (uploadView == null || file == null) {
            return;
        }
        // The UPLOADING state is set before the presenter call, so the widget shows progress at
        // once.
        uploadView.setState(ImageUploadView.State.UPLOADING, null);
        presenter.uploadImage(uploadView, file);
    }

    private ImageUploadView getUploadView(int imageType) {
        // Maps an image type to its widget; any other value gives null.
        switch (imageType) {
            case TYPE_LICENSE_IMAGE:
                return businessLicenseImage;
            case TYPE_AUTHORIZATION_IMAGE:
                return authorizationImage;
        }
        return null;
    }

}
