/*
 * Downloads grouped resource bundles through DDManagerProxy, unpacks them into the cache from
 * DynamicUtil, and exposes their contents. Every entry point first checks the horn model set by
 * setHornModel; with none set, or with it disabled, nothing is requested or read. For the
 * "navidynamic" group, the top-level index.js is read, the bundle version is recorded per name in
 * SettingStorage, and a callback is fed. getDynamicModel later uses that recorded version to
 * locate the cached script. For the "navilocatemodels" group, the first extracted file is passed
 * to LocateController. A stored app version acts as a cache key: when it differs from the
 * installed one, requests wipe the cache and reads return null.
 */
package com.meituan.sankuai.navisdk.dynamic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.meituan.android.common.pos.LocateController;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.sankuai.navisdk.dynamic.model.DynamicHornModel;
import com.meituan.sankuai.navisdk.dynamic.model.DynamicJsModel;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.TypeTokenProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.dd.DDLoaderExceptionProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.dd.DDManagerProxy;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JsDynamicManager {
    private static final String TAG = "JsDynamicManager";
    public static final String NAVI_DYNAMIC_TYPE = "navidynamic";
    public static final String LOCATE_MODELS_TYPE = "navilocatemodels";


    private final CallManager callManager;


    @Nullable
    private DynamicHornModel hornModel;

    public JsDynamicManager(CallManager callManager) {
        this.callManager = callManager;
    }


    //请求网络资源 下载解压覆盖原文件
    private void requestResource(final Context c, final String resGroup, final Set<String> resourceNameSet, final JsDataCallBack callBack) {
        if (!isEnabled()) {
            return;
        }
        // A version mismatch wipes all cached resources once and records the current apk version,
        // so later requests do not wipe files extracted by other downloads.
        if (!isApkVersionSame()) {//使得之前本地缓存配置全部失效 根据新版本拉取
            File divaDir = DynamicUtil.getDivaDir(NaviInit.getContext());
            if (divaDir != null) {
                AppProxy.deleteDirectory(divaDir);
            }
            SettingStorage.setStringSetting("navi_apk_version", getApkVersion());
        }
        boolean isDebug = SettingStorage.getBooleanSetting("dynamic_res_debug", MtNaviConst.isNaviSDKDebugEnv());
        // The debug flag comes from settings, defaulting to the SDK's debug environment.
        DDManagerProxy.requestDynamicJsData(resGroup, resourceNameSet, isDebug, new DDManagerProxy.LoadProxyCallback() {

            //下载成功回调方法
            @Override
            public void onSuccess(@Nullable DDResource resource) {
                Map<String, String> tags = new HashMap<>();
                if (resource == null) {
                    // A null resource is reported with value 2, and the name is known only when
                    // exactly one was asked for; other failures use 1.
                    if (resourceNameSet != null && resourceNameSet.size() == 1) {
                        tags.put("bundleName", (String) resourceNameSet.toArray()[0]);
                    } else {
                        tags.put("bundleName", "ALL");
                    }
                    NaviRaptor.getInstance().reportFloat("mt_navi_d3_download_fail", 2.f, tags, "");
                    return;
                }
                tags.put("ddVersion", resource.getVersion());
                tags.put("bundleName", resource.getName());

                //获取相应资源存储路径
                String resourcePath = DynamicUtil.getResourcePath(c, resGroup, resource.getName(), resource.getVersion());
                try {
                    File resourcePathFile = new File(resourcePath);
                    File[] files = resourcePathFile.listFiles();
                    //如果文件存在，直接返回回调;否则进入if ,解压
                    if (!resourcePathFile.exists() || files == null || files.length <= 0) {
                        DDManagerProxy.extractAllFiles(resource.getLocalPath(), resourcePath);
                    }
                    if (NAVI_DYNAMIC_TYPE.equalsIgnoreCase(resGroup)) {
                        //下载并解压成功，读取index.js文件内容
                        String jsContents = readIndexJs(resourcePath);
                        if (!TextUtils.isEmpty(jsContents)) {
                            // The app version and the per-name version are recorded only after a
                            // non-empty index.js, so getDynamicModel finds only usable versions.
                            SettingStorage.setStringSetting("navi_apk_version", getApkVersion());
                            SettingStorage.setStringSetting(versionKey(resource.getName()), resource.getVersion());
                            if (callBack != null) {
                                DynamicJsModel dynamicJsModel = new DynamicJsModel();
                                dynamicJsModel.name = resource.getName();
                                dynamicJsModel.js = jsContents;
                                dynamicJsModel.path = resourcePath;
                                dynamicJsModel.version = resource.getVersion();
                                callBack.onDataReady(dynamicJsModel);
                            }
                        } else {
                            // Removing an unreadable extraction makes the next request extract it
                            // again instead of skipping it as already present.
                            if (resourcePathFile.exists()) {
                                AppProxy.deleteDirectory(resourcePathFile);
                            }
                            NaviRaptor.getInstance().reportWithParams("mt_navi_d3_unzip_fail", tags, "");
                        }
                    } else if (LOCATE_MODELS_TYPE.equalsIgnoreCase(resGroup)) {
                        File[] listFiles;
                        boolean download = false;
                        if (resourcePathFile.exists() && (listFiles = resourcePathFile.listFiles()) != null && listFiles.length > 0) {
                            download = true;
                            // Only the first listed file is used, and File.listFiles gives no
                            // order guarantee.
                            LocateController.getInstance().setModeConfig(resource.getName(), listFiles[0].getAbsolutePath());
                        }
                        if (!download) {
                            NaviRaptor.getInstance().reportWithParams("mt_navi_d3_unzip_fail", tags, "");
                        }
                    }
                } catch (Exception eee) {
                    NaviRaptor.getInstance().reportWithParams("mt_navi_d3_unzip_fail", tags, "");
                }
            }

            // 资源请求失败,也有可能解压失败
            @Override
            public void onFail(Exception e) {
                Map<String, String> tags = new HashMap<>();
                if (DDLoaderExceptionProxy.isDDLoaderException(e)) {
                    DDLoaderExceptionProxy ddLoaderExceptionProxy = new DDLoaderExceptionProxy(e);
                    int errCode = ddLoaderExceptionProxy.getErrCode();
                    String bundleList = ddLoaderExceptionProxy.getResourceName();
                    tags.put("bundleName", bundleList);
                    // Code 10 deletes that bundle's cached directories, or the whole diva tree
                    // when no name is given, and returns without a download-failure report.
                    if (errCode == 10) {//errCode 为 10 时删除本地目录
                        File divaDir = null;
                        if (!TextUtils.isEmpty(bundleList)) {
                            divaDir = DynamicUtil.getVersionDir(NaviInit.getContext(), resGroup, bundleList);
                        } else {
                            divaDir = DynamicUtil.getDivaDir(NaviInit.getContext());
                        }
                        if (divaDir != null) {
                            AppProxy.deleteDirectory(divaDir);
                        }
                        return;
                    } else {
                        tags.put("ddExCode", String.valueOf(errCode));
                    }
                } else {
                    if (resourceNameSet != null) {
                        // Non-loader failures tag all requested names as a JSON array, or
                        // "ALL-fail" when the set is null.
                        tags.put("bundleName", GsonUtil.toJson(resourceNameSet));
                    } else {
                        tags.put("bundleName", "ALL" + "-fail");
                    }
                }
                NaviRaptor.getInstance().reportFloat("mt_navi_d3_download_fail", 1.f, tags, "");
            }
        });
    }

    private String getApkVersion() {
        String apkVersion = "";
        try {
            Context context = NaviInit.getContext();
            PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns an empty string if lookup fails; a null versionName becomes the text "null"
            // through String.valueOf.
            apkVersion = String.valueOf(p.versionName);
        } catch (Throwable eee) {
            Log.e(TAG, "getApkVersion: ", eee);
        }
        return apkVersion;
    }

    //读取index.js
    private String readIndexJs(String rootPath) {
        try {
            File file = new File(rootPath);
            if (!file.exists()) {
                return null;
            }
            if (!file.isDirectory()) {
                return null;
            }
            // Only direct children are searched, so an index.js inside a subfolder is not found.
            File[] childFiles = file.listFiles();
            if (childFiles == null) {
                return null;
            }
            for (int i = 0; i < childFiles.length; ++i) {
                File childFile = childFiles[i];
                String name = childFile.getName();
                if (!TextUtils.isEmpty(name)) {
                    if (name.equals("index.js")) {
                        FileInputStream in = new FileInputStream(childFile);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                        // The buffer is sized from available() and filled with one read call; the
                        // decoded text is returned as UTF-8.
                        byte[] buffer = new byte[bufferedInputStream.available()];
                        bufferedInputStream.read(buffer);
                        in.close();
                        bufferedInputStream.close();
                        return new String(buffer, StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null for a missing path, a non-directory, no index.js or any read error.
        return null;
    }


    //获取已下载的目录结构 版本号指定路径下 动态配置的版本号作为key
    public DynamicJsModel getDynamicModel(String resGroup, String resName) {
        if (!isEnabled()) {
            return null;
        }
        // After an app update this returns null until a request has recorded the new version.
        if (!isApkVersionSame()) {
            return null;
        }
        DynamicJsModel dynamicJsModel;

        String version = SettingStorage.getStringSetting(versionKey(resName), "");
        //根据 resname 和 version 获取对应存储路径文件正常返回不会为空 但是js可能不会读取成功

        String resourcePath = DynamicUtil.getResourcePath(NaviInit.getContext(), resGroup, resName, version);
        String jsContents = readIndexJs(resourcePath);
        dynamicJsModel = new DynamicJsModel();
        dynamicJsModel.js = jsContents;
        dynamicJsModel.path = resourcePath;
        dynamicJsModel.version = version;
        return dynamicJsModel;
    }

    /**
     * js动态化时 apk版本更新更改 等同于配置更新
     * 当前Apk版本号和本地缓存Apk版本号是否相同
     *
     * @return true 相同 false 不相同
     */
    public boolean isApkVersionSame() {
        String apk_version = SettingStorage.getStringSetting("navi_apk_version", null);
        if (TextUtils.equals(apk_version, getApkVersion())) {
            return true;
        } else {
            NaviLog.debugWithTag("NAVI_JS", "apk version not same...");
            return false;
        }
    }

    public void preloadResources() {
        DynamicHornModel hornModel = this.hornModel;
        if (hornModel == null) {
            return;
        }
        if (!hornModel.enable) {
            return;
        }
        Map<String, String> preloadMap = hornModel.preloadMap;
        if (preloadMap == null) {
            preloadMap = new HashMap<>();
        }
        final Map<String, Set<String>> preloadResourceMap = new HashMap<>();
        // Each map value is a JSON string of a string set. A parse error stops the loop, keeps the
        // groups parsed so far, and is reported.
        try {//字符串化的hashmap 无功能时 触发解析异常
            for (String s : preloadMap.keySet()) {
                Set<String> strings = (Set<String>) AppProxy.fromJson(preloadMap.get(s), TypeTokenProxy.hashSetStringType());
                if (ListUtils.isSetNotEmpty(strings)) {
                    preloadResourceMap.put(s, strings);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> tags = new HashMap<>();
            tags.put("ddExCode", "json parse error");
            NaviRaptor.getInstance().reportFloat("mt_navi_d3_download_fail", 1.f, tags, GsonUtil.toJson(preloadMap));
        }
        // An empty result, from a null map, empty sets or an early parse error, is reported and
        // nothing is requested.
        if (preloadResourceMap.isEmpty()) {
            Map<String, String> tags = new HashMap<>();
            tags.put("ddExCode", "preloadResourceMap is empty");
            NaviRaptor.getInstance().reportFloat("mt_navi_d3_download_fail", 1.f, tags, GsonUtil.toJson(preloadMap));
            return;
        }
        for (String resGroup : preloadResourceMap.keySet()) {
            Set<String> resourceNameSet = preloadResourceMap.get(resGroup);
            if (!ListUtils.isSetNotEmpty(resourceNameSet)) {
                continue;
            }
            // A null callback means preloading only downloads, extracts and records versions;
            // nothing is delivered.
            requestResource(NaviInit.getContext(), resGroup, resourceNameSet, null);
        }
    }

    public void downloadResource(Context c, String resGroup, String resName, JsDataCallBack callBack) {
        // A single name is wrapped in a set so it goes through the same batch request path.
        Set<String> set = new HashSet<>();
        set.add(resName);
        requestResource(c, resGroup, set, callBack);
    }

    private String versionKey(String resName) {
        // Name is appended with no separator: "foo" gives "navi_js_versionfoo".
        return "navi_js_version" + resName;
    }


    public boolean isEnabled() {
        DynamicHornModel hornModel = this.hornModel;
        return hornModel != null && hornModel.enable;
    }

    public void setHornModel(DynamicHornModel hornModel) {
        this.hornModel = hornModel;
    }

    public interface JsDataCallBack {
        void onDataReady(DynamicJsModel dynamicJsModel);
    }


}
