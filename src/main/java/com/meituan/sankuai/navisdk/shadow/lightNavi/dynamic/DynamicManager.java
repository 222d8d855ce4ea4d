/*
 * A singleton that supplies the light-navigation JavaScript text, taken from the dynamic loader's
 * cache, a network download, or local debug sources, and reports metrics through RaptorProxy.
 * init, loadDynamicScript and prefetchNewestPlugin all queue their work on one single-thread
 * executor, so each one's check of mHasInit runs only after any init task queued before it has
 * finished. init records the app id and uuid, builds the reporter, adopts a usable cached resource
 * and may start a prefetch. Every resource accepted is checked against sMinDDJsVersion, and
 * getJSPath turns its local path into the path of an index.js file, unpacking a .dio archive when
 * needed.
 */
package com.meituan.sankuai.navisdk.shadow.lightNavi.dynamic;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.dio.DioReader;
import com.meituan.dio.easy.DioFile;
import com.meituan.dio.easy.DioUtil;
import com.meituan.met.mercury.load.bean.ExtraParamsBean;
import com.meituan.met.mercury.load.bean.ResourceNameVersion;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDLoader;
import com.meituan.met.mercury.load.core.DDLoaderContext;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.LoadCallback;
import com.meituan.metrics.util.DeviceUtil;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviDynDataHolder;
import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.RaptorProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.sankuai.navisdk.shadow.util.LogUtils;
import com.sankuai.android.jarvis.Jarvis;
import com.meituan.met.mercury.load.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 轻导航动态化管理工具
 */
@Keep
public class DynamicManager {

    /**
     * Created eagerly when the class loads, so the constructor's loader lookup happens before any
     * caller can use the instance.
     */
    private static final DynamicManager sInstance = new DynamicManager();

    /**
     * 业务 Key
     */
    private static final String DD_NAVI_BUSINESS_KEY = "navidynamic";
    /**
     * 动态化插件名称
     */
    private static final String DD_NAVI_JS_BUNDLE_NAME_KEY = "navidynamic_js_engine";
    /**
     * 最低 js 版本号
     */
    private static final String sMinDDJsVersion = "0.0.85";
    /**
     * Holds the runtime simple class name and is used as the suffix of every log prefix.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Stays null until init passes its switch check, and report does nothing while it is null.
     */
    private RaptorProxy raptorProxy;
    /**
     * The resource whose script is served. It is set from the cache in initDDLoader, from a
     * download in loadDynamicScript, or by a prefetch. While it is null, getJSResourceVersion
     * returns "-1" and isLightNaviResourceExist returns false.
     */
    private DDResource mJsResource = null;
    /**
     * Every asynchronous entry point runs here, one task at a time in the order submitted, so
     * init, loads and prefetches never overlap as tasks.
     */
    private final ExecutorService mSinglePool = Jarvis.newSingleThreadExecutor("navi-dyn",
            "mtnavi", 60L);
    /**
     * Set inside the init task and passed to downloads and cache lookups. It stays null if init
     * returns early.
     */
    private Context mContext;
    /**
     * 轻导航初始化是否完成
     */
    private boolean mHasInit = false;
    /**
     * 是否从远端加载（便于本地调试） true:加载线上版本 false:加载本地版本
     */
    private boolean mLoadFromRemote = true;
    /**
     * 是否已经完成预下载
     */
    private boolean mHasPrefetch = false;

    /**
     * The loader bound to the business key, used for cache reads, downloads and releasing
     * resources.
     */
    private final DDLoader mNaviDynamicLoader;

    /**
     * mAppId and mUuid keep these defaults unless init finds an info provider. They are given to
     * RaptorProxy and to every report call.
     */
    private int mAppId = 0;
    private String mUuid = "";

    /* 轻导航动态化管理单例 start */

    private DynamicManager() {
        mNaviDynamicLoader = DDLoaderManager.getLoader(DD_NAVI_BUSINESS_KEY);
        // The loader's test-environment flag follows the plugin debug environment and is set once,
        // at construction.
        mNaviDynamicLoader.setTestEnv(PluginManager.isDivaDebugEnv());
    }

    /**
     * Reads the flag from CIP storage. It returns true when the storage is unavailable or the key
     * was never written.
     */
    public static boolean getIsFirstTimeCreate() {
        CIPStorageCenter cips = FileUtil.getCIPS(AppProxy.getContext());
        if (cips != null) {
            return cips.getBoolean("is_first_time_create_light", true);
        }
        return true;
    }

