/*
 * Lets a web page set a new portrait through a JS bridge call. Based on the "action" argument, it
 * checks and requests camera and storage permissions through the privacy guard. It then opens the
 * system camera or gallery picker, runs the result through a crop activity, and passes the cropped
 * image to the image downloader with a PortraitReSizeDownload that resizes it to 120x120 and
 * reports through uploadListener. Each launched activity gets a request code made of a random base
 * (curRequest) plus a step offset, and onActivityResult subtracts the base to tell which step
 * returned. The camera output URI is kept in static photoUri between steps, the crop output in
 * imageUri, and failures go back to the page through jsCallbackError with negative codes.
 */
package com.meituan.passport.jsbridge.uploadportrait;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.MtCamera;
import com.meituan.android.privacy.interfaces.MtContentResolver;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.passport.R;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.utils.LoganManager;
import com.sankuai.common.utils.EasyReadDataFormat;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.meituan.android.knb.bean.KNBJsErrorInfo;
import com.sankuai.model.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;

public class UploadPortraitJSHandler extends BaseJsHandler {

    /**
     * Compared with the "action" argument in exec; any other value, or none, ends the call with
     * error -2.
     */
    final String ACTION_TAKE_PHOTO = "takePhoto";
    final String ACTION_SELECT_PHOTO = "selectPhoto";
    /**
     * Step offsets added to the random base from getRequestCode; onActivityResult subtracts
     * curRequest to recover them, e.g. base 9123 plus PIC_REQUEST 6 launches with 9129 and maps
     * back to 6.
     */
    private final int PHOTO_REQUEST = 5;
    private final int PIC_REQUEST = 6;
    private final int CROP_REQUEST = 7;
    private static final String CAMERA_TOKEN = "YOUR_PRIVACY_TOKEN_1";
    private static final String STORAGE_READ_TOKEN = "YOUR_PRIVACY_TOKEN_2";
    private static final String STORAGE_WRITE_TOKEN = "YOUR_PRIVACY_TOKEN_1";
    /**
     * Used for the app settings screen opened from popTipDialog; mRequestCode is either its
     * initial 0 or at least 9005, so onActivityResult never matches this code and ignores that
     * result.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMER_FOR_PHOTO = 1;
    /**
     * Target size passed both to the background compression of camera photos and to
     * PortraitReSizeDownload after cropping.
     */
    private static final int REQ_WIDTH = 120;
    private static final int REQ_HEIGHT = 120;

    //调用相机之后处理图片用的dialog
    protected ProgressDialog progressDialog;
    private static final EasyReadDataFormat.SyncSimpleDateFormat DATE_FORMAT =
            new EasyReadDataFormat.SyncSimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Static, so it outlives a handler instance; getPhotoUrl reuses it while non-null, and it is
     * cleared once a processed photo has been sent to cropping, or when the camera returns a
     * non-OK result on SDKs above M.
     */
    private static Uri photoUri; //拍摄照片结果
    private Uri imageUri;
    /**
     * Static code of the most recent launch; onActivityResult drops any result whose code differs,
     * so only the latest step is handled. curRequest holds that launch's random base.
     */
    private static int mRequestCode;
    private int curRequest;
    /**
     * Every code handed out by getRequestCode stays here so no two launches share one, until
     * onDestroy empties the set.
     */
    private static final HashSet<Integer> sRequestCodes = new HashSet<>();
    /**
     * Each flag is set when the guard's check code for that permission is -7, and is read by the
     * later callbacks to decide whether a tip dialog is shown.
     */
    boolean isShowReadStorageRationale;
    boolean isShowWriteStorageRationale;
    boolean isShowCameraRationale;

    /**
     * A null URI is reported to the monitor only; no crop starts and no JS callback is made, so
     * the page gets no answer on that path.
     */
    private void cropImage(Uri imgUri) {
        LoganManager.logMessage("cropImage", " cropImage imgPath=" + (imgUri == null ? "null" : imgUri.toString()), "");
        if (imgUri != null) {
            startPhotoCrop(imgUri);
        } else {
            ExceptionMonitor.getInstance().report("passport_portrait_crop", "启动裁剪失败", "图片地址为空");
        }
    }

