/*
 * Exposes native chat helpers to React Native JavaScript under the name IMSDKBridge. These cover
 * video recording, picking a file from the system document picker, checking a file against an
 * expected size, previewing images and files, loading sticker packages and single stickers, and
 * checking that a screenshot path exists. Results go back through the Promise that JavaScript
 * passes in, often from an asynchronous callback. Permission-gated flows run their check first and
 * then continue into doRecord, startPickFile or toPreviewImage. File picking registers a
 * SelectFileHandler on the React context before launching the picker, and the handler unregisters
 * itself when a result with request code 0 arrives.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.dianping.titans.utils.LocalIdUtils;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.meituan.retail.mrn.plugin.R;
import com.sankuai.meituan.retail.mrn.plugin.mrn.util.DialogUtil;
import com.sankuai.meituan.retail.mrn.plugin.mrn.util.FileUtils;
import com.sankuai.meituan.retail.mrn.plugin.mrn.util.ImageUtils;
import com.sankuai.meituan.retail.mrn.plugin.mrn.util.PermissionUtils;
import com.sankuai.meituan.retail.mrn.plugin.mrn.util.VideoThumbNailPluginUtils;
import com.sankuai.titans.protocol.utils.AppUtils;
import com.sankuai.titans.result.IRequestPermissionCallback;
import com.sankuai.titans.result.TitansPermissionUtil;
import com.sankuai.titans.widget.MediaWidget;
import com.sankuai.titans.widget.PlayerBuilder;
import com.sankuai.xm.base.service.ServiceNotAvailableException;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.ui.service.EmotionService;
import com.sankuai.xm.video.RecordCallback;
import com.sankuai.xm.video.VideoAgent;
import com.sankuai.xm.video.VideoInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps only the worker pool and the React context in fields. Each request carries its own Promise
 * through its callbacks, so concurrent calls do not share per-call state.
 */