    /**
     * When the storage is unavailable, the value is dropped and no error is raised.
     */
    public static void setISFirstTimeCreate(boolean val) {
        CIPStorageCenter cips = FileUtil.getCIPS(AppProxy.getContext());
        if (cips != null) {
            cips.setBoolean("is_first_time_create_light", val);
        }
    }

    public void report(String name, List<Float> values, Map<String, String> report2Crash,
                       HashMap<String, String> packageNameTagMap) {
        // Delegates with an empty package name.
        report(name, values, report2Crash, packageNameTagMap, "");
    }

    public void report(String name, List<Float> values, Map<String, String> report2Crash,
                       HashMap<String, String> packageNameTagMap, String packageName) {
        // Reports are dropped until init has created raptorProxy.
        if (raptorProxy != null) {
            InfoProvider infoProvider = MtNaviDynDataHolder.infoProviderForNaviInit;
            if (infoProvider != null) {
                // A null tag map is replaced, and the caller's own map is changed in place. The
                // four keys written below overwrite any values the caller put under the same
                // names. Without an info provider, the map is passed on unchanged, even if it is
                // null.
                if (report2Crash == null) {
                    report2Crash = new HashMap<>();
                }
                report2Crash.put("naviVersion", infoProvider.getNaviVersion());
                report2Crash.put("deviceLevel", String.valueOf(DeviceUtil.getDeviceLevel(AppProxy.getContext())));
                report2Crash.put("network", String.valueOf(AppProxy.getNetworkType()));
                report2Crash.put("operator", AppProxy.getNetworkOperatorName());
            }
            raptorProxy.report(mAppId, name, values, report2Crash, mUuid, packageNameTagMap, packageName);
            LogUtils.d("Light-MtNavi-" + TAG, " 上报数据: key=" + name + ", value=" + values + ", " +
                    "customTags=" + report2Crash + ", packageNameTagMap=");
        }
    }

    public static DynamicManager getInstance() {
        return sInstance;
    }

    /**
     * 【功能】获取轻导航 JS 的加载设置
     * <p>
     * true：线上加载 false：本地调试文件加载
     *
     * @return 是否从线上读取
     */
    public boolean debugGetLoadSource() {
        // true means the script comes from the loader, and false means the local debug sources are
        // used.
        return mLoadFromRemote;
    }

    /**
     * 【功能】设置轻导航 JS 加载源，方便本地/线上切换
     * <p>
     * true：线上加载 false：本地调试文件加载
     *
     * @param islocal 是否在线加载
     */
    public void debugSetLoadSource(boolean islocal) {
        // Passing true selects the remote source, whatever the parameter name suggests.
        mLoadFromRemote = islocal;
    }

    /**
     * 【功能】初始化轻导航动态化工具
     *
     * @param context
     */
    public void init(Context context) {
        mSinglePool.submit(() -> {
            // When the switch is off, mHasInit stays false, so later loads fail with "未初始化" and a
            // later init call checks the switch again.
            if (!PresetHornManager.isJSEnabled()) {
                LoganProxy.w("Light-MtNavi-" + TAG + " 非轻导航放量用户", 3);
                return;
            }
            // Makes repeated init calls no-ops once one has completed.
            if (mHasInit) {
                return;
            }
            mContext = context;
            if (MtNaviDynDataHolder.infoProviderForNaviInit != null) {
                mAppId = MtNaviDynDataHolder.infoProviderForNaviInit.getAppId();
                mUuid = MtNaviDynDataHolder.infoProviderForNaviInit.getUuid();
            }
            raptorProxy = new RaptorProxy(mAppId, mUuid);
            // The cache must be read before mHasInit becomes true, so that a load queued after
            // init already sees any usable cached resource.
            initDDLoader();
            mHasInit = true;
            if (PresetHornManager.isInitJSPrefetchEnable()) {
                // The prefetch is queued behind this task, so by the time it runs, mHasInit is
                // already true.
                prefetchNewestPlugin();
            }
        });
    }

    /**
     * 【功能】轻导航动态化模块是否初始化完成
     *
     * @return 初始化完成状态
     */
    public boolean isInit() {
        return mHasInit;
    }

    /**
     * 【功能】轻导航本地动态化资源是否存在
     *
     * @return 返回结果
     */
    public boolean isLightNaviResourceExist() {
        return mJsResource != null;
    }