    /**
     * Sets the crop output target in imageUri. A plain file URI is tried first, and a MediaStore
     * entry is used as a fallback only on SDKs above M. With no activity it reports -4 and leaves
     * imageUri as it was.
     */
    private void ensureImageUrl() {
        Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, "activity is null"));
            return;
        }
        imageUri = getOutputMediaFileUri();
        if (imageUri == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            imageUri = getOutputMediaFileUri(activity);
        }
    }

    /**
     * Launches the camera with EXTRA_OUTPUT so the picture is written to photoUri rather than
     * returned in the result Intent. Error -6 means the URI could not be made or the launch
     * failed, and -7 means the camera check failed.
     */
    final void getFromPhoto() {
        Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, "activity is null"));
            LoganManager.logMessage("getFromPhoto", "activity is null", "");
            return;
        }

        // isCameraEnable returns false only when creating the camera throws.
        if (isCameraEnable()) {
            Uri fileUri = getPhotoUrl();
            if (fileUri != null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                try {
                    LoganManager.logMessage("getFromPhoto", " startActivity with uri:  ", fileUri.toString());
                    // A fresh base is drawn on each launch, and mRequestCode records base plus
                    // PHOTO_REQUEST so onActivityResult can recognise this step.
                    curRequest = getRequestCode();
                    mRequestCode = curRequest + PHOTO_REQUEST;
                    activity.startActivityForResult(intent, mRequestCode);
                } catch (Exception e) {
                    ExceptionMonitor.getInstance().report("passport_portrait_photo", "打开系统相机失败", e.getMessage());
                    LoganManager.logMessage("getFromPhoto", "start Intent failed: ", e.getMessage());
                    jsCallbackError(new KNBJsErrorInfo(-6, activity.getString(R.string.passport_failed_to_open_camera)));
                }
            } else {
                LoganManager.logMessage("getFromPhoto", "uri is null", "");
                jsCallbackError(new KNBJsErrorInfo(-6, activity.getString(R.string.passport_failed_to_open_camera)));
            }
        } else {
            jsCallbackError(new KNBJsErrorInfo(-7, activity.getString(R.string.passport_camera_permission_denied_msg)));
        }
    }

    /**
     * When all three check codes are positive, the photo is taken directly. Otherwise only Camera
     * and then Storage.write are requested, one after the other. Storage.read is checked here but
     * not requested.
     */
    private void getFromPhotoWithPermission() {
        final Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, "activity is null"));
            LoganManager.logMessage("getFromPhotoWithPermission", "activity is null", "");
            return;
        }
        final IPermissionGuard guard = Privacy.createPermissionGuard();
        if (guard == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, activity.getString(R.string.passport_tips_io_error)));
            LoganManager.logMessage("getFromPhotoWithPermission", "IPermissionGuard is null", "");
            return;
        }
        int cameraCode = guard.checkPermission(activity, "Camera", CAMERA_TOKEN);
        int storageReadCode = guard.checkPermission(activity, "Storage.read", STORAGE_READ_TOKEN);
        int storageWriteCode = guard.checkPermission(activity, "Storage.write", STORAGE_WRITE_TOKEN);
        LoganManager.logFormatted("getFromPhotoWithPermission", "%d %d %d", cameraCode, storageReadCode, storageWriteCode);
        boolean cameraAllowed = cameraCode > 0;
        boolean storageRead = storageReadCode > 0;
        boolean storageWrite = storageWriteCode > 0;
        if (cameraAllowed && storageRead && storageWrite) {
            getFromPhoto();
        } else {  //⽤用户进行授权
            isShowCameraRationale = cameraCode == -7;
            isShowReadStorageRationale = storageReadCode == -7;
            isShowWriteStorageRationale = storageWriteCode == -7;
            LoganManager.logFormatted("getFromPhotoWithPermission", "%b %b %b", isShowCameraRationale, isShowReadStorageRationale, isShowWriteStorageRationale);
            // Shared by both callbacks to collect the names of denied permissions; an empty
            // builder after the second answer means both were granted. Camera denied alone gives
            // "相机", and both denied gives "相机、存储(相册)".
            final StringBuilder builder = new StringBuilder();
            guard.requestPermission(activity, "Camera", CAMERA_TOKEN, new IPermissionMainCallback() {
                @Override
                public void onResult(String s, int i) {
                    LoganManager.logFormatted("getFromPhotoWithPermission", "%s %d", "Camera", i);
                    if (i < 0) {
                        builder.append("相机");
                    }
                    LoganManager.logMessage("getFromPhotoWithPermission", "request permission",
                            " request permission " + "Camera" + " with " + CAMERA_TOKEN + " " + i);
                    // Nested inside the camera callback so the storage request starts only after
                    // the camera answer has arrived.
                    guard.requestPermission(activity, "Storage.write", STORAGE_WRITE_TOKEN, new IPermissionMainCallback() {
                        @Override
                        public void onResult(String s, int i) {
                            LoganManager.logFormatted("getFromPhotoWithPermission", "%s %d", "Storage.write", i);
                            if (i < 0) {
                                if (!TextUtils.isEmpty(builder)) {
                                    builder.append("、");
                                }
                                builder.append("存储(相册)");
                            }
                            LoganManager.logMessage("getFromPhotoWithPermission", "request permission",
                                    "request permission " + "Storage.write" + " with " + STORAGE_WRITE_TOKEN + " " + i);
                            if (TextUtils.isEmpty(builder)) {
                                getFromPhoto();
                            } else {
                                // The settings tip appears unless all three initial check codes
                                // were -7. No JS callback is made on this denied path.
                                if (!isShowCameraRationale || !isShowReadStorageRationale || !isShowWriteStorageRationale) {
                                    popTipDialog(activity, "您未允许示例应用获取" +
                                            String.valueOf(builder) +
                                            "权限，您可在系统设置中开启");
                                }
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Opens the picker on external images; the chosen image URI comes back in data.getData() and
     * is sent to cropImage. Only ActivityNotFoundException is caught, and it yields error -9.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void getFromPic() {
        final Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, "activity is null"));
            LoganManager.logMessage("getFromPic", "activity is null", "");
            return;
        }
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            LoganManager.logMessage("getFromPhoto", "startImageChoose", "");
            curRequest = getRequestCode();
            mRequestCode = curRequest + PIC_REQUEST;
            activity.startActivityForResult(it, mRequestCode);
        } catch (ActivityNotFoundException e) {
            ExceptionMonitor.getInstance().report("passport_portrait_pic", "未发现相册", e.getMessage());
            jsCallbackError(new KNBJsErrorInfo(-9, activity.getString(R.string.passport_group_gallery_not_found)));
        }
    }

    /**
     * Both storage codes must be positive to open the picker directly. Otherwise a single
     * permission is requested: Storage.write when write is not granted, else Storage.read. For
     * example, read code 1 and write code -7 requests Storage.write with the write token.
     */
    private void getFromPicWithPermission() {
        final Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, "activity is null"));
            LoganManager.logMessage("getFromPicWithPermission", "activity is null", "");
            return;
        }
        final IPermissionGuard guard = Privacy.createPermissionGuard();
        if (guard == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, activity.getString(R.string.passport_tips_io_error)));
            LoganManager.logMessage("getFromPicWithPermission", "IPermissionGuard is null", "");
            return;
        }
        String permission = "Storage.read";
        String permissionKey = STORAGE_READ_TOKEN;
        final int readCode = guard.checkPermission(activity, permission, permissionKey);
        final int writeCode = guard.checkPermission(activity, "Storage.write", STORAGE_WRITE_TOKEN);
        boolean isReadPermissionGranted = readCode > 0;
        boolean isWritePermissionGranted = writeCode > 0;
        LoganManager.logMessage("getFromPicWithPermission", "Storage.read code: " + readCode + ", Storage.write code: " + writeCode, "");
        if (isWritePermissionGranted && isReadPermissionGranted) {
            getFromPic();
        } else {
            isShowReadStorageRationale = readCode == -7;
            isShowWriteStorageRationale = writeCode == -7;
            // The two ternaries test the same condition in opposite forms, so permission and key
            // always come from the same pair.
            final String finalPermission = !isWritePermissionGranted ? "Storage.write" : permission;
            final String finalPermissionKey = isWritePermissionGranted ? permissionKey : STORAGE_WRITE_TOKEN;
            guard.requestPermission(activity, finalPermission, finalPermissionKey, new IPermissionMainCallback() {
                @Override
                public void onResult(String s, int i) {
                    // The extra checkPermission call is only used in the log text. A negative
                    // result goes to storagePermissionDenied, and any other result opens the
                    // picker.
                    LoganManager.logMessage("getFromPicWithPermission", " request permission " + finalPermission + " with " + finalPermissionKey + ", return code: " + i + " " + guard.checkPermission(activity, finalPermission,
                            finalPermissionKey), "");
                    if (i < 0) {
                        storagePermissionDenied();
                    } else {
                        getFromPic();
                    }
                }
            });
        }

    }

    /**
     * Entry point for the JS call. A missing bean or missing args gives null, which matches
     * neither action and ends in error -2.
     */
    @Override
    public void exec() {
        final Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, "activity is null"));
            return;
        }
        String displayType = jsBean() != null && jsBean().argsJson != null ? jsBean().argsJson.optString("action", "") : null;
        if (TextUtils.equals(ACTION_TAKE_PHOTO, displayType)) {
            getFromPhotoWithPermission();
        } else if (TextUtils.equals(ACTION_SELECT_PHOTO, displayType)) {
            getFromPicWithPermission();
        } else {
            jsCallbackError(new KNBJsErrorInfo(-2, activity.getString(R.string.passport_tips_io_error)));
        }
    }

    /**
     * Results are filtered by mRequestCode and then mapped back to a step by subtracting
     * curRequest. For example, curRequest 9421 with requestCode 9428 gives 7, which takes the crop
     * branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            return;
        }
        LoganManager.logFormatted("onActivityResult", "requestCode %d resultCode %d data %s", requestCode, resultCode, data == null? "" : data.toString());
        final Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, "activity is null"));
            return;
        }
        int realRequestCode = requestCode - this.curRequest;
        // The camera step is checked before resultCode. getPhotoUrl may create a new entry here if
        // photoUri was null. On a non-OK result above M, photoUri is dropped so the next photo
        // gets a new entry.
        if (realRequestCode == PHOTO_REQUEST && getPhotoUrl() != null) {
            if (resultCode == Activity.RESULT_OK) {
                progressCameraPhoto(getPhotoUrl());
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                UploadPortraitJSHandler.photoUri = null;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (realRequestCode == PIC_REQUEST && data != null) {
                cropImage(data.getData());
            } else if (realRequestCode == CROP_REQUEST) {
                // The crop output is tried in this order: the result URI, then the action string
                // parsed as a URI, then the file behind imageUri. Each path downloads and resizes
                // the image and finishes the call through uploadListener.
                if (data != null) {
                    LoganManager.logMessage("onActivityResult", "cropImage result: data=" + data.getData() + ", action: " + data.getAction(), "");
                    if (data.getData() != null) {
                        PassportPlugins.getInstance().getImageDownloader()
                                .download(data.getData().toString(),
                                        new PortraitReSizeDownload((FragmentActivity) activity, REQ_WIDTH, REQ_HEIGHT, uploadListener));
                        return;
                    } else if (!TextUtils.isEmpty(data.getAction())) {
                        PassportPlugins.getInstance().getImageDownloader()
                                .download(Uri.parse(data.getAction()).toString(),
                                        new PortraitReSizeDownload((FragmentActivity) activity, REQ_WIDTH, REQ_HEIGHT, uploadListener));
                        return;
                    }
                }
                // FileUtils checks that the crop target file exists before it is loaded.
                if (imageUri != null && FileUtils.isFileExist(imageUri.getSchemeSpecificPart())) {
                    PassportPlugins.getInstance().getImageDownloader()
                            .download(imageUri.toString(),
                                    new PortraitReSizeDownload((FragmentActivity) activity, REQ_WIDTH, REQ_HEIGHT, uploadListener)
                            );
                } else {
                    // Codes -51 to -54 tell apart why no crop output was found: imageUri null, no
                    // result data, target file missing, or any other data.
                    if (imageUri == null) {
                        jsCallbackError(new KNBJsErrorInfo(-51, "裁剪图片加载失败，请检查存储(相册)权限是否打开"));
                        ExceptionMonitor.getInstance().report("passport_portrait_crop", "裁剪失败", "imageUri = null");
                    } else if (data == null) {
                        jsCallbackError(new KNBJsErrorInfo(-52, "裁剪图片加载失败，请检查存储(相册)权限是否打开"));
                        ExceptionMonitor.getInstance().report("passport_portrait_crop", "裁剪失败", "data = null");
                    } else if (!FileUtils.isFileExist(imageUri.getSchemeSpecificPart())) {
                        jsCallbackError(new KNBJsErrorInfo(-53, "裁剪图片加载失败，请检查存储(相册)权限是否打开"));
                        ExceptionMonitor.getInstance().report("passport_portrait_crop", "裁剪失败", "图片不存在");
                    } else {
                        jsCallbackError(new KNBJsErrorInfo(-54, "裁剪图片加载失败，请检查存储(相册)权限是否打开"));
                        ExceptionMonitor.getInstance().report("passport_portrait_crop", "裁剪失败", "数据异常" + data.toString() + (data.getExtras() != null ? data.getExtras().toString() : ""));
                    }
                }
            }
        } else if (realRequestCode == CROP_REQUEST && resultCode != Activity.RESULT_CANCELED) {
                ExceptionMonitor.getInstance().report("passport_portrait_crop", "裁剪失败", "resultCode = " + resultCode);
        }
    }

    /**
     * Clearing the set lets codes be reused; the static mRequestCode and photoUri are not touched
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sRequestCodes.clear();
    }

    /**
     * The name is a timestamp in yyyyMMdd_HHmmss form, with ".jpg" appended only on Q and above;
     * the URI is a file URI and no file is created here.
     */
    private Uri getOutputMediaFileUri() {
        File file = getOutputMediaFile(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                DATE_FORMAT.formatDate(new Date()) + ".jpg" :
                DATE_FORMAT.formatDate(new Date()));
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Returns null when there is no SD card or the folder under the public Pictures directory
     * cannot be created; otherwise it only builds the path.
     */
    private File getOutputMediaFile(String fileName) {
        if (!Utils.hasSdCard()) {
            LoganManager.logMessage("getOutputMediaFile", "no sdcard ", "");
            return null;
        }
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "exampleapp");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    /**
     * Registers the path as the DATA column through the privacy-wrapped content resolver and
     * returns the inserted content URI. On Q and above it also sets the MIME type. It returns null
     * when the path or resolver is unavailable.
     */
    private Uri getOutputMediaFileUri(Context context) {
        File file = getOutputMediaFile(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                DATE_FORMAT.formatDate(new Date()) + ".jpg" :
                DATE_FORMAT.formatDate(new Date()));
        if (file == null) {
            LoganManager.logMessage("getOutputMediaFileUri", "MtContentResolver is null", "");
            return null;
        }
        MtContentResolver mtContentResolver = Privacy.createContentResolver(context, STORAGE_WRITE_TOKEN);
        if (mtContentResolver == null) {
            LoganManager.logMessage("getOutputMediaFileUri", "MtContentResolver is null", "");
            return null;
        }
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
        }
        return mtContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Creates photoUri lazily, preferring a MediaStore entry above M and falling back to a file
     * URI. Later calls return the same URI until it is cleared. With no activity it sends error -4
     * even though it acts as a getter.
     */
    private Uri getPhotoUrl() {
        Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, "activity is null"));
            LoganManager.logMessage("getPhotoUrl", "activity is null", "");
            return null;
        }
        if (null == photoUri) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                photoUri = getOutputMediaFileUri(activity);
            }
            LoganManager.logMessage("getPhotoUrl", " getPhotoUrl 1 ->" + photoUri, "activity is null");
            if (photoUri == null) {
                photoUri = getOutputMediaFileUri();
            }
        }
        LoganManager.logMessage("getPhotoUrl", " getPhotoUrl 2 ->" + photoUri, "");
        return photoUri;
    }

    /**
     * Draws a random code from 9000 to 9999, retries until it finds one not in sRequestCodes, and
     * records it.
     */
    private int getRequestCode() {
        int requestCode = new Random().nextInt(1000) + 9000;
        while (sRequestCodes.contains(requestCode)) {
            requestCode = new Random().nextInt(1000) + 9000;
        }
        sRequestCodes.add(requestCode);
        return requestCode;
    }

    /**
     * Opens camera 0 through the privacy wrapper and releases it at once; it returns true whenever
     * creation does not throw.
     */
    private boolean isCameraEnable() {
        boolean result = false;
        MtCamera camera;
        try {
            camera = Privacy.createCamera(CAMERA_TOKEN, 0);
        } catch (Throwable t) {
            return result;
        }
        if (camera != null) {
            camera.release();
        }
        return true;
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside touch. The positive button opens
     * this app's system details settings; the negative button only closes the dialog. Nothing is
     * shown for a null or finishing activity.
     */
    final void popTipDialog(final Activity activity, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.passport_upload_portrait_dialog);

        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(activity.getString(R.string.passport_group_permission_btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivityForResult(intent, REQUEST_CODE_PERMISSION_CAMER_FOR_PHOTO);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.passport_group_permission_btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Compresses the photo in the background through UserAdminHelper and then starts cropping on
     * the same URI. Cancelling the progress dialog cancels the task. progressDialog is assigned
     * before execute so onComplete can dismiss it.
     */
    private void progressCameraPhoto(final Uri uri) {
        final Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (uri == null || activity == null || activity.isFinishing()) {
            return;
        }
        final ProcessCameraPhotoAsyncTask task = new ProcessCameraPhotoAsyncTask(new ProcessCameraPhotoAsyncTask.ProgressListener() {
            @Override
            public void onBackground() {
                UserAdminHelper.compressAndSaveImage(activity, uri, REQ_WIDTH, REQ_HEIGHT, STORAGE_READ_TOKEN);
            }

            @Override
            public void onComplete() {
                if (activity.isFinishing()) {
                    return;
                }
                cropImage(uri);
                // Cleared after cropImage, which works from the uri parameter, so the next photo
                // gets a new output entry.
                UploadPortraitJSHandler.photoUri = null;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.passport_pic_processing), null, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        task.execute();
    }

    /**
     * Asks for a square 1:1 crop scaled to 360x360 with return-data false, so the result is
     * written to EXTRA_OUTPUT. ensureImageUrl must run before imageUri is read, because it sets
     * it. With no activity, nothing is launched.
     */
    private void startPhotoCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*"); // uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 360);// 输出图片大小
        intent.putExtra("outputY", 360);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        ensureImageUrl();
        LoganManager.logMessage("startPhotoCrop", " startPhotoCrop: imageUri=" + imageUri, "");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        final Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity != null) {
            curRequest = getRequestCode();
            mRequestCode = curRequest + CROP_REQUEST;
            activity.startActivityForResult(intent, mRequestCode);
        }
    }

    @Override
    public String getSignature() {
        return "hiL5dT4a7NHDtEAMRuba8NDv61TPC1ZYrz2hkpdTk8myHfI7w9H1JxEqXTUh41rsbprbocZfka+emWb7BePvuQ==";
    }

    /**
     * Completes the JS call once the resize step finishes: errors pass their code and text
     * through, and success sends an empty callback.
     */
    private PortraitReSizeDownload.UploadListener uploadListener = new PortraitReSizeDownload.UploadListener() {
        @Override
        public void onError(int code, String text) {
            jsCallbackError(new KNBJsErrorInfo(code, text));
        }

        @Override
        public void onSuccess2() {
            jsCallback();
        }
    };

    /**
     * Re-checks both storage codes after a denial. The generic no-permission tip shows only when
     * neither rationale flag was set at the first check and neither current code is -7.
     */
    private void storagePermissionDenied() {
        final Activity activity = jsHost() != null ? jsHost().getActivity() : null;
        if (activity == null) {
            jsCallbackError(new KNBJsErrorInfo(-4, "activity is null"));
            LoganManager.logMessage("storagePermissionDenied", "activity is null", "");
            return;
        }
        final IPermissionGuard guard = Privacy.createPermissionGuard();
        if (guard == null) {
            LoganManager.logMessage("getFromPhoto", "IPermissionGuard is null", "");
            return;
        }
        int readCode = guard.checkPermission(activity, "Storage.read", STORAGE_READ_TOKEN);
        int writeCode = guard.checkPermission(activity, "Storage.write", STORAGE_WRITE_TOKEN);
        LoganManager.logFormatted("storagePermissionDenied", "denied permission, %d %d", readCode, writeCode);
        boolean denies = readCode == -7
                || writeCode == -7;
        if (!isShowReadStorageRationale && !isShowWriteStorageRationale && !denies) {
            popTipDialog(activity, activity.getString(R.string.passport_no_permission));
        }
    }
}
