/*
 * Manages a navigation plugin that is delivered as a dynamic package. It gets the package from the
 * DDLoader cache or the network, unzips it into an app-internal "plugin" directory, copies native
 * libraries out of the plugin APK when needed, and loads implementation classes from that APK
 * through a DexClassLoader subclass. The single-thread executor singlePool runs unzip, download,
 * load, prefetch and cleanup work one task at a time, in the order submitted. init must run first:
 * it sets the plugin file fields, the RaptorProxy and naviResource. downloadPluginAsync then
 * unzips or replaces that package, and loadPlugin builds the class loader and calls setupProxy to
 * register implementations with MtNaviManager and ProxyManager. MtNaviManager publishes status
 * codes 3, 4, 7 and 8 as these stages start and finish.
 */
package com.meituan.sankuai.navisdk.shadow.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.loader.SoPathUtils;
import com.meituan.android.soloader.utils.DynUtils;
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
import com.meituan.passport.UserCenter;
import com.meituan.sankuai.navisdk.api.BuildConfig;
import com.meituan.sankuai.navisdk.place.IProxyCallback;
import com.meituan.sankuai.navisdk.place.ProxyManager;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.api.ICustomNaviCallback;
import com.meituan.sankuai.navisdk.shadow.api.IDebugProvider;
import com.meituan.sankuai.navisdk.shadow.api.INaviCallback;
import com.meituan.sankuai.navisdk.shadow.api.INaviUIProxyProvider;
import com.meituan.sankuai.navisdk.shadow.api.NaviExtraInfo;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviDynDataHolder;
import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.RaptorProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.IOUtils;
import com.meituan.met.mercury.load.utils.VersionUtils;
import com.sankuai.meituan.city.CityController;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 插件资源管理类
 * 负责下载、解压、加载、更新插件的资源文件
 */
@Keep
public class PluginManager {
    private static final String TAG = "PluginManager";
    /**
     * Eagerly created singleton; the constructor runs during class initialization and already asks
     * DDLoaderManager for the loader.
     */
    private static final PluginManager sInstance = new PluginManager();
    /**
     * Middle part of the fallback version {"0", "42", "0"}, used by getVersionParts and
     * refreshNaviServerVersion when no usable version string exists.
     */
    private static final String DEFAULT_SERVER_VERSION = "42";

    /**
     * Runs one task at a time in submission order, so an unzip queued by downloadPluginAsync
     * finishes before a later loadPlugin task opens the APK.
     */
    public ExecutorService singlePool = Jarvis.newSingleThreadExecutor("navi-plugin");
    /**
     * Built once by loadPlugin and reused while isLoaderInited stays true; a failed load clears
     * the flag so the next load builds a fresh loader.
     */
    private PluginClassLoader classLoader = null;
    /**
     * Fully qualified names that setupProxy looks up in the plugin class loader; the constructor
     * of each class is called with no arguments.
     */
    static final String NAVI_APP_CLASS_NAME = "com.meituan.sankuai.mtnavisdk.dyimpl.NaviDynImpl";
    static final String CUSTOM_NAVI_CLASS_NAME = "com.meituan.sankuai.mtnavisdk.dyimpl.CustomNaviDynImpl";
    static final String NAVI_DEBUG_CLASS_NAME = "com.meituan.sankuai.mtnavisdk.dyimpl.NaviDynDebugImpl";
    static final String NAVI_UI_CLASS_NAME = "com.meituan.sankuai.mtnavisdk.dyimpl.NaviDynImplUI";
    static final String NAVI_LOGIC_CLASS_NAME = "com.meituan.sankuai.mtnavisdk.dyimpl.NaviDynImplLogic";
    private int appId;
    /**
     * Stays -1 until init calls refreshNaviServerVersion, which takes the middle version part,
     * e.g. "0.43.2" gives 43.
     */
    private int naviServerVersion = -1;
    private Context mContext;
    private String uuid;
    private RaptorProxy raptorProxy;
    /**
     * Static, and shared by the preset path and the plugin-APK path of loadPlugin; set true only
     * after setupProxy returns without throwing.
     */
    private static boolean isLoaderInited = false;
    /**
     * The package currently in use: the cached one accepted by initDDLoader, or one just
     * downloaded. cleanCurNaviResource sets it back to null.
     */
    private DDResource naviResource;
    public static final String DD_NAVI_BUNDLE_NAME_KEY = "navidynamic_dex_android";
    public static final String DD_NAVI_BUSINESS_KEY = "navidynamic";
    /**
     * True only after downloadPluginAsync has unzipped a package fetched from the network; each
     * call to downloadPluginAsync first resets it to false.
     */
    private boolean isDownloadFromRemote;
    /**
     * Volatile because setNeedUnzip may run on any thread while singlePool reads the flag. Even
     * when it is false, unzipping still happens unless PresetHornManager forbids low-frequency
     * unzip.
     */
    private volatile boolean needUnzip = true;
    /**
     * Cached or downloaded packages whose version compares lower than this, e.g. "0.35.10", are
     * rejected.
     */
    private static final String sMinDDResVersion = "0.35.58";
    private final DDLoader naviDynamicLoader;

    /**
     * Asset name and the directory names unzipped under pluginFile; checkCopyResult needs the APK
     * and all five directories to exist.
     */
    public static final String sAssetPluginZipFileName = "plugin.zip";
    public static final String sAssetPluginApkFileName = "plugin.apk";
    public static final String sImageResourceDirName = "mtnav_img";
    public static final String sFontResourceDirName = "mtnav_font";
    public static final String sRawResourceDirName = "mtnav_raw";
    public static final String sChsResourceDirName = "mtnav_chs";
    public static final String sLibResourceDirName = "mtnav_lib";

    /**
     * Null until init resolves them under the inner "plugin" directory, so methods that touch them
     * need init first.
     */
    public File pluginFile;
    public File pluginApkFile;
    public File pluginPicDir;
    public File pluginFontDir;
    public File pluginLibDir;
    public File pluginChsDir;
    public File pluginRawDir;

    private PluginManager() {
        // The loader is keyed by the business key; every load, cache lookup and release in this
        // class goes through it.
        naviDynamicLoader = DDLoaderManager.getLoader(DD_NAVI_BUSINESS_KEY);
        // init sets this flag again, so the value read at construction can be replaced once a
        // context is available.
        naviDynamicLoader.setTestEnv(PluginManager.isDivaDebugEnv());
    }

