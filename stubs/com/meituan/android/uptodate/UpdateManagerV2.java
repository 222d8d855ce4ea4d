// Stand-in for the app-update service (its update server is not reachable here): every check answers "no newer version".
package com.meituan.android.uptodate;

import android.content.Context;

import com.meituan.android.uptodate.interfac.OnViewStateChangeListener;
import com.meituan.android.uptodate.model.VersionInfo;

import java.util.Map;

public final class UpdateManagerV2 {

    private static volatile UpdateManagerV2 sInstance;

    private static volatile boolean sDebug;

    private final Context context;
    private int checkType;
    private String reportType;
    private String uuid;
    private OnViewStateChangeListener listener;
    private VersionInfo versionInfo;

    private UpdateManagerV2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UpdateManagerV2 getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UpdateManagerV2.class) {
                if (sInstance == null) {
                    sInstance = new UpdateManagerV2(context);
                }
            }
        }
        return sInstance;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public UpdateManagerV2 setCheckType(int checkType) {
        this.checkType = checkType;
        return this;
    }

    public UpdateManagerV2 setReportType(String reportType) {
        this.reportType = reportType;
        return this;
    }

    public UpdateManagerV2 setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public interface CheckVersionCallback {

        void onVersionInfo(VersionInfo versionInfo);
    }

    /**
     * Asks for a newer build than versionCode; the answer has isUpdated false.
     */
    public void checkVersion(int versionCode, String buildType, String appKey, long userId, long cityId,
                             boolean useDiffUpgrade, Map<String, String> extra, CheckVersionCallback callback) {
        VersionInfo info = new VersionInfo();
        info.isUpdated = false;
        info.currentVersion = versionCode;
        versionInfo = info;
        if (callback != null) {
            callback.onVersionInfo(info);
        }
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void registerListener(OnViewStateChangeListener listener) {
        this.listener = listener;
    }

    public void unregisterListener() {
        this.listener = null;
    }

    /**
     * Starts the update flow for a newer build; the first state tells the listener there is one.
     */
    public void startUpdate(VersionInfo info, String signMd5) {
        versionInfo = info;
        if (listener != null) {
            listener.onViewStateChange(3, info, null);
        }
    }

    /**
     * There is no package to fetch, so the download fails at once (state 8).
     */
    public void startDownload(boolean showProgress, String uuid, boolean checkSign) {
        if (listener != null) {
            listener.onViewStateChange(8, versionInfo, new IllegalStateException("no update server"));
        }
    }

    public void cancelDownload() {
    }

    public void release() {
        listener = null;
    }

    public void deleteInstalledApk(int installedVersionCode) {
        java.io.File apk = com.meituan.android.uptodate.util.UpdateFileUtils.getApkFile(context);
        if (apk != null && apk.exists()) {
            apk.delete();
        }
    }
}