    /* 轻导航动态化管理单例 end */

    /* 动态脚本加载 start */

    /**
     * 【功能】提供动态下载后的 JS
     */
    public interface DynamicScriptLoadListener {

        void onSuccess(String jsContent);

        void onFailure(String failReason);

    }

    /* 动态脚本加载 end */

    /**
     * 【功能】获取已下载的 JS 的动态化版本号
     *
     * @return 动态化版本号
     */
    public String getJSResourceVersion() {
        return mJsResource != null ? mJsResource.getVersion() : "-1";
    }

    /**
     * 【功能】加载动态文件，方便外部使用
     *
     * @param listener 文件加载的回调
     */
    public void loadDynamicScript(DynamicScriptLoadListener listener) {
        mSinglePool.submit(() -> {
            // The listener gets a failure if this task runs before a successful init, for example
            // when the switch was off.
            if (!mHasInit) {
                LoganProxy.w("Light-MtNavi-" + TAG + " 未初始化", 3);
                listener.onFailure("未初始化");
                return;
            }

            // 从本地读取 JS
            if (!mLoadFromRemote) {
                debugLoadFromLocal(listener);
                return;
            }

            // A cached resource is served only if its file yields non-empty text. An empty read
            // falls through to a fresh download.
            if (mJsResource != null && VersionUtils.compareVersion(mJsResource.getVersion(), sMinDDJsVersion) >= 0) {
                String jsContent = FileUtil.getFileContent(getJSPath(mJsResource.getLocalPath()));
                if (!TextUtils.isEmpty(jsContent)) {
                    LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS读取成功（本地缓存）", 3);
                    listener.onSuccess(jsContent);
                    // After serving the cache, a prefetch is started so that a newer version can
                    // replace mJsResource for later loads.
                    prefetchNewestPlugin();
                    return;
                } else {
                    LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS为空或读取失败（本地缓存）", 3);
                }
            }
            // No extra parameters are added. mJsResource is replaced only when the downloaded file
            // yields non-empty text, so an unreadable download leaves the old resource in place.
            downloadRemoteResource(mContext, null, new LoadCallback() {
                @Override
                public void onSuccess(@Nullable DDResource ddResource) {
                    String jsContent = FileUtil.getFileContent(getJSPath(ddResource.getLocalPath()));
                    if (!TextUtils.isEmpty(jsContent)) {
                        LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS读取成功（远端下载）", 3);
                        mJsResource = ddResource;
                        listener.onSuccess(jsContent);
                    } else {
                        LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS为空或读取失败（远端下载）", 3);
                        listener.onFailure("导航JS为空或读取失败");
                    }
                }

                @Override
                public void onFail(Exception e) {
                    listener.onFailure("导航JS下载失败:" + e.getMessage());
                }
            });
        });
    }

    /**
     * 预下载最新版的 JS 资源
     */
    public void prefetchNewestPlugin() {
        // mHasPrefetch is set only in the success callback, so a failed prefetch is tried again on
        // the next call.
        mSinglePool.execute(() -> {
            if (!mHasInit) {
                return;
            }
            if (mHasPrefetch) {
                return;
            }
            LoganProxy.w("Light-MtNavi-" + TAG + " 启动预下载最新JS " +
                    "DD AppVersion = [" + DDLoaderContext.getAppVersion() + "]", 3);
            downloadRemoteResource(mContext, null, new LoadCallback() {
                @Override
                public void onSuccess(@Nullable DDResource ddResource) {
                    mHasPrefetch = true;
                    // The prefetched resource becomes current, so the next loadDynamicScript
                    // serves it from the cache path.
                    mJsResource = ddResource;
                    LoganProxy.w("Light-MtNavi-" + TAG + " 预下载最新JS = [" + ddResource.getVersion() + "]", 3);
                }

                @Override
                public void onFail(Exception e) {
                    LoganProxy.w("Light-MtNavi-" + TAG + " 预下载最新JS 失败 = [" + e.getMessage() + "]", 3);
                }
            });
        });
    }

