/*
 * Lazily created singleton that holds the host package name and version name, read from
 * PackageManager, plus values that callers set: app key, adcode, token, session id and channel id.
 * getInstance creates the instance and calls initialize again until a call passes a non-null
 * context, because the static initialized flag is set only then. Most of these fields are static,
 * so a setter changes what every reader sees. setAppKey also passes the key to UploadFileControl
 * as its UUID. A failed version lookup is logged and leaves versionName null.
 */
package com.meituan.android.common.pos;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meituan.uploadfile.UploadFileControl;

public class ApplicationInfo {

    private static final String TAG = "ApplicationInfo";

    private static ApplicationInfo instance;

    private static final String defaultText = "";

    private static final String emptyValue = defaultText;

    private static final int defaultCode = 0;

    private static int counter = defaultCode;

    private Context context;

    private String packageName;

    private String versionName;

    private String adcode = defaultText;

    private static String cityName;

    private static String appKey = defaultText;

    private static String channelId = defaultText;

    private static String token = defaultText;

    private static String sessionId = defaultText;

    private static boolean initialized;

    private ApplicationInfo(Context context){
        if(null == context)
            return;
        initialize(context);
    }



    public static synchronized ApplicationInfo getInstance(Context context) {

        if(instance == null)
            instance = new ApplicationInfo(context);

        if(!initialized)
            instance.initialize(context);

        return instance;
    }

    private void initialize(Context context) {
        if(null == context)
            return;

        // The flag is set before the version lookup, so if that lookup fails it is not retried on
        // later getInstance calls.
        initialized = true;
        this.context = context;
        packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();

        try{
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        }catch (Exception e){
            Log.e(TAG, "init: ", e);
        }
    }

    public void setAppKey(String appKey) {
        UploadFileControl.getInstance().setUUID(appKey);
        ApplicationInfo.appKey = appKey;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setToken(String token) {
        ApplicationInfo.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setSessionId(String sessionId) {
        ApplicationInfo.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        ApplicationInfo.channelId = channelId;
    }
}