public class IMSDKModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "IMSDKBridge";

    /**
     * Created once per module instance and handed only to thumbnail generation.
     */
    private final ExecutorService executor;

    private final ReactContext mReactContext;

    private static String TAG = "IMSDKModule";

    //单个文件支持最大读大小: 30M
    private static final int MAX_FILE_SIZE = 30 * 1024 * 1024;

    public IMSDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Core and maximum size are both 10 over an unbounded queue. At most 10 tasks run at once,
        // later ones wait in the queue, and the pool never grows past 10 threads.
        executor =
                new ThreadPoolExecutor(
                        10,
                        10,
                        60,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new WorkerThreadFactory("IMSDKModule"));
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getThumbnailFilePath(String coverPath, Promise promise) {
        // The context, path, promise and pool are all passed on, so the helper decides which
        // thread does the work and when the promise is settled.
        VideoThumbNailPluginUtils.getThumbnailFilePath(mReactContext, coverPath, promise, executor);
    }

    @ReactMethod
    public void openVideo(String args, String trackData, final Promise promise) {
        // The Promise is settled by the recording callbacks in doRecord, or rejected if starting
        // the recorder throws.
        requestVideoPermission(promise);
    }

    // 依次申请相机、麦克风、存储写权限，全部通过后开始录制
    private void requestVideoPermission(final Promise promise) {
        // Each add registers a permission scope, its token, and a Runnable that shows a dialog
        // naming that permission. When each Runnable fires is decided inside the helper.
        PermissionUtils.create()
                .add("Camera", "dj-1f23d7d64d26c4e1", new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showPermissionDialog(getCurrentActivity(), R.string.retail_common_permission_camera);
                    }
                })
                .add("Microphone", "dj-ab9e06bf2aa1ce2d", new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showPermissionDialog(getCurrentActivity(), R.string.retail_common_permission_mic);
                    }
                })
                .add("Storage.write", "dj-1f23d7d64d26c4e1", new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showPermissionDialog(getCurrentActivity(), R.string.retail_common_permission_write);
                    }
                })
                .onGranted(new Runnable() {
                    @Override
                    public void run() {
                        // Catches Throwable so that any failure while starting the recorder, an
                        // Error included, rejects the Promise instead of escaping the permission
                        // callback.
                        try {
                            doRecord(promise);
                        } catch (Throwable e) {
                            promise.reject(e);
                        }
                    }
                })
                .request(getCurrentActivity());
    }

    private void doRecord(final Promise promise) {
        // Points the video agent at the IM client's cache path. The setter is called only when the
        // agent's current directory differs, so repeated recordings leave a matching setting
        // alone.
        final String dir = IMClient.getInstance().getCachePath(3);
        if (!TextUtils.equals(dir, VideoAgent.getInstance().getVideoDir())) {
            VideoAgent.getInstance().setVideoDir(dir);
        }
        RecordCallback callback = new RecordCallback() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {
                // The VideoInfo fields are copied into the map JavaScript reads. The key
                // screenshotPath carries the cover path.
                WritableMap writableMap = Arguments.createMap();
                try {
                    writableMap.putString("videoPath", videoInfo.getVideoPath());
                    writableMap.putInt("duration", videoInfo.getDuration());
                    writableMap.putInt("width", videoInfo.getWidth());
                    writableMap.putInt("height", videoInfo.getHeight());
                    writableMap.putString("screenshotPath", videoInfo.getCoverPath());
                    promise.resolve(writableMap);
                } catch (Exception e) {
                    promise.reject(e);
                }
            }
            @Override
            public void onCancel() {
                // Cancellation rejects with a fixed code, so JavaScript can tell it apart from
                // onFailure, whose rejection code embeds the numeric failure code.
                promise.reject("openVideo onCancel", "onCancel");
            }
            @Override
            public void onFailure(int code, String desc) {
                // Example: failure code 2 rejects with the code string "openVideo onFailure code:
                // 2" and desc as the message.
                promise.reject("openVideo onFailure code: " + code, desc);
            }
        };
        VideoAgent.getInstance().startRecordVideo(mReactContext, callback);
    }

    @ReactMethod
    public void checkFileLegal(String path, String size, final Promise promise) {
        // Resolves true only when the path passes FileUtils.isFileLegal and the file length equals
        // size parsed as a long. For example, size "1024" with a 1024-byte file gives true. A
        // non-numeric size throws NumberFormatException, which is caught and resolves false, so
        // this method never rejects.
        if (!FileUtils.isFileLegal(path, mReactContext)) {
            promise.resolve(false);
        } else {
            try {
                long fileSize = Long.parseLong(size);
                File file = new File(path);
                promise.resolve(file.length() == fileSize);
            } catch (Exception e) {
                promise.resolve(false);
            }
        }
    }

    @ReactMethod
    public void chooseFile(final Promise promise) {
        requestFilePermission(promise);
    }

    private void requestFilePermission(final Promise promise) {
        // Without a permission guard nothing can be checked, so the flow stops after a toast and
        // an error log.
        IPermissionGuard perm = Privacy.createPermissionGuard();
        if (perm == null) {
            ToastUtils.show(getCurrentActivity(), R.string.retail_common_permission_check_fail);
            Log.e(TAG, "CameraPlugin::onOpen: perm is null");
            return;
        }

        Activity context = getCurrentActivity();
        String scopeState = "Storage.read";
        // 先检查读存储权限
        int code =
                perm.checkPermission(context, scopeState, "dj-1f23d7d64d26c4e1");
        Log.i(TAG, "CameraPlugin::onOpen::perm code : " + code);
        // A positive code from checkPermission counts as granted. Zero or a negative code leads to
        // asking the user.
        if (code > 0) {
            startPickFile(promise);
        } else {
            perm.requestPermission(
                    context,
                    scopeState,
                    "dj-1f23d7d64d26c4e1",
                    new IPermissionMainCallback() {
                        @Override
                        public void onResult(String permissionId, int resultCode) {
                            // Uses the same positive-means-granted rule as the check above. On
                            // denial, a dialog explains that read storage is needed.
                            if (resultCode > 0) {
                                startPickFile(promise);
                            } else {
                                Log.w(TAG, "CameraPlugin::onOpen::onResult: " + resultCode);
                                // 无读存储权限，无法选择文件
                                DialogUtil.showPermissionDialog(getCurrentActivity(), R.string.retail_common_permission_read);
                            }
                        }
                    });
        }
    }

    /**
     * Handles the document picker's result. It turns the chosen URI into a local path, checks
     * readability and size, takes a persistable read grant, and resolves with path, fileName,
     * fileFormat and isImageType. The context is held through a WeakReference, so the listener
     * does not keep the React application context alive.
     */
    private static class SelectFileHandler implements ActivityEventListener {
        private final WeakReference<ReactApplicationContext> contextRef;
        private final Promise promise;

        SelectFileHandler(ReactApplicationContext context, Promise promise) {
            this.contextRef = new WeakReference<>(context);
            this.promise = promise;
        }

        @Override
        public void onActivityResult(
                Activity activity, int requestCode, int resultCode, Intent data) {
            // Results for any other request code are ignored, and the handler stays registered for
            // them.
            if (requestCode != 0) {
                return;
            }
            // Unregisters before handling, so a later result with request code 0 does not reach
            // this Promise again.
            if (contextRef != null && contextRef.get() != null) {
                contextRef.get().removeActivityEventListener(this);
            }

            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri fileUri = data.getData();
                String path = FileUtils.getPath(activity, fileUri);
                // 读文件内容
                if (fileUri == null
                        || path == null
                        || !FileUtils.canRead(path, activity)) {
                    ToastUtils.show(activity, R.string.retail_common_file_read_fail);
                    Log.i(TAG, "SelectFileHandler onActivityResult: file read fail");
                    promise.reject("SelectFileHandler onActivityResult", "file read fail");
                } else if (FileUtils.getFileSize(path, activity) > MAX_FILE_SIZE) {
                    ToastUtils.show(activity, R.string.retail_common_session_msg_error_file_too_large);
                    Log.i(TAG, "SelectFileHandler onActivityResult: file is too large");
                    promise.reject("SelectFileHandler onActivityResult", "file is too large");
                } else {
                    // 长期访问文件内容，拿持久化权限
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        try {
                            FileUtils.getContentResolver(activity).takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e) {
                            Log.e(TAG, "onActivityResult Resolver Exception: " + e.getMessage());
                            ToastUtils.show(activity, R.string.retail_common_file_permission_deny);
                            promise.reject("SelectFileHandler onActivityResult", "file permission deny");
                            return;
                        }
                    }
                    String fileFormat = FileUtils.getFileFormat(path, activity);
                    WritableMap map = Arguments.createMap();
                    try {
                        map.putString("path", path);
                        map.putString("fileName", FileUtils.getFileName(path, activity));
                        map.putString("fileFormat", fileFormat);
                        // isImageType is sent as the string "true" or "false", not as a boolean.
                        map.putString("isImageType", String.valueOf(ImageUtils.isImage(fileFormat)));
                        promise.resolve(map);
                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult Map Exception: " + e.getMessage());
                        promise.reject(e);
                    }
                }
            } else {
                // Covers a picker closed without a choice and a result with no Intent.
                promise.reject("SelectFileHandler onActivityResult", "open file fail");
            }
        }

        @Override
        public void onNewIntent(Intent intent) {}
    }

    /**
     * Builds an ACTION_OPEN_DOCUMENT request for any openable MIME type. The read and persistable
     * flags are set so the chosen URI can be kept readable later.
     */
    private void startPickFile(final Promise promise) {
        try {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            // 读权限+持久化权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            // The handler is registered only when some activity can resolve the intent, so no
            // listener is left behind when no picker exists.
            if (PermissionUtils.canResolveIntent(getCurrentActivity(), intent)) {
                // Registration must come before startActivityForResult so that the result for
                // request code 0 reaches this handler.
                getReactApplicationContext().addActivityEventListener(new SelectFileHandler(getReactApplicationContext(), promise));
                getReactApplicationContext().startActivityForResult(intent, 0, null);
            } else {
                ToastUtils.show(getCurrentActivity(), R.string.retail_common_permission_file_open_browser_error);
                Log.i(TAG, "startPickFile: file browser open error");
                promise.reject("startPickFile", "file browser open error");
            }
        } catch(Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void previewImage(String imageJson, Promise promise) {
        // The host Activity is checked first because both the permission check and the media
        // player need it.
        if (getCurrentActivity() == null) {
            promise.reject("previewImage", "no host");
            return;
        }
        if (TextUtils.isEmpty(imageJson)) {
            promise.reject("previewImage", "imageJson empty");
            return;
        }
        PreviewImageModel imageModel = null;
        try {
            imageModel = new Gson().fromJson(imageJson, PreviewImageModel.class);
        } catch (Exception e) {
            promise.reject("previewImage", "imageJson fromJson error: " + e.getMessage());
            return;
        }
        if (imageModel == null) {
            promise.reject("previewImage", "imageModel is null");
            return;
        }

        final List<String> urls = imageModel.urls;
        final String current = imageModel.current;
        final String sceneToken = imageModel.sceneToken;
        final boolean showSaveMenu = imageModel.isShowSaveImageMenu;
        final PlayerBuilder builder = new PlayerBuilder();
        // A null or empty list rejects before any permission work starts.
        if (urls == null || urls.size() == 0) {
            promise.reject("previewImage", "urls empty");
            return;
        }

        String needPermission = null;
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (!TextUtils.isEmpty(url) && !URLUtil.isNetworkUrl(url)) {
                // 缓存url，拿存储权限
                needPermission = "Storage.read";
                break;
            }
        }
        // A list made only of network URLs skips the permission check and opens the viewer at
        // once.
        if (TextUtils.isEmpty(needPermission)) {
            toPreviewImage(urls, sceneToken, current, showSaveMenu, builder, promise);
            return;
        }
        // 检查缓存图片权限
        TitansPermissionUtil.checkSelfPermission(
                getCurrentActivity(), needPermission, sceneToken, new IRequestPermissionCallback() {
                    @Override
                    public void onResult(boolean allowed, int code) {
                        if (!allowed) {
                            promise.reject("previewImage", "no storage permission，sceneToken: " + sceneToken + " code: " + code);
                        } else {
                            toPreviewImage(urls, sceneToken, current, showSaveMenu, builder, promise);
                        }
                    }
                });
    }

    private void toPreviewImage(
            final List<String> urls, final String sceneToken,
            final String current, final boolean showSaveMenu,
            final PlayerBuilder builder, final Promise promise) {
        // The Activity is read again here because this can run from the permission callback, after
        // the earlier check.
        final Activity context = getCurrentActivity();
        if (context == null) {
            promise.reject("previewImage", "no host");
            return;
        }
        List<String> newUrls = new ArrayList<>(urls.size());
        // 起始图片的index，未匹配到current时取0
        int firstIndex = -1;
        // Local-id entries are converted: on Q-compatible systems to a content URI string, which
        // is skipped when no URI comes back, and otherwise to an absolute file path resolved with
        // the scene token. All other entries pass through unchanged.
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (LocalIdUtils.isValid(url)) {
                if (AppUtils.androidCompatQ()) {
                    final Uri uri = LocalIdUtils.getUri(url);
                    if (uri != null) {
                        newUrls.add(uri.toString());
                    }
                } else {
                    File file = LocalIdUtils.getFile(url, sceneToken);
                    newUrls.add(file.getAbsolutePath());
                }
            } else {
                newUrls.add(url);
            }
            // Records the input-list position of the first entry equal to current, compared
            // against the unconverted url. For example, urls [a, b, b] with current b gives 1.
            if (!TextUtils.isEmpty(current) && firstIndex == -1) {
                if (TextUtils.equals(current, url)) {
                    firstIndex = i;
                }
            }
        }
        // No match, or an empty current, opens the viewer on the first image.
        if (firstIndex == -1) {
            firstIndex = 0;
        }
        builder.assets(newUrls);
        builder.accessToken(sceneToken);
        builder.firstAssetIndex(firstIndex);
        builder.showIndicate(true);
        // The download option follows isShowSaveImageMenu from the JSON, while the page indicator
        // is always shown.
        builder.showDownload(showSaveMenu);

        try {
            MediaWidget.getInstance().openMediaPlayer(context, builder);
            // Resolves as soon as the player has been asked to open, without waiting for the
            // viewer to close.
            promise.resolve("previewImage success");
        } catch (Exception e) {
            promise.reject("previewImage", "MediaWidget openMediaPlayer error: " + e.getMessage());
        }
    }

    @ReactMethod
    public void previewFileAndroid(String path, Promise promise) {
        // Results are the strings "true" or "false", and this method never rejects. "true" means
        // only that startActivity returned without throwing.
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "previewFile failed. params is empty");
            promise.resolve("false");
            return;
        }
        final Activity context = getCurrentActivity();
        if (context == null) {
            promise.resolve("false");
            return;
        }
        try {
            Intent intent = new Intent();
            // Launches by implicit action with the path as an extra. If no activity matches,
            // startActivity throws ActivityNotFoundException, which is caught and resolves
            // "false".
            intent.setAction("com.meituan.waimai.mrn.im.file_preview");
            intent.putExtra("extra_file_model_key", path);
            context.startActivity(intent);
            promise.resolve("true");
        } catch (Exception e) {
            promise.resolve("false");
        }
    }

    @ReactMethod
    public void fetchPackages(ReadableArray packageIds, final Promise promise)
            throws ServiceNotAvailableException {
        // A null array rejects. Otherwise the entries are read as strings in their original order.
        if (packageIds == null) {
            promise.reject("fetchPackages", "packageIds is null");
            return;
        }
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < packageIds.size(); i++) {
            String id = packageIds.getString(i);
            packages.add(id);
        }

        try {
            // If getService throws ServiceNotAvailableException, the outer catch rejects the
            // Promise.
            IMClient.getInstance()
                    .getService(EmotionService.class)
                    .queryEmotionPackages(
                            EmotionService.QueryParams.ofPackages(packages),
                            new Callback<List<? extends EmotionService.EmotionPackage>>() {
                                @Override
                                public void onSuccess(List<? extends EmotionService.EmotionPackage> data) {
                                    try {
                                        WritableArray packagesArr = Arguments.createArray();
                                        // Each package becomes a map with a nested extInfo map and
                                        // a stickers array. A missing extInfo yields empty strings
                                        // and null stickers yield an empty array, so every package
                                        // reaches JavaScript with the same keys.
                                        for (EmotionService.EmotionPackage emotionPackage : data) {
                                            WritableMap packageWm = Arguments.createMap();
                                            packageWm.putString("packageId", emotionPackage.packageId);
                                            packageWm.putString("ver", emotionPackage.version);
                                            packageWm.putString("baseUrl", emotionPackage.name);
                                            packageWm.putString("name", emotionPackage.iconUrl);
                                            packageWm.putString("type", emotionPackage.bannerUrl);
                                            packageWm.putString("iconMediaId", emotionPackage.description);

                                            WritableMap extWm = Arguments.createMap();
                                            extWm.putString(
                                                    "primaryW",
                                                    emotionPackage.extInfo != null
                                                            ? emotionPackage.extInfo.extraKey
                                                            : "");
                                            extWm.putString(
                                                    "primaryH",
                                                    emotionPackage.extInfo != null
                                                            ? emotionPackage.extInfo.extraValue
                                                            : "");
                                            extWm.putString(
                                                    "thumbW",
                                                    emotionPackage.extInfo != null
                                                            ? emotionPackage.extInfo.extraTitle
                                                            : "");
                                            extWm.putString(
                                                    "thumbH",
                                                    emotionPackage.extInfo != null
                                                            ? emotionPackage.extInfo.extraUrl
                                                            : "");
                                            packageWm.putMap("extInfo", extWm);

                                            WritableArray stickersArr = Arguments.createArray();
                                            List<EmotionService.EmotionSticker> stickers = emotionPackage.stickers;
                                            if (stickers != null) {
                                                for (EmotionService.EmotionSticker sticker : stickers) {
                                                    WritableMap stickerWm = Arguments.createMap();
                                                    stickerWm.putString("keyword", sticker.stickerName);
                                                    stickerWm.putString("packageId", sticker.stickerPackageId);
                                                    stickerWm.putString("stickerId", sticker.stickerId);
                                                    stickerWm.putString("primaryMediaId", sticker.url);
                                                    stickerWm.putString("thumbMediaId", sticker.thumbUrl);
                                                    stickerWm.putString("primaryMediaUrl", sticker.width);
                                                    stickerWm.putString("thumbMediaUrl", sticker.height);
                                                    stickerWm.putString("primaryMediaPath", sticker.md5);
                                                    stickerWm.putString("thumbMediaPath", sticker.format);

                                                    WritableMap stickerExtWm = Arguments.createMap();
                                                    stickerExtWm.putString(
                                                            "params",
                                                            sticker.extInfo != null ? sticker.extInfo.extra : "");
                                                    stickerWm.putMap("extInfo", stickerExtWm);
                                                    stickersArr.pushMap(stickerWm);
                                                }
                                            }

                                            packageWm.putArray("stickers", stickersArr);
                                            packagesArr.pushMap(packageWm);
                                        }

                                        promise.resolve(packagesArr);
                                    } catch (Exception e) {
                                        if (promise != null) {
                                            promise.reject(e);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int code, String reason) {
                                    // The failure code is folded into the rejection code, so code
                                    // 5 gives "fetchPackages onFailure:5".
                                    promise.reject("fetchPackages onFailure:" + code, reason);
                                }
                            });
        } catch (Exception e) {
            if (promise != null) {
                promise.reject(e);
            }
        }
    }

    @ReactMethod
    public void fetchSticker(
            String packageId, String stickerId, int ver, final Promise promise)
            throws ServiceNotAvailableException {
        // Maps the sticker to the same layout used for each entry of a package's stickers in
        // fetchPackages. extInfo.params is empty when the sticker has no extInfo.
        try {
            IMClient.getInstance()
                    .getService(EmotionService.class)
                    .fetchSticker(
                            packageId,
                            stickerId,
                            ver,
                            new Callback<EmotionService.EmotionSticker>() {
                                @Override
                                public void onSuccess(EmotionService.EmotionSticker data) {
                                    try {
                                        WritableMap writableMap = Arguments.createMap();
                                        writableMap.putString("keyword", data.stickerName);
                                        writableMap.putString("packageId", data.stickerPackageId);
                                        writableMap.putString("stickerId", data.stickerId);
                                        writableMap.putString("primaryMediaId", data.url);
                                        writableMap.putString("thumbMediaId", data.thumbUrl);
                                        writableMap.putString("primaryMediaUrl", data.width);
                                        writableMap.putString("thumbMediaUrl", data.height);
                                        writableMap.putString("primaryMediaPath", data.md5);
                                        writableMap.putString("thumbMediaPath", data.format);

                                        WritableMap extWm = Arguments.createMap();
                                        extWm.putString(
                                                "params",
                                                data.extInfo != null
                                                        ? data.extInfo.extra
                                                        : "");
                                        writableMap.putMap("extInfo", extWm);
                                        promise.resolve(writableMap);
                                    } catch (Exception e) {
                                        if (promise != null) {
                                            promise.reject(e);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int code, String reason) {
                                    // Follows the same rejection code format as fetchPackages,
                                    // with the failure code appended.
                                    promise.reject("fetchSticker onFailure:" + code, reason);
                                }
                            });
        } catch (Exception e) {
            if (promise != null) {
                promise.reject(e);
            }
        }
    }

    @ReactMethod
    public void release(final Promise promise) {
        // Cleanup for this context is delegated to FileUtils.
        FileUtils.release(mReactContext);
    }

    @ReactMethod
    public void isScreenshotPathExist(String screenshotPath, Promise promise) {
        // Resolves the strings "true" or "false" and never rejects. An empty path or a path that
        // does not exist gives "false", and File.exists also counts a directory at that path as
        // existing.
        if (TextUtils.isEmpty(screenshotPath)) {
            Log.e(TAG, "isScreenshotPathExist: screenshotPath empty");
            promise.resolve("false");
            return;
        }
        File file = new File(screenshotPath);
        if (!file.exists()) {
            Log.e(TAG, "isScreenshotPathExist: screenshotPath not exist");
            promise.resolve("false");
            return;
        }
        promise.resolve("true");
    }
}