    /**
     * 【功能】从本地加载 JS 资源，一般本地调试用
     */
    private void debugLoadFromLocal(DynamicScriptLoadListener listener) {
        String jsContent = "";
        String ref = "";
        // The CIP debug file is tried first. If it is missing, unreadable or empty, the packaged
        // asset mtnav_script/index.js is used instead.
        try {
            LoganProxy.w("Light-MtNavi-" + TAG + " 从CIP中读取导航JS（本地Debug文件）", 3);
            jsContent = debugLoadFromCIPStorage();
            ref = "已加载动态生效的JS脚本!";
        } catch (IOException e) {
            LoganProxy.w("Light-MtNavi-" + TAG + " 从CIP中读取导航JS失败（本地Debug文件）", 3);
            ref = "本地加载失败!";
        }
        if (TextUtils.isEmpty(jsContent)) {
            LoganProxy.w("Light-MtNavi-" + TAG + " 从构建资源中读取导航JS（本地Debug文件）", 3);
            jsContent = FileUtil.readAssetFile("mtnav_script" + File.separator + "index.js");
            ref = "已加载构建资源中的JS脚本!";
        }
        if (!TextUtils.isEmpty(jsContent)) {
            LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS读取成功（本地Debug文件）", 3);
            listener.onSuccess(jsContent);
        } else {
            LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS为空或读取失败（本地Debug文件）", 3);
            listener.onFailure("导航JS为空或读取失败（本地Debug文件");
        }
        // ref records which source was last attempted. It is logged whether the load succeeded or
        // failed.
        LoganProxy.w("Light-MtNavi-" + TAG + " " + ref, 3);
    }

    /**
     * 下载远程文件
     */
    private void downloadRemoteResource(Context context, Map<String, Object> extraParams, LoadCallback callback) {
        // Caller extras override matching keys in the basic parameters. serverVersion is written
        // last, so it overrides both.
        Map<String, Object> params = PluginManager.getDDBasicExtraParams(context);
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        params.put("serverVersion", 42);
        final String downloadMessage = params.toString();
        LoganProxy.w("Light-MtNavi-" + TAG + " 开始导航JS下载， dyn isTestEnv:" + mNaviDynamicLoader.isTestEnv() +
                " DDAppVersion下载参数:" + DDLoaderContext.getAppVersion() + " 下载参数:" + downloadMessage, 3);

        // The map is converted into the loader's ExtraParamsBean list, one bean per entry.
        List<ExtraParamsBean> extraParamsBeans = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            extraParamsBeans.add(new ExtraParamsBean(entry.getKey(), entry.getValue()));
        }

        DDLoadParams loadParams = new DDLoadParams(1);
        loadParams.extraParams = extraParamsBeans;

