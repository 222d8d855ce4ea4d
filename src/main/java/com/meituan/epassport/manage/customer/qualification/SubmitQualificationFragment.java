/*
 * Runs one step of a multi-step customer verification flow. It shows read-only account details and
 * collects ID-card photos, an application form, and either a hand-held-ID photo or a license
 * image, then hands them to a presenter for upload and submission. Each image slot is keyed by a
 * REQUEST_* code that travels from the add click through the source dialog, the permission request
 * and the camera or gallery intent, and comes back in onActivityResult to pick the ImageUploadView
 * that receives the upload. The presenter reports back through the ISubmitQualificationView
 * methods, and the host activity must implement OnCustomerStepCallBack for navigation.
 * onViewCreated binds views before loading data and attaching listeners, because both of those
 * steps use the view fields.
 */
package com.meituan.epassport.manage.customer.qualification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.EPassportProviderUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.OnCustomerStepCallBack;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.model.CustomerTo;
import com.meituan.epassport.manage.customer.model.RecognizeLicenseInfo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;
import com.meituan.epassport.manage.utils.EpPermissionUtils;
import com.meituan.epassport.manage.utils.ImageFileUtils;
import com.meituan.epassport.manage.utils.PermissionSetting;
import com.meituan.epassport.manage.utils.download.ImageDownloadTask;
import com.squareup.okhttp.HttpUrl;

import java.io.File;

public class SubmitQualificationFragment extends BaseFragment implements ISubmitQualificationView {

    /**
     * The SOURCE_* values choose camera or gallery in requestImagePermission, which compares them
     * against the literals 0 and 1.
     */
    private static final int SOURCE_TAKE_PHOTO = 0;

    private static final int SOURCE_SELECT_IMAGE = 1;
    /**
     * Request codes 10 to 14 also serve as image-slot identifiers. Code 15 is used only for camera
     * results, whose slot is recovered from pendingImageType.
     */
    private static final int REQUEST_IDCARD_FRONT = 10;
    private static final int REQUEST_IDCARD_BACK = 11;
    private static final int REQUEST_HAND_IDCARD = 12;
    private static final int REQUEST_LICENSE = 13;
    private static final int REQUEST_APPLY = 14;
    private static final int REQUEST_CAPTURE = 15;

    /**
     * Acts only on message 1000 that carries a "uri" entry in its data bundle, and opens that URI
     * as a PDF in an external viewer with read permission granted.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1000) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                // Any exception here, such as a non-Uri entry or no app able to view PDFs, is
                // swallowed, so the download tap simply ends without feedback.
                try {
                    Uri uri = (Uri) bundle.get("uri");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.setDataAndType(uri, "application/pdf");
                    startActivity(intent);
                } catch (Exception e) {
                    return;
                }

            }
        }
    };


    private ISubmitQualificationPresenter presenter;
    private OnCustomerStepCallBack stepCallBack;


    private TextView preButton;
    private TextView nextButton;

    private CustomerFormEditText managerAccountInput;
    private CustomerFormEditText customerNameInput;
    private CustomerFormEditText changePhoneInput;
    private TextView firstImageTitle;
    private ImageUploadView handIdcardImage;
    private ImageUploadView licenseImage;
    private ImageUploadView idcardFrontImage;
    private ImageUploadView idcardBackImage;
    private ImageUploadView applyImage;
    private LinearLayout enterpriseLayout;
    private CustomerFormEditText enterpriseNameInput;
    private CustomerFormEditText enterprisePersonInput;
    private CustomerFormEditText licenseNumInput;
    private TextView downloadApplyButton;

    /**
     * Every camera capture returns under REQUEST_CAPTURE. The target slot code and output file
     * path are therefore kept in these two fields between launching the camera and handling its
     * result.
     */
    private int pendingImageType;
    private String cameraImagePath;
    /**
     * Copies of the shared customer data, filled by loadCustomerInfo and reused by restoreForm and
     * submitForm.
     */
    private String managerAccount;
    private String customerName;
    private String accountId;
    private String requestCode;
    private String responseCode;
    private String phone;
    private int customerType;
    /**
     * Created lazily and reused for every slot. Its button listeners are replaced each time it is
     * shown, so they always carry the current slot code.
     */
    private BottomSheetDialog imageSourceDialog;

