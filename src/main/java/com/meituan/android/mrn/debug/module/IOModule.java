/*
 * Gives JavaScript two IO helpers: picking a file through the system picker and reading a bundled
 * asset that holds a JSON array of name/version records. selectFile registers a SelectFileHandler
 * on the React context, then launches the picker; the handler settles that call's promise when a
 * result with the matching request code arrives, unregistering itself first. getAssetsContent
 * works synchronously and turns the asset into a name-to-version map.
 */
package com.meituan.android.mrn.debug.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.meituan.android.mrn.utils.FileUtil;

import java.lang.ref.WeakReference;

/**
 * IO相关模块
 */
public class IOModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MRNIOModule";

    public IOModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Ties the picker result back to SelectFileHandler, which ignores results carrying any other
     * request code.
     */
    private static final int READ_REQUEST_CODE = 42;

    @ReactMethod
    public void selectFile(Promise promise) {
        try {
            final Intent intent;
            // API 19 and later use ACTION_OPEN_DOCUMENT, older versions ACTION_GET_CONTENT; both
            // accept any MIME type and only openable items.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }

            // The listener is registered before the picker starts, and each call adds its own
            // handler holding its own promise.
            getReactApplicationContext().addActivityEventListener(new SelectFileHandler(getReactApplicationContext(), promise));
            getReactApplicationContext().startActivityForResult(intent, READ_REQUEST_CODE, null);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of objects with string "name" and "version" fields; for example
     * [{"name":"a","version":"1.0"}] resolves {a: "1.0"}. A repeated name keeps the last version
     * because putString overwrites. Non-array content or a missing field throws and rejects the
     * promise.
     */
    @ReactMethod
    public void getAssetsContent(String fileName, Promise promise) {
        if (TextUtils.isEmpty(fileName)) {
            promise.reject("ILLEGAL_ARGUMENT", "文件名为空");
            return;
        }
        try {
            String assets = FileUtil.readAssetsFile(getReactApplicationContext(), fileName, false);
            if (TextUtils.isEmpty(assets)) {
                promise.reject("EMPTY_RESULT", "文件内容为空");
                return;
            }
            WritableMap value = Arguments.createMap();
            JsonElement parse = new JsonParser().parse(assets);
            JsonArray asJsonArray = parse.getAsJsonArray();
            for (JsonElement jsonElement : asJsonArray) {
                value.putString(jsonElement.getAsJsonObject().get("name").getAsString(),
                        jsonElement.getAsJsonObject().get("version").getAsString());
            }
            promise.resolve(value);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Holds the promise of one selectFile call; the context is held weakly so the handler alone
     * does not keep the React context alive.
     */
    private static class SelectFileHandler implements ActivityEventListener {

        private WeakReference<ReactApplicationContext> contextRef;
        private Promise promise;

        SelectFileHandler(ReactApplicationContext context, Promise promise) {
            this.contextRef = new WeakReference<>(context);
            this.promise = promise;
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode == READ_REQUEST_CODE) {
                // The listener is removed before the promise is settled; removal is skipped if the
                // context has already been collected.
                if (contextRef != null && contextRef.get() != null) {
                    contextRef.get().removeActivityEventListener(this);
                }

                // A non-OK result such as a cancelled picker, or a null intent, rejects with
                // "FAIL"; otherwise the chosen content URI resolves as a string.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri;
                    uri = data.getData();
                    promise.resolve(uri.toString());
                } else {
                    promise.reject("FAIL", "打开文件失败！");
                }
            }
        }

        @Override
        public void onNewIntent(Intent intent) {
        }
    }
}
