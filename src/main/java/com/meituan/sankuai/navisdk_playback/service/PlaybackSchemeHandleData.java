/*
 * Parses the data URI of a scheme Intent into the flags that PlaybackSchemeHandleActivity applies.
 * Each known query key is read only when it is present. Booleans go through Boolean.parseBoolean,
 * so any value other than a case-insensitive "true" gives false. A null intent, a missing URI or
 * an exception during parsing leaves the defaults in place.
 */
package com.meituan.sankuai.navisdk_playback.service;

import android.content.Intent;
import android.net.Uri;

import java.util.Set;

public class PlaybackSchemeHandleData {
    //KEY 用于解析 scheme 的参数
    private static final String KEY_LOGUTILS = "logutils";
    private static final String KEY_FLOAT_VIEW = "floatView";
    private static final String KEY_NATIVE_PLAYBACK = "nativePlayback";
    private static final String KEY_AUTO_PLAYBACK = "autoPlayback";
    private static final String KEY_AUTOSTART = "autostart";
    private static final String KEY_NAVI_DEBUG = "naviDebug";
    private static final String KEY_CASE_ID = "caseId";


    /**
     * An empty default means no case lookup takes place.
     */
    public String caseId = "";
    /**
     * Boxed and null by default, so an absent key can be told apart from false and the activity
     * leaves logging untouched; naviDebug below works the same way.
     */
    public Boolean useLogutils = null;
    public boolean floatView = false;
    public boolean useNativePlayback = false;
    public boolean autoPlayback = false;
    public boolean autoStart = false;
    public Boolean naviDebug = null;

    public PlaybackSchemeHandleData(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        try {
            // Uri.getQueryParameterNames throws UnsupportedOperationException for an opaque URI;
            // the catch then keeps every field that is not yet set at its default.
            Set<String> queryParams = uri.getQueryParameterNames();
            if (queryParams.contains(KEY_LOGUTILS)) {
                // Example: "logutils=TRUE" gives true, "logutils=1" gives false, and a bare
                // "logutils" key gives a non-null false.
                useLogutils = Boolean.parseBoolean(uri.getQueryParameter(KEY_LOGUTILS));
            }
            if (queryParams.contains(KEY_FLOAT_VIEW)) {
                floatView = Boolean.parseBoolean(uri.getQueryParameter(KEY_FLOAT_VIEW));
            }
            if (queryParams.contains(KEY_CASE_ID)) {
                // The value is decoded, and a key with no value yields an empty string, which
                // skips the case lookup.
                caseId = uri.getQueryParameter(KEY_CASE_ID);
            }
            if (queryParams.contains(KEY_NATIVE_PLAYBACK)) {
                useNativePlayback = Boolean.parseBoolean(uri.getQueryParameter(KEY_NATIVE_PLAYBACK));
            }
            if (queryParams.contains(KEY_AUTO_PLAYBACK)) {
                autoPlayback = Boolean.parseBoolean(uri.getQueryParameter(KEY_AUTO_PLAYBACK));
            }
            if (queryParams.contains(KEY_AUTOSTART)) {
                autoStart = Boolean.parseBoolean(uri.getQueryParameter(KEY_AUTOSTART));
            }
            if (queryParams.contains(KEY_NAVI_DEBUG)) {
                naviDebug = Boolean.parseBoolean(uri.getQueryParameter(KEY_NAVI_DEBUG));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // The label differs from the class name, and naviDebug is not printed.
        return "PlaybackHandle{" +
                "caseId='" + caseId + '\'' +
                ", useLogutils=" + useLogutils +
                ", floatView=" + floatView +
                ", useNativePlayback=" + useNativePlayback +
                ", autoPlayback=" + autoPlayback +
                ", autoStart=" + autoStart +
                '}';
    }
}