    /**
     * 从 apk 中复制指定前缀下的文件到目标路径
     */
    private void copyDirFromApk(File apkFile, String sourcePrefix, String targetPath) {
        // Best effort: any IOException is logged and swallowed, so a copy may stop partway and
        // leave only some files in the target.
        try {
            File targetDir = new File(targetPath);
            // The target is emptied first so files from an earlier copy cannot remain next to the
            // new ones.
            if (targetDir.exists()) {
                FileUtils.deleteFile(targetPath);
            }
            targetDir.mkdirs();
            // The trailing separator stops a sibling such as ".../mtnav_lib2/x" from passing the
            // prefix test below.
            String targetDirCanonicalPath = targetDir.getCanonicalPath() + File.separator;

            try (ZipFile zipFile = new ZipFile(apkFile)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                // Directory entries are skipped; the directories a file needs are created from its
                // parent path below.
                if (!entryName.startsWith(sourcePrefix) || entry.isDirectory()) {
                    continue;
                }

                // Example: prefix "lib/arm64-v8a" and entry "lib/arm64-v8a/libx.so" give
                // "/libx.so", and File collapses the doubled separator into
                // ".../mtnav_lib/libx.so".
                String relativePath = entryName.substring(sourcePrefix.length());
                String targetFilePath = targetPath + File.separator + relativePath;

                File targetFile = new File(targetFilePath);
                // Entries whose canonical path resolves outside the target directory, for instance
                // through "..", are logged and not written.
                if (!targetFile.getCanonicalPath().startsWith(targetDirCanonicalPath)) {
                    LoganProxy.w("Shadow-MtNavi-PluginManager so 拷贝跳过无效路径: " + entryName, 3);
                    continue;
                }
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }

                try (InputStream inputStream = zipFile.getInputStream(entry);
                     OutputStream outputStream = new FileOutputStream(targetFile)) {
                    // The loop ends when read returns -1 at end of stream; a 1 KB buffer is copied
                    // each time.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, len);
                    }
                }
            }

            }
        } catch (IOException e) {
            LoganProxy.w("Shadow-MtNavi-PluginManager so 拷贝失败: " + e.getMessage(), 3);
        }
    }

    /**
     * 从APK中复制so库文件到指定目录
     */
    private void copyLibraryFromApk() {
        long startTime = System.currentTimeMillis();

        // pluginApkFile must already be set by init; without an unzipped APK there is nothing to
        // copy from.
        if (!pluginApkFile.exists()) {
            LoganProxy.w("Shadow-MtNavi-PluginManager so 拷贝失败，apk 不存在", 3);
            return;
        }

        // 构建源路径：lib/{apkAbi}
        String sourcePath = "lib" + File.separator + DynUtils.getApkAbi();

        // 执行复制操作
        copyDirFromApk(pluginApkFile, sourcePath, pluginLibDir.getAbsolutePath());

        // 上报此步时长
        long endTime = System.currentTimeMillis();
        // The time taken is reported as a one-element list in milliseconds, e.g. 35 ms becomes
        // [35.0]; adding .0f turns the long into a float.
        List<Float> strings = new ArrayList<>();
        strings.add(endTime - startTime + .0f);
        report("mt_navi_dyn_copy_time_cost", strings, null, null);
    }

    /**
     * 下载插件远程资源
     *
     * @param params 下载参数
     */
    private void downloadRemoteResource(Context context, Map<String, Object> params, LoadCallback cb) {
        // A fresh base map is built on every call, so the caller's entries replace matching keys.
        // For example, downloadPluginAsync's serverVersion replaces the base -1.
        Map<String, Object> ddBaseParams = getDDBasicExtraParams(context);
        if (params != null) {
            // 传入的参数覆盖基础参数
            ddBaseParams.putAll(params);
        }
        String desc = ddBaseParams.toString();
        LoganProxy.w("Shadow-MtNavi-PluginManager 开始导航动态包下载，" +
                " dyn isTestEnv:" + naviDynamicLoader.isTestEnv() +
                " DDAppVersion下载参数:" + DDLoaderContext.getAppVersion() +
                " 下载参数:" + desc, 3);
        // Every map entry, including null values such as a missing user id, becomes one
        // ExtraParamsBean sent with the request.
        List<ExtraParamsBean> extraParamsBeanList = new ArrayList<>();
        for (Map.Entry<String, Object> entry : ddBaseParams.entrySet()) {
            extraParamsBeanList.add(new ExtraParamsBean(entry.getKey(), entry.getValue()));
        }
        DDLoadParams ddLoadParams = new DDLoadParams(1);
        ddLoadParams.extraParams = extraParamsBeanList;
        // Loads with the NET_ONLY strategy. The callback below either reports failure or forwards
        // a non-null resource that passed the minimum-version check, so cb.onSuccess never
        // receives null.
        naviDynamicLoader.load(DD_NAVI_BUNDLE_NAME_KEY, DDLoadStrategy.NET_ONLY,
                ddLoadParams, new LoadCallback() {
                    @Override
                    public void onFail(Exception e) {
                        LoganProxy.w("Shadow-MtNavi-PluginManager 导航动态包下载失败，失败原因：" + e.getMessage(), 3);
                        if (cb != null) {
                            cb.onFail(e);
                        }
                    }

                    @Override
                    public void onSuccess(@Nullable DDResource ddResource) {
                        // A null result is turned into a FileNotFoundException, so callers handle
                        // just two outcomes.
                        if (ddResource == null) {
                            LoganProxy.w("Shadow-MtNavi-PluginManager 导航动态包下载失败，资源为空", 3);
                            if (cb != null) {
                                cb.onFail(new FileNotFoundException("dd resource is null"));
                            }
                        } else {
                            // For example, a downloaded "0.35.10" compares lower than "0.35.58"
                            // and is reported as a failure even though the download finished.
                            if (VersionUtils.compareVersion(ddResource.getVersion(), sMinDDResVersion) < 0) {
                                LoganProxy.w("Shadow-MtNavi-PluginManager 导航动态包下载失败，资源版本过低:" + ddResource.getVersion() + "-" + sMinDDResVersion, 3);
                                if (cb != null) {
                                    cb.onFail(new FileNotFoundException("dd resource is too low:" + ddResource.getVersion()));
                                }
                            } else {
                                LoganProxy.w("Shadow-MtNavi-PluginManager 导航动态包下载成功，资源版本：" + ddResource.getVersion(), 3);
                                if (cb != null) {
                                    cb.onSuccess(ddResource);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns a new mutable HashMap of device, ABI, city and user values. serverVersion defaults
     * to -1 so that callers can overwrite it.
     */
    public static Map<String, Object> getDDBasicExtraParams(Context context) {
        Map<String, Object> extraParames = new HashMap<>();
        extraParames.put("deviceName", Build.MODEL);
        extraParames.put("systemVersion", Build.VERSION.RELEASE);
        extraParames.put("cpuAbi", DynUtils.getCpuAbi());
        extraParames.put("apkAbi", DynUtils.getApkAbi());
        // A new CityController is created on every call; both city ids come from it.
        CityController cityController = new CityController(context);
        extraParames.put("cityId", cityController.getCityId());
        extraParames.put("locCityId", cityController.getLocateCityId());
        extraParames.put("userId",UserCenter.getInstance(context).getUserId());
        extraParames.put("serverVersion", -1);
        return extraParames;
    }


    /**
     * Keeps any version with at least two dot-separated parts, e.g. "1.2" gives {"1","2"}. Null,
     * empty or single-part input such as "5" falls back to {"0","42","0"}.
     */
    private String[] getVersionParts(String version) {
        String[] parts = null;
        if (!TextUtils.isEmpty(version) && version.split("\\.").length >= 2) {
            parts = version.split("\\.");
        } else {
            parts = new String[]{"0", DEFAULT_SERVER_VERSION, "0"};
        }
        return parts;
    }

    private void initDDLoader(Context context) {
        //第一次初始化读取本地动态包版本
        List<DDResource> response = naviDynamicLoader.getCachedResources(context, DD_NAVI_BUNDLE_NAME_KEY);
        if (response != null && !response.isEmpty()) {
            DDResource ddResponse = response.get(0);
            // A cached copy older than the minimum is logged and ignored, so naviResource keeps
            // its earlier value (null on first init).
            if (VersionUtils.compareVersion(ddResponse.getVersion(), sMinDDResVersion) >= 0) {
                naviResource = ddResponse;
                LoganProxy.w("Shadow-MtNavi-PluginManager " +
                        "动态包的本地缓存版本(可用) = [" + ddResponse.getVersion() + "] sMinDDResVersion：" + sMinDDResVersion, 3);
            } else {
                LoganProxy.w("Shadow-MtNavi-PluginManager " +
                        "动态包的本地缓存版本(不可用) = [" + ddResponse.getVersion() + "] sMinDDResVersion：" + sMinDDResVersion, 3);
            }
        }
        // When the loader reports that this business's bundle went offline, that version is
        // released from the loader's cache. naviResource is not cleared here.
        naviDynamicLoader.setOfflineListener((business, ddResourceName, version) -> {
            //下线动作
            if (business.equals(DD_NAVI_BUSINESS_KEY) && ddResourceName.equals(DD_NAVI_BUNDLE_NAME_KEY)) {
                LoganProxy.w("Shadow-MtNavi-PluginManager 监听到动态包下线:" + version, 3);
                List<ResourceNameVersion> resource = new ArrayList<>();
                resource.add(new ResourceNameVersion(ddResourceName, version));
                naviDynamicLoader.releaseResources(resource);
            }
        });
    }

    /**
     * 是否使用 Diva 调试环境
     */
    public static boolean isDivaDebugEnv() {
        //从业务方设置
        boolean isDivaDebug = MtNaviConst.isNaviSDKDebugEnv();
        //从本地存储读取
        CIPStorageCenter center = FileUtil.getCIPS(AppProxy.getContext());
        // A stored "dynamic_res_debug" value overrides the flag set by the integrating app; when
        // the key is absent, the app's value is kept.
        if (center != null) {
            isDivaDebug = center.getBoolean("dynamic_res_debug", MtNaviConst.isNaviSDKDebugEnv());
        }
        return isDivaDebug;
    }

    /**
     * Returns the version last written by setLocalResVersion, or "0.0.0" when storage is
     * unavailable or nothing was stored. simDownloadPluginAsync also writes "0.0.0", so that value
     * alone does not show which case applies.
     */
    private String localResVersion() {
        CIPStorageCenter cips = FileUtil.getCIPS(AppProxy.getContext());
        if (cips != null) {
            String version = cips.getString("local_res_version_key", "0.0.0");
            return version;
        }
        return "0.0.0";
    }

    /**
     * Parses the middle part of naviResource's version into naviServerVersion, e.g. "0.43.2" gives
     * 43.
     */
    private void refreshNaviServerVersion() {
        String[] version = new String[]{};
        if (naviResource != null && !naviResource.getVersion().isEmpty()) {
            version = naviResource.getVersion().split("\\.");
        }
        // With no resource, or a version like "7" with fewer than two parts, the fallback gives
        // 42. A non-numeric middle part makes parseInt throw out of init.
        if (version.length < 2) {
            version = new String[]{"0", DEFAULT_SERVER_VERSION, "0"};
        }
        if (version.length < 2) {
            reportError("mtnv_navi_server_version_error", "navi server version not valid:" + DEFAULT_SERVER_VERSION, null, null);
            naviServerVersion = -1;
        }
        naviServerVersion = Integer.parseInt(version[1]);
        LoganProxy.w("Shadow-MtNavi-PluginManager " +
                "本次 动态包 导航服务版本:" + naviServerVersion, 3);
    }

    /**
     * Called only after a successful unzip, so the stored version matches the files on disk. When
     * storage is unavailable, nothing is written.
     */
    private void setLocalResVersion(String version) {
        CIPStorageCenter cips = FileUtil.getCIPS(AppProxy.getContext());
        if (cips != null) {
            LoganProxy.w("Shadow-MtNavi-PluginManager " +
                    "setLocalResVersion 动态包 " + version, 3);
            cips.setString("local_res_version_key", version);
        }
    }

    private void unzipPlugin(File sourceFile) throws IOException {
        long startTime = System.currentTimeMillis();
        LoganProxy.w("Shadow-MtNavi-PluginManager " +
                "unzipPlugin 动态包 开始:" + sourceFile.getAbsolutePath(), 3);
        //1.清空目录
        if (pluginFile.exists()) {
            // The whole plugin directory is deleted so that files from an older package cannot mix
            // with the new one.
            FileUtils.deleteFile(pluginFile.getAbsolutePath());
        }
        //2.解压文件
        boolean result = FileUtils.unzip(sourceFile, pluginFile);
        if (!result) {
            throw new IOException("解压失败:" + sourceFile.getAbsolutePath());
        }
        long endTime = System.currentTimeMillis();
        List<Float> strings = new ArrayList<>();
        strings.add(endTime - startTime + .0f);
        report("mt_navi_dyn_unzip_time_cost", strings, null, null);

        // If the package already contains the engine library, the copy out of the APK is skipped;
        // otherwise the APK's lib folder for the current ABI is copied into pluginLibDir.
        File libFile = new File(pluginLibDir, "libnaviengine2" + ".so");
        boolean isSoExist = libFile.exists();
        //3.so 缺失时从 apk 中拷贝底层库到指定目录
        if (!isSoExist) {
            copyLibraryFromApk();
        }
        // 校验文件是否完整
        if (!checkCopyResult()) {
            LoganProxy.w("Shadow-MtNavi-PluginManager " +
                    "unzipPlugin 动态包 文件: pluginApkFile:" + pluginApkFile.getAbsolutePath()
                    + " exists:" + pluginApkFile.exists()
                    + "pluginPicDir:" + pluginPicDir.getAbsolutePath()
                    + " exists:" + pluginPicDir.exists()
                    + "pluginFontDir:" + pluginFontDir.getAbsolutePath()
                    + " exists:" + pluginFontDir.exists()
                    + "pluginLibDir:" + pluginLibDir.getAbsolutePath()
                    + " exists:" + pluginLibDir.exists()
                    , 3);
            // Throwing here also keeps the stored version unchanged, so an incomplete unzip is
            // retried on the next download.
            throw new FileNotFoundException("unzip plugin 文件不完整");
        }
        LoganProxy.w("Shadow-MtNavi-PluginManager " +
                "unzipPlugin 动态包 结束:" + sourceFile.getAbsolutePath(), 3);
    }

    /**
     * True only when the APK, all five resource directories and the naviengine2 library exist.
     * Only existence is checked, not content or size.
     */
    public boolean checkCopyResult() {
        if (!pluginApkFile.exists() || !pluginPicDir.exists()
                || !pluginFontDir.exists() || !pluginLibDir.exists()
                || !pluginChsDir.exists() || !pluginRawDir.exists()) {
            String result = "apk:" + pluginApkFile.exists()
                    + " pic:" + pluginPicDir.exists()
                    + " font:" + pluginFontDir.exists()
                    + " lib:" + pluginLibDir.exists()
                    + " chs:" + pluginChsDir.exists()
                    + " raw:" + pluginRawDir.exists();
            AppProxy.codeLogE(getClass(), "copy result error", result);
            return false;
        }

        // System.mapLibraryName turns "naviengine2" into "libnaviengine2.so" on Android, the same
        // file unzipPlugin looks for.
        File naviengineFile = new File(pluginLibDir, System.mapLibraryName("naviengine2"));
        boolean isNaviEngineExist = naviengineFile.exists();
        if (!isNaviEngineExist) {
            AppProxy.codeLogE(getClass(), "copy result error", "naviengine2 lost");
        }
        return isNaviEngineExist;
    }

    /**
     * A null or empty list skips the release but is still logged; any exception from the loader is
     * logged and swallowed.
     */
    public void clearNaviDivaResource(List<ResourceNameVersion> releases) {
        try {
            if (releases != null && releases.size() > 0) {
                naviDynamicLoader.releaseResources(releases);
            }
            LoganProxy.w("Shadow-MtNavi-PluginManager " +
                    "clearNaviDivaResource：" + releases, 3);
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-PluginManager " +
                    "clearNaviDivaResource fail", 3);

        }
    }

    /**
     * Releases the first cached package and returns its file size in bytes. It returns 0 when
     * nothing is cached or an exception occurs. naviResource is left untouched.
     */
    public long clearNewestNaviDivaResource() {
        long bytes = 0;
        try {
            List<DDResource> nativeResource = naviDynamicLoader.getCachedResources(AppProxy.getContext(), DD_NAVI_BUNDLE_NAME_KEY);
            if (nativeResource != null && !nativeResource.isEmpty()) {
                DDResource ddResourcee = nativeResource.get(0);
                bytes = ddResourcee.getFileSize();
                List<ResourceNameVersion> releases = new ArrayList<>();
                releases.add(new ResourceNameVersion(ddResourcee.getName(), ddResourcee.getVersion()));
                clearNaviDivaResource(releases);
            }
            LoganProxy.w("Shadow-MtNavi-PluginManager " +
                    "clearNewestNaviDivaResource " + bytes, 3);
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-PluginManager " +
                    "clearNewestNaviDivaResource fail", 3);
            // Any failure reports 0 bytes, whatever size was read before the exception.
            bytes = 0;
        }
        return bytes;
    }

    public void downloadPluginAsync(final Context context, @NonNull final IActionResultListener listener) {
        // Reset before the task is queued; only the remote-success path below sets it true again.
        isDownloadFromRemote = false;
        MtNaviManager.getInstance().updateAndNotifyPluginStatus(3,
                "downloadPluginAsync() 导航动态包下载开始");
        singlePool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With a usable resource, the cached copy is unzipped if needed; otherwise a
                    // fresh package is downloaded first.
                    if (naviResource != null) {
                        // 校验：如果文件不完整或者版本号不相同，需要重新解压。如果版本号相同则跳过。
                        if (!checkCopyResult() || VersionUtils.compareVersion(naviResource.getVersion(), localResVersion()) != 0) {
                            // Unzip proceeds when needUnzip is true or low-frequency unzip is not
                            // forbidden; only needUnzip false together with the forbid switch
                            // blocks it.
                            if (needUnzip || !PresetHornManager.isLowFrequencyUnzipForbidden()) {
                                unzipPlugin(new File(naviResource.getLocalPath()));
                                setLocalResVersion(naviResource.getVersion());
                            } else {
                                MtNaviDynDataHolder.handleFail(TAG, -3, "downloadPluginAsync() 解压被禁用");
                                if (listener != null) {
                                    listener.onFailure("unzip forbid");
                                }
                                // Returning here skips status 4 and leaves the stored version
                                // unchanged.
                                return;
                            }
                        }
                        MtNaviManager.getInstance().updateAndNotifyPluginStatus(4,
                                "downloadPluginAsync() 导航动态包下载成功(Local):" + naviResource.getVersion());
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        // The loaded version is recorded only after the listener has been told of
                        // success.
                        FileUtil.setLoadedDivaResVersion(naviResource.getVersion());
                    } else {
                        Map<String, Object> extras = new HashMap<>();
                        // Overrides the base serverVersion of -1 with the value from init, e.g. 42
                        // when no resource was cached.
                        extras.put("serverVersion", getNaviServerVersion());
                        downloadRemoteResource(context, extras, new LoadCallback() {
                            @Override
                            public void onFail(Exception e) {
                                MtNaviDynDataHolder.handleFail(TAG, -4, "downloadPluginAsync() 导航动态包下载失败(Remote):" + e.getMessage());
                                if (listener != null) {
                                    listener.onFailure(e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(DDResource ddResource) {
                                try {
                                    NaviExtraInfo.sDivaVersion = ddResource.getVersion();
                                    // naviResource is replaced before unzipping. If the unzip then
                                    // throws, the next call takes the local branch and retries,
                                    // because the stored version still differs.
                                    naviResource = ddResource;
                                    if (needUnzip || !PresetHornManager.isLowFrequencyUnzipForbidden()) {
                                        isDownloadFromRemote = true;
                                        unzipPlugin(new File(ddResource.getLocalPath()));
                                        setLocalResVersion(ddResource.getVersion());
                                        MtNaviManager.getInstance().updateAndNotifyPluginStatus(4,
                                                "downloadPluginAsync() 导航动态包下载成功(Remote)");
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                        FileUtil.setLoadedDivaResVersion(naviResource.getVersion());
                                    } else {
                                        MtNaviDynDataHolder.handleFail(TAG, -3, "downloadPluginAsync() 解压被禁用");
                                        if (listener != null) {
                                            listener.onFailure("unzip forbid");
                                        }
                                    }
                                } catch (IOException e) {
                                    MtNaviDynDataHolder.handleFail(TAG, -4, "downloadPluginAsync() 导航动态包下载失败(Remote):" + e.getMessage());
                                    if (listener != null) {
                                        listener.onFailure(e.getMessage());
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    MtNaviDynDataHolder.handleFail(TAG, -4, "downloadPluginAsync() 导航动态包下载失败(Local):" + e.getMessage());
                    if (listener != null) {
                        listener.onFailure(e.getMessage());
                    }
                }
            }
        });
    }

    public void init(Context context) {
        // Runs only once: after mContext is set, later calls are ignored even with another
        // context.
        if (this.mContext == null) {
            // Every plugin path is placed under the inner "plugin" directory, and unzipPlugin
            // clears that whole directory.
            pluginFile = FileUtil.getInnerFile(context, "plugin");
            pluginApkFile = new File(pluginFile, sAssetPluginApkFileName);
            pluginPicDir = new File(pluginFile, sImageResourceDirName);
            pluginFontDir = new File(pluginFile, sFontResourceDirName);
            pluginChsDir = new File(pluginFile, sChsResourceDirName);
            pluginLibDir = new File(pluginFile, sLibResourceDirName);
            pluginRawDir = new File(pluginFile, sRawResourceDirName);

            this.mContext = context.getApplicationContext();
            // Without an info provider, appId stays 0 and uuid null, and RaptorProxy is still
            // built with those values.
            if (MtNaviDynDataHolder.infoProviderForNaviInit != null) {
                this.appId = MtNaviDynDataHolder.infoProviderForNaviInit.getAppId();
                this.uuid = MtNaviDynDataHolder.infoProviderForNaviInit.getUuid();
            }

            if (this.raptorProxy == null) {
                this.raptorProxy = new RaptorProxy(this.appId, this.uuid);
            }

            this.naviDynamicLoader.setTestEnv(PluginManager.isDivaDebugEnv());
            // initDDLoader sets naviResource before refreshNaviServerVersion reads it, so this
            // order matters.
            initDDLoader(context);
            refreshNaviServerVersion();
            // Prefetch starts only when remote config enables it and no cache clear is pending;
            // mContext is already set for it by this point.
            if (PresetHornManager.isInitPrefetchEnable() && !FileUtil.needClearCache()) {
                prefetchNewestPlugin();
            }
        }
    }

    /**
     * Compares naviResource's version part by part as integers. Missing or short versions are
     * treated as "0.42.0". A non-numeric part makes parseInt throw.
     */
    public boolean isCurrentVersionOlderThan(String targetVersion) {
        // 获取当前版本号
        String currentVersion = naviResource != null ? naviResource.getVersion() : null;

        // 处理 null 或空字符串的情况，假设默认版本号为 "0.42.0"
        String[] currentParts = getVersionParts(currentVersion);
        String[] targetParts = getVersionParts(targetVersion);

        // 比较版本号，注意 "10" 不应该小于 "2"
        for (int i = 0; i < Math.min(currentParts.length, targetParts.length); i++) {
            int currentPart = Integer.parseInt(currentParts[i]);
            int targetPart = Integer.parseInt(targetParts[i]);

            if (currentPart < targetPart) {
                return true;  // 当前版本小于目标版本
            } else if (currentPart > targetPart) {
                return false;  // 当前版本大于目标版本
            }
        }

        // 如果所有部分都相等，检查哪个版本更短，更短的版本被认为更旧
        return currentParts.length < targetParts.length;
    }

    /**
     * Opens the asset only to test that it exists; the stream is closed at once and failure means
     * absent.
     */
    public boolean isPluginAssetExist(Context context) {
        try {
            InputStream in = context.getAssets().open(sAssetPluginZipFileName);
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void loadPlugin(Context context, @NonNull IActionResultListener listener) {
        // In a preset environment, the implementation classes come from the host's own class
        // loader. setupProxy then runs synchronously on the caller's thread, not on singlePool.
        if (MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
            try {
                // Once loaded, later calls only report success.
                if (!isLoaderInited) {
                    // Builds the reporting proxy when init has not created one.
                    if (MtNaviDynDataHolder.infoProviderForNaviInit != null && raptorProxy == null) {
                        appId = MtNaviDynDataHolder.infoProviderForNaviInit.getAppId();
                        uuid = MtNaviDynDataHolder.infoProviderForNaviInit.getUuid();
                        raptorProxy = new RaptorProxy(appId, uuid);
                    }
                    setupProxy(listener, context.getClassLoader());
                    isLoaderInited = true;
                } else {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            } catch (Exception e) {
                reportError("mt_navi_apk_load_fail", e.toString(), null, null);
                MtNaviDynDataHolder.handleFail(TAG, -8, " loadPlugin() 预置包加载失败:" + e.getMessage());
                isLoaderInited = false;
                if (listener != null) {
                    listener.onFailure(e.getMessage());
                }
            }
            return;
        }

        // Remote config can disable loading; the listener is not called in that case.
        if (!PresetHornManager.isLoadEnabled()) {
            LoganProxy.w("Shadow-MtNavi-PluginManager loadPlugin() called with: 云控禁用了加载", 3);
            return;
        }

        // 状态为 8 表示已加载完成，7 表示加载中
        if (Math.abs(MtNaviManager.getInstance().getPluginStatus()) <= 8
                && MtNaviManager.getInstance().getPluginStatus() != 8) {
            // Reached when |status| ≤ 8 and status is not 8. A status of 7 means a load is queued
            // or running, so the method returns without calling the listener; other values such as
            // 4 or -4 go on to load.
            if (MtNaviManager.getInstance().getPluginStatus() == 7) {
                LoganProxy.w("Shadow-MtNavi-PluginManager loadPlugin() called with: 加载中，跳过触发;", 3);
                return;
            }
        } else {
            // Reached when status is 8 or its magnitude exceeds 8, e.g. 9 or -10; all of these are
            // treated as already loaded.
            LoganProxy.w("Shadow-MtNavi-PluginManager loadPlugin() called with: 已经完成加载可以跳过下载逻辑，直接走下一步", 3);
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        LoganProxy.w("Shadow-MtNavi-PluginManager loadPlugin() called with:  localResVersion() = [" +
                localResVersion() + "] " + "API BuildTime = [2025-10-24 10:41] " +
                "API GitCommit = [98f570b] " + "API NAVI_VERSION_NAME = [5.7.200.1.4] " +
                "API testType = [" + BuildConfig.BUILD_NUMBER + "]", 3);
        // Status 7 is set on the calling thread before queuing, so a second call made before the
        // task runs returns early.
        MtNaviManager.getInstance().updateAndNotifyPluginStatus(7,
                "shadow-navi-host-加载插件");
        PluginManager.getInstance().singlePool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //0.异常判断
                    if (pluginApkFile == null || !pluginApkFile.exists()) {
                        MtNaviDynDataHolder.handleFail(TAG, -8, " loadPlugin() 插件APK不存在");
                        return;
                    }

                    //1.加载路况插件APK
                    long startTime = System.currentTimeMillis();
                    // The host class loader is the parent, so the plugin's classes resolve the SDK
                    // interfaces to the host's copies and the casts in setupProxy succeed.
                    ClassLoader parent = context.getClassLoader();
                    String dataDir = FileUtil.getInnerFilePath(context, "dex");
                    // The native search path starts with pluginLibDir, followed by the dynamic
                    // library directories and the app's own nativeLibraryDir.
                    String library = PluginClassLoader.buildLibraryPath(context, pluginLibDir.getAbsolutePath());
                    // A new loader is built on first use or after a failed load cleared
                    // isLoaderInited; otherwise the earlier one is reused.
                    if (classLoader == null || !isLoaderInited) {
                        classLoader = new PluginClassLoader(
                                pluginApkFile.getAbsolutePath(),
                                dataDir,
                                library,
                                parent);
                    }
                    setupProxy(listener, classLoader);
                    isLoaderInited = true;
                    long endTime = System.currentTimeMillis();
                    List<Float> strings = new ArrayList<>();
                    strings.add(endTime - startTime + .0f);
                    LoganProxy.w("Shadow-MtNavi-PluginManager loadPlugin() called with:  localResVersion() = [" +
                            localResVersion() + "] 动态包Version = [" + MtNaviManager.getInstance()
                            .getNaviPluginVersion() + "] " + "API BuildTime = [2025-10-24 10:41] " +
                            "API GitCommit = [98f570b] " + "API NAVI_VERSION_NAME = [5.7.200.1.4]", 3);
                    report("mt_navi_apk_load_success", strings, null, null);
                } catch (Exception e) {
                    reportError("mt_navi_apk_load_fail", e.toString(), null, null);
                    //2.处理错误
                    MtNaviDynDataHolder.handleFail(TAG, -8, " loadPlugin() 导航动态包加载失败:" + e.getMessage());
                    // Clearing the flag makes the next loadPlugin build a new class loader instead
                    // of reusing the failed one.
                    isLoaderInited = false;
                    if (listener != null) {
                        listener.onFailure(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 预下载最新导航动态包
     * 请在 sdk init 后调用
     */
    public void prefetchNewestPlugin() {
        // Nothing is queued when navigation is forbidden; remote config is checked later, on the
        // pool thread.
        if (MtNaviManager.getInstance().isForbidden()) {
            return;
        }
        singlePool.execute(() -> {
            if (!PresetHornManager.isEnabled()) {
                return;
            }
            LoganProxy.w("Shadow-MtNavi-PluginManager 启动预下载最新动态包 DD AppVersion = [" + DDLoaderContext.getAppVersion() + "]", 3);
            // Uses mContext, so init must have run; the base parameters are sent with
            // serverVersion -1.
            downloadRemoteResource(mContext, null, new LoadCallback() {
                @Override
                public void onFail(Exception e) {
                    LoganProxy.w("Shadow-MtNavi-PluginManager 预下载最新动态包 失败 = [" + e.getMessage() + "]", 3);
                }

                @Override
                public void onSuccess(@Nullable DDResource ddResource) {
                    // Only the prefetched version is recorded; naviResource is not changed here.
                    NaviExtraInfo.sPrefetchDivaVersion = ddResource.getVersion();
                    LoganProxy.w("Shadow-MtNavi-PluginManager 预下载最新动态包 = [" + ddResource.getVersion() + "]", 3);
                    FileUtil.setPrefetchDivaResVersion(ddResource.getVersion());
                }
            });
        });
    }

    public void report(String eventName, List<Float> values, Map<String, String> tags, HashMap<String, String> statistics) {
        // Does nothing until init or loadPlugin has created raptorProxy.
        if (this.raptorProxy != null) {
            if (MtNaviDynDataHolder.infoProviderForNaviInit != null) {
                // When the info provider exists, four tags are added to the caller's map, or to a
                // new one if the caller passed null.
                if (tags == null) {
                    tags = new HashMap<>();
                }
                tags.put("naviVersion", MtNaviDynDataHolder.infoProviderForNaviInit.getNaviVersion());
                tags.put("deviceLevel", String.valueOf(DeviceUtil.getDeviceLevel(AppProxy.getContext()).getValue()));
                tags.put("network", String.valueOf(AppProxy.getNetworkType()));
                tags.put("operator", AppProxy.getNetworkOperatorName());
            }
            this.raptorProxy.report(this.appId, eventName, values, tags, this.uuid, statistics, "");
        }
    }

    public void reportError(String eventName, String error, String nnv_errTag, List<Float> values) {
        // Builds the tag map fresh, so report always receives a non-null map; values may be null.
        Map<String, String> tags = new HashMap<>();
        tags.put("errorType", error);
        if (nnv_errTag != null) {
            tags.put("errTag", nnv_errTag);
        }
        report(eventName, values, tags, null);
    }

    public void reportErrorWithTags(String url, String error, String source) {
        // Reports a fixed event with status "-1"; like report, it does nothing until raptorProxy
        // exists.
        if (this.raptorProxy != null) {
            String status = "-1";
            Map<String, String> tags = new HashMap<>();
            tags.put("status", status);
            tags.put("url", url);
            tags.put("source", source);
            tags.put("error", error);
            this.raptorProxy.report(this.appId, "mt_navi_net_status_exception", null, tags, this.uuid, null, null);
        }
    }

    public void setupProxy(
            @Nullable IActionResultListener listener,
            ClassLoader classLoader
    ) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException {
        try {
            // First choice: one NaviDynImpl object serves as the navi implementation, the proxy
            // callback and the UI provider. A missing class or a failed cast falls through to the
            // next choice.
            Class<?> naviClass = classLoader.loadClass(NAVI_APP_CLASS_NAME);
            Constructor<?> constructor = naviClass.getConstructor();
            Object naviObj = constructor.newInstance();
            INaviCallback naviCallback = (INaviCallback) naviObj;
            MtNaviManager.getInstance().setNaviImpl(naviCallback);
            IProxyCallback proxyCallback = (IProxyCallback) naviObj;
            ProxyManager.getInstance().setProxyCallback(proxyCallback);
            INaviUIProxyProvider uiProxyProvider = (INaviUIProxyProvider) naviObj;
            ProxyManager.getInstance().setUiProxyProvider(uiProxyProvider);
        } catch (Exception e) {
            try {
                // 回退到 NaviDynImplUI
                Class<?> naviClassUI = classLoader.loadClass(NAVI_UI_CLASS_NAME);
                Constructor<?> constructor = naviClassUI.getConstructor();
                Object naviObj = constructor.newInstance();
                INaviUIProxyProvider uiProxyProvider = (INaviUIProxyProvider) naviObj;
                ProxyManager.getInstance().setUiProxyProvider(uiProxyProvider);
                INaviCallback naviCallback = (INaviCallback) naviObj;
                MtNaviManager.getInstance().setNaviImpl(naviCallback);
            } catch (Exception e2) {
                LoganProxy.w("Shadow-MtNavi-PluginManager 没有 INaviUIProxyProvider 代理实现层环境 " + e.getMessage(), 3);

                try {
                    // 再回退到 NaviDynImplLogic
                    Class<?> naviClassLogic = classLoader.loadClass(NAVI_LOGIC_CLASS_NAME);
                    Constructor<?> constructor = naviClassLogic.getConstructor();
                    Object naviObj = constructor.newInstance();
                    INaviCallback naviCallback = (INaviCallback) naviObj;
                    MtNaviManager.getInstance().setNaviImpl(naviCallback);
                } catch (Exception e3) {
                    // This runs only when all three implementations fail. The load stops here and
                    // the caller reports the failure to the listener.
                    reportError("mt_navi_apk_load_fail", " 没有代理实现层环境 " + e3, null, null);
                    LoganProxy.w("Shadow-MtNavi-PluginManager " +
                            "没有代理实现层环境 " + e3.getMessage(), 3);
                    // The thrown exception carries the first failure's message with the third
                    // failure as its cause.
                    throw new ClassNotFoundException(e.getMessage(), e3);
                }
            }
        }

        try {
            //预留外部自定义的接口处理
            Class<?> customNaviClass = classLoader.loadClass(CUSTOM_NAVI_CLASS_NAME);
            Constructor<?> customConstructor = customNaviClass.getConstructor();
            Object customNaviObj = customConstructor.newInstance();
            ICustomNaviCallback customNaviCallback = (ICustomNaviCallback) customNaviObj;
            MtNaviManager.getInstance().setCustomNaviImpl(customNaviCallback);
        } catch (Exception e) {
            reportError("mt_navi_apk_load_fail", " 没有自定义API环境 " + e, null, null);
            LoganProxy.w("Shadow-MtNavi-PluginManager " +
                    "没有自定义API环境 " + e.getMessage(), 3);
            if (listener != null) {
                listener.onFailure(e.getMessage());
            }
        }

        try {
            //预留调试接口处理
            Class<?> nativeNaviClass = classLoader.loadClass(NAVI_DEBUG_CLASS_NAME);
            Constructor<?> constructor = nativeNaviClass.getConstructor();
            Object nativeNaviObj = constructor.newInstance();
            IDebugProvider debugProvider = (IDebugProvider) nativeNaviObj;
            if (debugProvider != null) {
                MtNaviManager.getInstance().setDebugProvider(debugProvider);
            }
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-PluginManager 没有测试环境 called" + e.getMessage(), 3);
        }
        // Status 8 is set only after all three lookups; loadPlugin treats 8 as already loaded.
        MtNaviManager.getInstance().updateAndNotifyPluginStatus(8,
                "shadow-navi-host-导航动态包加载完毕");
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void simDownloadPluginAsync(final Context context,
                                       @NonNull final IActionResultListener listener) {
        MtNaviManager.getInstance().updateAndNotifyPluginStatus(3,
                "simDownloadPluginAsync() 导航动态包下载开始");
        singlePool.execute(new Runnable() {
            @Override
            public void run() {

                // Copies the bundled plugin.zip asset to an inner file, unzips it like a
                // downloaded package, then deletes the temporary zip.
                InputStream in = null;
                FileOutputStream out = null;
                File zipFile = FileUtil.getInnerFile(context, sAssetPluginZipFileName);
                try {
                    if (!pluginFile.exists()) {
                        pluginFile.mkdirs();
                    }

                    in = context.getAssets().open(sAssetPluginZipFileName);
                    // Passing false truncates any earlier copy instead of appending to it.
                    out = new FileOutputStream(zipFile, false);

                    IOUtils.copyLarge(in, out);

                    unzipPlugin(zipFile);

                    // "0.0.0" matches no real package version, so a later downloadPluginAsync with
                    // a cached resource unzips over these files.
                    setLocalResVersion("0.0.0");

                    MtNaviManager.getInstance().updateAndNotifyPluginStatus(4,
                            "simDownloadPluginAsync() 导航动态包下载成功");
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    MtNaviDynDataHolder.handleFail(TAG, -4, "simDownloadPluginAsync() 导航动态包下载失败:" + e.getMessage());
                    if (listener != null) {
                        listener.onFailure(e.getMessage());
                    }
                } finally {
                    IOUtils.closeQuietly(out);
                    IOUtils.closeQuietly(in);
                    // The temporary zip is removed on success and on failure, after both streams
                    // are closed.
                    zipFile.delete();
                }
            }
        });
    }

    public static PluginManager getInstance() {
        return sInstance;
    }

    /**
     * Queued on singlePool, so it runs after tasks already submitted.
     */
    public void cleanCurNaviResource() {
        singlePool.execute(() -> {
            if (naviResource == null) {
                return;
            }
            try {
                List<ResourceNameVersion> releases = new ArrayList<>();
                releases.add(new ResourceNameVersion(naviResource.getName(), naviResource.getVersion()));
                LoganProxy.w("Shadow-MtNavi-PluginManager " +
                        "清理当前 Resource 资源（仅清理 Diva) :" + releases, 3);
                naviDynamicLoader.releaseResources(releases);
            } catch (Exception e) {
                LoganProxy.w("Shadow-MtNavi-PluginManager " +
                        "清理当前 Resource 资源（仅清理 Diva) called with err：" +
                        e.getMessage(), 3);
                e.printStackTrace();
            }
            // Cleared even when the release fails, so the next downloadPluginAsync takes the
            // remote branch.
            naviResource = null;
        });
    }

    public String getDdResVersion() {
        // Returns the stored unzipped version, not naviResource's version; the two can differ
        // before an unzip.
        return localResVersion();
    }

    public int getNaviServerVersion() {
        // -1 until init has run.
        return naviServerVersion;
    }

    public boolean isDownloadFromRemote() {
        return isDownloadFromRemote;
    }

    public boolean isNaviResourceExist() {
        return naviResource != null;
    }

    public void setNeedUnzip(boolean unzip) {
        // Applies to unzips that have not yet checked the flag; queued tasks read the flag when
        // they run.
        needUnzip = unzip;
    }

    /**
     * DexClassLoader that searches its own native path first and then asks the parent loader.
     */
    private static class PluginClassLoader extends DexClassLoader {

        private <T> T invokeParentMethod(String methodName, String name) throws Exception {
            // findLibrary is protected on ClassLoader, so it is reached by reflection and called
            // on the parent loader.
            Method m = ClassLoader.class.getDeclaredMethod(methodName, new Class[]{String.class});
            m.setAccessible(true);
            return (T) m.invoke(getParent(), new Object[]{name});
        }

        /**
         * Joins directories with File.pathSeparator, e.g.
         * "<mtnav_lib>:<apkDynLibDir>:<cpuDynLibDir>:<nativeLibraryDir>". A null path becomes
         * empty, so the result then starts with a separator.
         */
        public static String buildLibraryPath(Context context, String path) {
            if (path == null) {
                path = "";
            }

            // In dynamic mode, the APK-ABI directory is added only when it differs from the
            // CPU-ABI directory, so the same directory is not listed twice.
            if (SoPathUtils.libDirMode == SoPathUtils.MODE_DYNAMIC && SoPathUtils.apkDynLibDir != null) {
                if (!SoPathUtils.apkDynLibDir.equals(SoPathUtils.cpuDynLibDir)) {
                    path += File.pathSeparator + SoPathUtils.apkDynLibDir;
                }
                path += File.pathSeparator + SoPathUtils.cpuDynLibDir;
            }

            // The app's nativeLibraryDir is appended last; if the package lookup fails, it is left
            // out and the partial path is returned.
            try {
                String nativeLibraryDir = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), 0).nativeLibraryDir;
                path += File.pathSeparator + nativeLibraryDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return path;
        }

        @Override
        public String findLibrary(String name) {
            // Returns null when neither this loader's path nor the parent finds the library, or
            // when the reflective call fails.
            String localLibraryName = super.findLibrary(name);
            if (null == localLibraryName || localLibraryName.isEmpty()) {
                try {
                    localLibraryName = invokeParentMethod("findLibrary", name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return localLibraryName;
        }

        public PluginClassLoader(String resPath, String outPutPath, String path, ClassLoader classLoader) {
            // Arguments: dex path (the plugin APK), optimized output directory, native library
            // search path and parent loader.
            super(resPath, outPutPath, path, classLoader);
        }
    }
}
