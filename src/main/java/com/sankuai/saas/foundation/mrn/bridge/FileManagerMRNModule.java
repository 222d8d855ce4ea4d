/*
 * Lets React Native delete local files under the name fileManager, either a given list of paths or
 * every file directly inside the app's shuguopaiCamera pictures folder. Both bridge methods first
 * pass through checkStoragePermission. It asks AppEventService for the read privacy permission and
 * then the write permission, and files are deleted only when both are granted. A path list comes
 * back as a success/failure split and the camera folder as a single boolean, while a denied
 * permission rejects with code -1.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.os.Environment;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionBean;
import com.sankuai.saas.framework.BundlePlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * MRN File Manager Module
 */
@SuppressWarnings("unused")
@ReactModule(name = FileManagerMRNModule.MODULE_NAME)
public class FileManagerMRNModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "fileManager";

    private static Observable<Boolean> checkPermission(String permission, String id, String reason) {
        // A permission that is already granted returns true at once, with no prompt. Otherwise a
        // PrivacyPermissionBean carrying the reason goes to requestPrivacyPermission. The
        // Observable then emits the callback's success flag once and completes, so it stays
        // pending until that callback runs.
        AppEventService service = BundlePlatform.getService(AppEventService.class);
        if (service.checkPrivacyPermission(permission, id)) {
            return Observable.just(true);
        }
        return Observable.just(PrivacyPermissionBean.create(permission, id, reason))
                .flatMap(bean -> Observable.create(emitter ->
                        service.requestPrivacyPermission(bean, success -> {
                        emitter.onNext(success);
                        emitter.onCompleted();
                }))
        );

    }

    private static Observable<Boolean> checkStoragePermission() {
        return checkPermission(
                "Storage.read", "PRIVACY_TOKEN_PLACEHOLDER", "清理文件需要存储权限。"
        ).flatMap(success -> {
            if (success) {
                return checkPermission(
                        "Storage.write", "PRIVACY_TOKEN_PLACEHOLDER", "清理文件需要存储权限。"
                );
            } else {
                return Observable.just(false);
            }
        });
    }

    @SuppressWarnings("unused")
    public FileManagerMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 清理指定的本地文件
     */
    @ReactMethod
    public void clearLocalFiles(ReadableArray localFilePaths, Promise promise) {
        checkStoragePermission().subscribe(success -> {
            if (success) {
                doClearLocalFiles(localFilePaths, promise);
            } else {
                promise.reject("-1", "文件删除失败：无访问权限");
            }
        });
    }

    @ReactMethod
    public void clearMrnCameraPhotoDir(Promise promise) {
        checkStoragePermission().subscribe(success -> {
            if (success) {
                // The folder sits under the app-specific external Pictures directory returned by
                // getExternalFilesDir.
                File mediaStorageDir = new File(
                        getReactApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "shuguopaiCamera");
                boolean isDeleted = true;
                if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {
                    File[] files = mediaStorageDir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            // delete() comes before && so every file is still tried after a
                            // failure; with the operands swapped, short-circuiting would skip the
                            // rest. One failure makes the result false, while a missing or empty
                            // folder resolves true. Only direct children are deleted, and
                            // File.delete returns false for a non-empty subfolder.
                            isDeleted = file.delete() && isDeleted;
                        }
                    }
                }
                promise.resolve(isDeleted);
            } else {
                promise.reject("-1", "清理失败：无访问权限");
            }
        });
    }

    private void doClearLocalFiles(ReadableArray localFilePaths, Promise promise) {
        List<String> successFiles = new ArrayList<>();
        List<String> failedFiles = new ArrayList<>();
        if (localFilePaths != null && localFilePaths.size() > 0) {
            for (int i = 0; i < localFilePaths.size(); i++) {
                String path = localFilePaths.getString(i);
                if (path.startsWith("file://")) {
                    path = path.substring(7);
                }
                File file = new File(path);
                if (file.exists()) {
                    boolean success = false;
                    try {
                        // A SecurityException leaves success false, so the path is counted as
                        // failed and the loop carries on.
                        success = file.delete();
                    } catch (SecurityException ignore) {
                    }
                    if (success) {
                        successFiles.add(localFilePaths.getString(i));
                    } else {
                        failedFiles.add(localFilePaths.getString(i));
                    }
                } else {
                    // A path that does not exist counts as cleared, since there is nothing left to
                    // delete.
                    successFiles.add(localFilePaths.getString(i));
                }
            }
            doResolve(successFiles, failedFiles, promise);
        } else {
            // A null or empty array takes this branch and resolves with two empty lists.
            doResolve(successFiles, failedFiles, promise);
        }
    }

    private void doResolve(List<String> successFiles, List<String> failedFiles, Promise promise) {
        WritableMap map = Arguments.createMap();
        map.putArray("successFiles", Arguments.makeNativeArray(successFiles));
        map.putArray("failedFiles", Arguments.makeNativeArray(failedFiles));
        promise.resolve(map);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
