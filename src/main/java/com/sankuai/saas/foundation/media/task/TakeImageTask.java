/*
 * Takes a photo with the system camera app and delivers it as an upload link or as Base64 text
 * through OnTakeImageListener. start must run first: it checks permissions, fixes photoFile in the
 * external cache, launches the IMAGE_CAPTURE intent and registers this task for the activity
 * result. onActivityResult then runs a background pipeline on that file. The pipeline checks that
 * capture succeeded, shrinks files of 5 MiB or more, confirms the file exists, and either uploads
 * it or Base64-encodes it. Every failure along the way reaches listener.onError with a numeric
 * code and message.
 */
package com.sankuai.saas.foundation.media.task;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.common.utils.Base64;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.callback.IOnActivityResultActivity;
import com.sankuai.saas.foundation.appevent.callback.OnActivityResultListener;
import com.sankuai.saas.foundation.common.exception.ExIllegalStateException;
import com.sankuai.saas.foundation.media.listener.OnTakeImageListener;
import com.sankuai.saas.foundation.media.parameter.TakeImageParameter;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.model.ResponseBody;
import com.sankuai.saas.foundation.network.model.UploadResult;
import com.sankuai.saas.framework.BundlePlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class TakeImageTask implements OnActivityResultListener {
    /**
     * Shared across all tasks and starting at 250; each new task takes the next value, so tasks
     * alive at the same time use different request codes.
     */
    private static final AtomicInteger REQUEST_CODE_GENERATOR = new AtomicInteger(250);

    private final int requestCode = REQUEST_CODE_GENERATOR.getAndIncrement();
    @NonNull
    private final TakeImageParameter parameter;
    @NonNull
    private final OnTakeImageListener listener;
    /**
     * Set by start and read later on an io thread in onActivityResult; it stays null if start
     * returned before reaching the camera launch.
     */
    private File photoFile;

    public TakeImageTask(@NonNull TakeImageParameter parameter,
                         @NonNull OnTakeImageListener listener) {
        this.parameter = parameter;
        this.listener = listener;
    }

    /**
     * Does nothing unless the file is at least 5 MiB (5,242,880 bytes). Otherwise it decodes the
     * image and re-encodes it as JPEG at quality 90, then steps down by 10 while the result is
     * still at or above the limit and quality is above 10. That allows at most nine tries, ending
     * at 10, and the last result is written even if it is still too large. For example, a 6 MiB
     * photo that encodes to 4 MiB at 90 is written once. Any exception is logged and swallowed.
     */
    private static void compressImageFile(File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            return;
        }
        // 设置目标压缩文件不超过5m
        long promptMaxSize = 5 * 1024 * 1024;
        final int maxBytes = (int) promptMaxSize;
        // The comparison is strict, so a file of exactly 5,242,880 bytes is still recompressed.
        if (imageFile.length() < maxBytes) {
            // 低于指定大小，不需要进行压缩
            return;
        }
        Bitmap bitmap = null;
        try (ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream()) {
            // 先读出图片再覆盖写入，打开输出流会清空原文件
            try (FileInputStream fileInputStream = new FileInputStream(imageFile)) {
                // decodeStream returns null for data it cannot decode; compress then throws, the
                // catch below handles it, and the original file stays untouched.
                bitmap = BitmapFactory.decodeStream(fileInputStream);
            }
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, arrayOutputStream);
            while (arrayOutputStream.size() >= promptMaxSize
                    && quality > 10) {
                // 5m
                arrayOutputStream.reset();
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, arrayOutputStream);
            }
            // Opening this stream truncates the file, which is why the whole image is first
            // encoded into memory.
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                outputStream.write(arrayOutputStream.toByteArray());
                outputStream.flush();
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable("SaMedia", "compress photo fail", e);
        } finally {
            // Frees the bitmap's pixel memory whether compression succeeded or failed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Reads and encodes the whole file on the io scheduler and hands the string to onBase64Encode
     * before emitting it downstream.
     */
    private Observable<String> encodeByBase64(File file) {
        return Observable
                .fromCallable(() -> Base64.encodeFile(file.getAbsolutePath()))
                .doOnNext(listener::onBase64Encode)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The upload stream emits progress items without a responseBody and a final item with one. The
     * filter turns progress items into onUpload calls and drops them, so only the final result
     * reaches the map. A response is accepted only when its JSON code is 0, and the link is read
     * from data.originalLink.
     */
    private Observable<String> upload(File file) {
        return BundlePlatform
                .getService(ApiService.class)
                .uploadFile(parameter.url, null,
                        file, "image/jpeg", parameter.disposition)
                .filter((UploadResult result) -> {
                    if (result.responseBody == null) {
                        // Multiplying by 1.0 makes the fraction floating point; for example, 512
                        // of 2048 transferred reports 0.25.
                        listener.onUpload(1.0 * result.transferred / result.fileSize);
                        return false;
                    } else {
                        return true;
                    }
                })
                .map((UploadResult result) -> {
                    final ResponseBody responseBody = result.responseBody;
                    final String data = responseBody == null ? null : responseBody.string();
                    final JSONObject body = JsonParser.parseJsonObject(data);
                    // An empty or unparsable body counts as code -1 and therefore fails.
                    final int code = body == null ? -1 : body.getIntValue("code");
                    if (code != 0) {
                        final String errorMessage;
                        if (body == null) {
                            errorMessage = null;
                        } else if (body.containsKey("message")) {
                            errorMessage = body.getString("message");
                        } else if (body.containsKey("msg")) {
                            errorMessage = body.getString("msg");
                        } else {
                            errorMessage = null;
                        }
                        // The message comes from "message" first, then "msg", and falls back to
                        // the default text when both are absent or empty.
                        throw new ExIllegalStateException(code, StringUtils.getOrDefaultIfEmpty(errorMessage, "上传失败"));
                    }
                    return body.getJSONObject("data").getString("originalLink");
                })
                .doOnNext(listener::onUploadCompleted);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A result with any other request code is reported to the listener as an error and
        // answered with false.
        if (requestCode != this.requestCode) {
            listener.onError(-2, "拍照回调异常");
            return false;
        }
        Observable
                .fromCallable(() -> {
                    // Any non-OK result, such as the user backing out of the camera, becomes code
                    // -2.
                    if (resultCode != Activity.RESULT_OK) {
                        throw new ExIllegalStateException(-2, "拍照取消");
                    }
                    return photoFile;
                })
                .doOnNext(TakeImageTask::compressImageFile)
                .doOnNext(file -> {
                    if (file == null || !file.exists()) {
                        throw new ExIllegalStateException(-3, "拍照失败");
                    }
                })
                .flatMap(file -> {
                    if (parameter.upload) {
                        return upload(file);
                    } else {
                        return encodeByBase64(file);
                    }
                })
                .doOnError(e -> {
                    if (e instanceof ExIllegalStateException) {
                        ExIllegalStateException ex = (ExIllegalStateException) e;
                        listener.onError(ex.getCode(), ex.getLocalizedMessage());
                    } else {
                        listener.onError(-2, e.getLocalizedMessage());
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
        // Returns true at once for a matching code; the outcome arrives later through the
        // listener.
        return true;
    }

    /**
     * Each precondition that fails reports code -2 with its own message and returns before the
     * camera is launched.
     */
    public void start(@NonNull Activity activity) {
        AppEventService appEventService = BundlePlatform.getService(AppEventService.class);
        // Both permission checks go through AppEventService, each with a permission name and an
        // identifier string.
        if (!appEventService.checkPrivacyPermission("Camera", "dj-59a50d5fd888be4a")) {
            listener.onError(-2, "没有相机权限");
            return;
        }
        if (!appEventService.checkPrivacyPermission("Storage.write", "dj-1f23d7d64d26c4e1")) {
            listener.onError(-2, "没有存储文件权限");
            return;
        }
        final IOnActivityResultActivity resultActivity;
        if (activity instanceof IOnActivityResultActivity) {
            resultActivity = (IOnActivityResultActivity) activity;
        } else {
            resultActivity = null;
        }
        if (resultActivity == null) {
            listener.onError(-2, "当前页面不支持结果回调");
            return;
        }
        // getExternalCacheDir returns null when shared storage is not available.
        final File cacheDir = activity.getExternalCacheDir();
        if (cacheDir == null) {
            // 外部存储卡状态错误
            listener.onError(-2, "外部存储卡状态错误");
            return;
        }
        //获取摄像头界面intent
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri uri;
        // The name is fixed, so every capture reuses and overwrites the same cache file.
        photoFile = new File(cacheDir, "tempPhoto.jpg");
        //Android 7.0及以上时通过服务获取文件Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = BundlePlatform
                    .getService(AppEventService.class)
                    .getUriForFile(photoFile);
            //赋予临时授权
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // An empty list means no installed activity can handle the capture intent.
        final List<ResolveInfo> cameraApps = activity.getPackageManager()
                .queryIntentActivities(intent, 0);
        // 判断下是否有相机app
        if (CollectionUtils.isEmpty(cameraApps)) {
            // 没有安装相机app
            listener.onError(-2, "没有相机App");
            return;
        }
        //启动intent相机
        try {
            activity.startActivityForResult(intent, requestCode);
            // The task registers for results only after the launch succeeds; if the launch throws,
            // it is never registered and the error is reported instead.
            resultActivity.addOnActivityResultListener(this);
        } catch (Exception e) {
            SaLogger.warnWithThrowable("TakeImageTask", "start exception", e);
            // 没有安装相机app
            listener.onError(-2, "没有相机App");
        }
    }
}