    private PermissionSetting permissionSetting;

    /**
     * Requests storage and camera permission together, whichever source was chosen. When both are
     * granted it launches that source and dismisses the sheet. When they are refused it shows a
     * settings dialog through one shared PermissionSetting and skips the dialog if one is already
     * showing.
     */
    private void requestImagePermission(int type, int requestCode) {
        String[] permissions = {"Storage", "Camera"};
        EpPermissionUtils.getInstance().requestPermissions(getActivity(), "dd-862eac9caffdd6f5", new EpPermissionUtils.PermissionResult() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    if (type == 0) {
                        captureImage(requestCode);
                        imageSourceDialog.dismiss();
                    } else if (type == 1) {
                        pickImageFromGallery(requestCode);
                        imageSourceDialog.dismiss();
                    }

                } else {
                    if (permissionSetting == null) {
                        permissionSetting = new PermissionSetting(getActivity(), true);
                    }
                    if (!permissionSetting.isDialogShowing()) {
                        permissionSetting.showPermissionDialog("", "");
                    }
                }
            }

            @Override
            public void onPermissionResult(String permission, boolean isPermissionGranted) {

            }
        }, permissions);

    }

    /**
     * Maps a slot code to its upload view. For example, 13 returns licenseImage. Any other code
     * returns null, and uploadImage then ignores the result.
     */
    private ImageUploadView getUploadViewByType(int imageType) {
        switch (imageType) {
            case REQUEST_HAND_IDCARD:
                return handIdcardImage;
            case REQUEST_LICENSE:
                return licenseImage;
            case REQUEST_IDCARD_FRONT:
                return idcardFrontImage;
            case REQUEST_IDCARD_BACK:
                return idcardBackImage;
            case REQUEST_APPLY:
                return applyImage;
            default:
                return null;
        }
    }

    /**
     * The gallery result comes back under the slot code itself, so onActivityResult can use the
     * request code directly as the image type.
     */
    private void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    /**
     * If no installed app handles image capture, nothing is launched and the pending slot and path
     * stay unchanged.
     */
    private void captureImage(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            pendingImageType = requestCode;
            // The file name comes from the slot code. For example, slot 10 writes "10.png" in the
            // app's external Pictures directory, so retaking a photo for the same slot overwrites
            // the previous file.
            String photoFileName = requestCode + ".png";
            File photoFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoFileName);
            cameraImagePath = photoFile.getAbsolutePath();
            // The camera writes to this provider URI. The path has already been stored, because
            // onActivityResult reads cameraImagePath instead of the result intent.
            Uri photoUri = EPassportProviderUtils.getUriForFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    private void loadCustomerInfo() {
        accountId = CustomerViewModelManager.getAccountId(getActivity());
        requestCode = CustomerViewModelManager.getRequestCode(getActivity());
        responseCode = CustomerViewModelManager.getResponseCode(getActivity());
        // customerType decides which image slot and enterprise fields are shown below and which
        // files the presenter requires. Values other than 1 and 2 leave the title and visibilities
        // as the layout defines them.
        customerType = CustomerViewModelManager.getCheckType(getActivity());
        phone = CustomerViewModelManager.getPhone(getActivity());
        managerAccount = CustomerViewModelManager.getLogin(getActivity());
        customerName = CustomerViewModelManager.getCustomerName(getActivity());

        customerNameInput.setText(customerName);
        managerAccountInput.setText(managerAccount);
        changePhoneInput.setText(phone);

        // Type 1 needs a hand-held ID photo, type 2 needs a license and enterprise details
        if (customerType == 1) {
            firstImageTitle.setText("手持身份证照片");
            handIdcardImage.setVisibility(View.VISIBLE);
            licenseImage.setVisibility(View.GONE);
            enterpriseLayout.setVisibility(View.GONE);
            licenseNumInput.setVisibility(View.GONE);

        } else if (customerType == 2) {
            firstImageTitle.setText("提交证明材料");
            handIdcardImage.setVisibility(View.GONE);
            licenseImage.setVisibility(View.VISIBLE);
            enterpriseLayout.setVisibility(View.VISIBLE);
            licenseNumInput.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        // The three account fields are made unfocusable so they only display values taken from the
        // shared model.
        managerAccountInput.getEditText().setFocusable(false);
        customerNameInput.getEditText().setFocusable(false);
        changePhoneInput.getEditText().setFocusable(false);

        handIdcardImage.setOnAddClickListener(this::onHandIdcardAdd);
        licenseImage.setOnAddClickListener(this::onLicenseAdd);
        // A successful license load starts server-side recognition, whose result fills the
        // enterprise fields.
        licenseImage.setOnLoadSuccessListener(this::onLicenseLoaded);
        idcardFrontImage.setOnAddClickListener(this::onIdcardFrontAdd);
        idcardBackImage.setOnAddClickListener(this::onIdcardBackAdd);
        applyImage.setOnAddClickListener(this::onApplyAdd);
        downloadApplyButton.setOnClickListener(this::onDownloadClick);

        preButton.setOnClickListener(this::onPreClick);
        nextButton.setOnClickListener(this::onSubmitClick);
    }

    private void bindViews(View view) {
        preButton = (TextView) view.findViewById(R.id.pre_btn);
        nextButton = (TextView) view.findViewById(R.id.next_btn);

        preButton.setTextColor(BizThemeManager.theme.getThemeColor());
        // SRC_IN tints the button's existing background drawable with the theme color while
        // keeping its shape.
        nextButton.getBackground().setColorFilter(BizThemeManager.theme.getThemeColor(), PorterDuff.Mode.SRC_IN);

        managerAccountInput = (CustomerFormEditText) view.findViewById(R.id.manager_account);
        customerNameInput = (CustomerFormEditText) view.findViewById(R.id.customer_name);
        changePhoneInput = (CustomerFormEditText) view.findViewById(R.id.change_phone_num);
        firstImageTitle = (TextView) view.findViewById(R.id.first_image_title);
        handIdcardImage = (ImageUploadView) view.findViewById(R.id.hand_idcard_image);
        licenseImage = (ImageUploadView) view.findViewById(R.id.license_image);
        idcardFrontImage = (ImageUploadView) view.findViewById(R.id.idcard_front_image);
        idcardBackImage = (ImageUploadView) view.findViewById(R.id.idcard_back_image);
        applyImage = (ImageUploadView) view.findViewById(R.id.apply_image);
        enterpriseLayout = (LinearLayout) view.findViewById(R.id.enterprise_layout);
        enterpriseNameInput = (CustomerFormEditText) view.findViewById(R.id.enterprise_name);
        enterprisePersonInput = (CustomerFormEditText) view.findViewById(R.id.enterprise_person_name);
        licenseNumInput = (CustomerFormEditText) view.findViewById(R.id.license_num);
        downloadApplyButton = view.findViewById(R.id.down_load_apply_paper);
        downloadApplyButton.setTextColor(BizThemeManager.theme.getThemeColor());
    }

    private void onDownloadClick(View view) {
        String url = "https://storage.example/account-default-bucket/769b71e6-b47c-4595-8ab7-c38c75fef523?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=4738317552&Signature=YOUR_SIGNATURE&filename=%E8%B4%A6%E5%8F%B7%E7%BB%91%E5%AE%9A%E6%89%8B%E6%9C%BA%E5%8F%B7%E5%8F%98%E6%9B%B4%E7%94%B3%E8%AF%B7%E4%B9%A6.pdf";
        // The link is checked for being non-empty and parseable as an HTTP URL before the download
        // task starts.
        if(!TextUtils.isEmpty(url) && HttpUrl.parse(url)!=null){
            ToastUtil.showToast(getContext(),"开始下载");
            // The task is given messageHandler, which reacts only to message 1000 carrying a uri.
            new ImageDownloadTask(getContext(), messageHandler, "pdf").execute(new String[]{url});
        }

    }

    private void onHandIdcardAdd() {
        showImageSourceDialog(REQUEST_HAND_IDCARD);
    }

    private void onLicenseAdd() {
        showImageSourceDialog(REQUEST_LICENSE);
    }

    /**
     * The loaded path is sent as the "url" parameter. The recognized data returns through
     * onLicenseRecognized.
     */
    private void onLicenseLoaded(String path) {
        presenter.recognizeLicense2(accountId, path);
    }

    private void onIdcardFrontAdd() {
        showImageSourceDialog(REQUEST_IDCARD_FRONT);
    }

    private void onIdcardBackAdd() {
        showImageSourceDialog(REQUEST_IDCARD_BACK);
    }

    private void onApplyAdd() {
        showImageSourceDialog(REQUEST_APPLY);
    }

    private void onPreClick(View view) {
        if (stepCallBack != null) {
            stepCallBack.onBack();
        }
    }

    private void onSubmitClick(View view) {
        submitForm();
    }

    /**
     * Called from onResume to reapply the stored values to the read-only fields after the fragment
     * returns to the foreground, for example from the camera or gallery.
     */
    private void restoreForm() {
        customerNameInput.setText(customerName);
        managerAccountInput.setText(managerAccount);
        changePhoneInput.setText(phone);
    }

    /**
     * Enterprise inputs are always packed into CustomerTo, but the presenter sends them only for
     * type 2. Every slot's upload info is passed along, and the presenter checks which entries the
     * customer type requires. The reset flag is true only when the work type is FORGET_PASSWORD.
     */
    private void submitForm() {
        CustomerTo customerTo = new CustomerTo(
                enterpriseNameInput.getText(),
                enterprisePersonInput.getText(),
                licenseNumInput.getText()
        );
        String password = CustomerViewModelManager.getPassword(getActivity());
        presenter.submitQualification(accountId, requestCode, responseCode, customerTo, customerType,
                password, applyImage.getUploadImage(), idcardFrontImage.getUploadImage(),
                idcardBackImage.getUploadImage(), handIdcardImage.getUploadImage(), licenseImage.getUploadImage(),
                CustomerViewModelManager.getWorkType(getActivity()) == WorkType.FORGET_PASSWORD);
    }

    @Override
    public void showSubmitError(Throwable throwable) {
        // Only ServerException is forwarded to the step callback; any other error gives no
        // feedback here.
        if (throwable instanceof ServerException) {
            if (stepCallBack != null) {
                stepCallBack.onStepError(throwable);
            }
        }
    }

    private void showImageSourceDialog(int requestCode) {
        if (imageSourceDialog == null) {
            imageSourceDialog = new BottomSheetDialog(getContext());
            imageSourceDialog.setContentView(R.layout.dialog_take_phote_select_image);
        }
        // The null checks let the sheet open even if its layout lacks either button.
        View takePhoteBtn = imageSourceDialog.findViewById(R.id.take_photo);
        if (takePhoteBtn != null) {
            takePhoteBtn.setOnClickListener(view -> {
                onTakePhotoClick(requestCode, view);
            });
        }
        View selectImageBtn = imageSourceDialog.findViewById(R.id.select_image);
        if (selectImageBtn != null) {
            selectImageBtn.setOnClickListener(view -> {
                onSelectImageClick(requestCode, view);
            });
        }
        imageSourceDialog.show();
    }

    private void onTakePhotoClick(int requestCode, View view) {
        requestImagePermission(SOURCE_TAKE_PHOTO, requestCode);
    }

    private void onSelectImageClick(int requestCode, View view) {
        requestImagePermission(SOURCE_SELECT_IMAGE, requestCode);
    }

    /**
     * A null view (unknown slot) or a null file is ignored. The view is marked UPLOADING before
     * the presenter starts the request.
     */
    private void uploadImage(ImageUploadView uploadView, File file) {
        if (uploadView == null || file == null) {
            return;
        }
        uploadView.setState(ImageUploadView.State.UPLOADING, null);
        presenter.uploadImage(uploadView, file);
    }

    @Override
    public void onLicenseRecognized(RecognizeLicenseInfo info) {
        // A null result leaves the enterprise fields as they are. Otherwise the three recognized
        // values overwrite them, and the user can still edit them afterwards.
        if (info == null) {
            return;
        }
        enterpriseNameInput.setText(info.getName());
        enterprisePersonInput.setText(info.getLegalPerson());
        licenseNumInput.setText(info.getNumber());
    }

    @Override
    public void onImageUploaded(ImageUploadView uploadView, UploadFileInfo.FileInfo fileInfo) {

    }

    @Override
    public void showUploadError(Throwable throwable) {
        // Used for recognition errors: shows the server's message when one is present and a
        // generic failure text otherwise. Non-server errors stay silent.
        if (throwable instanceof ServerException) {
            if (!TextUtils.isEmpty(((ServerException) throwable).getErrorMessage())) {
                ToastUtil.showToast(getContext(), ((ServerException) throwable).getErrorMessage());
                return;
            }
            ToastUtil.showToast(getContext(), "识别失败！");
        }
    }

    @Override
    public void onImageUploadFailed(ImageUploadView uploadView, Throwable throwable) {
        // The presenter marks the view FAILED; this method only adds a toast for server errors.
        if (throwable instanceof ServerException) {
            ToastUtil.showToast(getContext(), "图片上传失败，请重试");
        }
    }

    @Override
    public void onSubmitSuccess() {
        if (stepCallBack != null) {

            // On success, navigation moves to the "CheckingFragment" step.
            stepCallBack.showStep("CheckingFragment");
        }
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each return path below calls onActivityResultExit, so every enter call is paired with an
        // exit.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            ActivityResultAOP.onActivityResultExit();
            return;
        }
        String filePath = null;
        int imageType = requestCode;
        // Camera results carry no image data, so the path and slot come from the fields saved in
        // captureImage.
        if (requestCode == REQUEST_CAPTURE) {
            filePath = cameraImagePath;
            imageType = pendingImageType;
        } else if (data != null) {
            Uri imageUri = data.getData();
            // Gallery results are resolved from their content URI to a file path, and an empty
            // path stops processing.
            filePath = ImageFileUtils.getFilePathFromUri(getContext(), imageUri, "dd-862eac9caffdd6f5");
            if (TextUtils.isEmpty(filePath)) {
                ActivityResultAOP.onActivityResultExit();
                return;
            }
        } else {
            imageType = 0;
        }
        // Also covers an OK result that arrived with no intent data, where no path was set.
        if (filePath == null) {
            ActivityResultAOP.onActivityResultExit();
            return;
        }
        File file = new File(filePath);
        // The limit is 1024 * 1024 * 10 = 10,485,760 bytes; files of that size or larger are
        // rejected with a toast.
        if (file.length() >= 1024 * 1024 * 10) {
            ToastUtil.showToast(getContext(), "上传图片大小不能超过10M");
            ActivityResultAOP.onActivityResultExit();
            return;
        }
        ImageUploadView uploadView = getUploadViewByType(imageType);
        uploadImage(uploadView, file);
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnCustomerStepCallBack; otherwise this cast throws
        // ClassCastException during attach.
        stepCallBack = (OnCustomerStepCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the view exists, so listeners bound in onViewCreated can
        // call it right away.
        presenter = new SubmitQualificationPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_submit_qualification_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping any pending message 1000 and clearing the presenter's subscriptions stops
        // callbacks from reaching a destroyed fragment.
        messageHandler.removeMessages(1000);
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is set again whenever the fragment becomes visible after being hidden.
        if (!hidden) {

            getActivity().setTitle("提交认证材料");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreForm();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("提交认证材料");
        bindViews(view);
        loadCustomerInfo();
        bindListeners();
    }
}