        // Requested with the NET_ONLY strategy. Every outcome is turned into exactly one call on
        // the optional callback.
        mNaviDynamicLoader.load(DD_NAVI_JS_BUNDLE_NAME_KEY,
                DDLoadStrategy.NET_ONLY,
                loadParams,
                new com.meituan.met.mercury.load.core.LoadCallback() {
                    @Override
                    public void onFail(Exception exception) {
                        LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS下载失败，失败原因：" + exception.getMessage(), 3);
                        if (callback != null) {
                            callback.onFail(exception);
                        }
                    }

                    @Override
                    public void onSuccess(@Nullable DDResource ddResource) {
                        // A null resource is turned into a FileNotFoundException, so a callback's
                        // onSuccess always receives a non-null resource.
                        if (ddResource == null) {
                            LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS下载失败，资源为空", 3);
                            if (callback != null) {
                                callback.onFail(new FileNotFoundException("dd resource is null"));
                            }
                        } else {
                            // The check uses >= 0, so a resource whose version compares equal to
                            // sMinDDJsVersion is accepted. Anything compareVersion ranks lower is
                            // reported through onFail.
                            if (VersionUtils.compareVersion(ddResource.getVersion(), sMinDDJsVersion) >= 0) {
                                LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS下载成功，资源版本：" + ddResource.getVersion(), 3);
                                if (callback != null) {
                                    callback.onSuccess(ddResource);
                                }
                            } else {
                                LoganProxy.w("Light-MtNavi-" + TAG + " 导航JS下载失败，资源版本过低:" +
                                        ddResource.getVersion() + "-" + sMinDDJsVersion, 3);
                                if (callback != null) {
                                    callback.onFail(new FileNotFoundException("dd resource is too low:" +
                                            ddResource.getVersion()));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 从CIP存储中读取调试用的JS脚本
     *
     * @return js脚本
     * @throws IOException
     */
    private String debugLoadFromCIPStorage() throws IOException {
        StringBuilder stringBuffer = new StringBuilder();
        // The file is expected at index.js inside the mt_navi/navi_engine_script external CIP
        // directory. When it does not exist, FileReader throws FileNotFoundException, which the
        // caller treats as a failed debug read.
        File cipsJsFile = CIPStorageCenter.requestExternalFilePath(AppProxy.getContext()
                , "mt_navi",
                "navi_engine_script");
        File debugJsFile = new File(cipsJsFile.getAbsolutePath() + "/index.js");
        BufferedReader br = new BufferedReader(new FileReader(debugJsFile.getAbsolutePath()));
        String line;
        // Each line is followed by the platform separator, so non-empty output ends with one.
        String ls = System.getProperty("line.separator");
        try {
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line);
                stringBuffer.append(ls);
            }
        } finally {
            // Closed in finally, so the reader is released even if a read fails.
            br.close();
        }
        return stringBuffer.toString();
    }

    /**
     * Returns "" for any path it cannot resolve. Callers then read empty content and treat it as
     * failure.
     */
    private String getJSPath(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            AppProxy.codeLogE(this.getClass(), "loadJS", "resource path is empty");
            return "";
        }
        // A plain .js path needs no unpacking and is returned as it is.
        if (localPath.endsWith(".js")) {
            return localPath;
        }
        if (localPath.endsWith(".dio")) {
            if (DioFile.isDioFile(localPath)) {
                DioFile dioFile = new DioFile(localPath);
                try {
                    // The archive's parent directory is both where an extracted index.js is looked
                    // for and where extraction writes. For example, for /a/b/res.dio,
                    // /a/b/index.js is returned if it is already there.
                    String unzipPath = dioFile.getFile().getParent();
                    File unzipFile = new File(unzipPath);
                    File[] listFiles = unzipFile.listFiles();
                    for (File subFile : listFiles) {
                        if (TextUtils.equals(subFile.getName(), "index.js")) {
                            return subFile.getPath();
                        }
                    }
                    // 未找到已解压的 index.js 时解压 dio 文件
                    String javascriptPath = DioUtil.extractAll(new DioReader(dioFile.getFile()), unzipFile).getPath() + "/index.js";
                    File javascriptFile = new File(javascriptPath);
                    if (javascriptFile.exists()) {
                        return javascriptPath;
                    }
                } catch (Exception e) {
                    AppProxy.codeLogE(this.getClass(), "loadJS", "unzip dio failed: " + e.getMessage());
                    LoganProxy.w("Light-MtNavi-" + TAG + " 解压Dio文件失败: " + e.getMessage(),
                            3);
                }
            }
        } else {
            AppProxy.codeLogE(this.getClass(), "loadJS", "not a dio file");
        }
        return "";
    }

    private void initDDLoader() {
        // Only the first cached entry is considered. It is adopted only if it meets the minimum
        // version, and otherwise mJsResource stays null.
        List<DDResource> list = mNaviDynamicLoader.getCachedResources(mContext, DD_NAVI_JS_BUNDLE_NAME_KEY);
        if (list != null && !list.isEmpty()) {
            DDResource ddResource = list.get(0);
            if (VersionUtils.compareVersion(ddResource.getVersion(), sMinDDJsVersion) >= 0) {
                mJsResource = ddResource;
                LoganProxy.w("Light-MtNavi-" + TAG + " JS的本地缓存版本(可用) = [" + ddResource.getVersion() + "] sMinDDJSVersion：" + sMinDDJsVersion, 3);
            } else {
                LoganProxy.w("Light-MtNavi-" + TAG + " JS的本地缓存版本(不可用) = [" + ddResource.getVersion() + "] sMinDDJSVersion：" + sMinDDJsVersion, 3);
            }
        }
        // Registered during each successful init, which happens at most once per instance.
        mNaviDynamicLoader.setOfflineListener(new DDLoader.OfflineListener() {
            @Override
            public void onOffline(String businessName, String resName, String version) {
                // Pushes for other businesses or bundles are ignored. A matching push passes its
                // name and version on to the loader to release.
                if (businessName.equals(DD_NAVI_BUSINESS_KEY) && resName.equals(DD_NAVI_JS_BUNDLE_NAME_KEY)) {
                    List<ResourceNameVersion> nameVersionList = new ArrayList<>();
                    nameVersionList.add(new ResourceNameVersion(resName, version));
                    mNaviDynamicLoader.releaseResources(nameVersionList);
                }
            }
        });
    }

}
