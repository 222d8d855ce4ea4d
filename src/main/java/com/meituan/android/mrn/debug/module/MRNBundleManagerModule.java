/*
 * Exposes debug operations on locally stored MRN bundles to JavaScript as a React Native module:
 * listing, looking up, locking, deleting and clearing bundles, scanning a bundle's JS for
 * registered component names, keeping per-bundle debug server hosts, and installing bundles from a
 * remote description or from a content URI. Each @ReactMethod settles the Promise it is given,
 * either directly or later from a callback. Bundle data sent back to JS is always built by
 * convertBundleToWritableMap, which nests the code cache record from getCodeCacheInfo. Remote
 * installs enter at installBundle, which renames JS-side fields with convertToResponseBundle when
 * "zipMd5" is absent and then hands off to installDioBundle. Installs from storage go through
 * installBundleFromZipFile.
 */
package com.meituan.android.mrn.debug.module;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.codecache.CodeCacheManager;
import com.meituan.android.mrn.codecache.CodeCacheStorageInfo;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.debug.BundleDebugServerHostManager;
import com.meituan.android.mrn.debug.DebugBundleInstallConfig;
import com.meituan.android.mrn.debug.MRNDebugBundleManager;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.update.BundleInstallListener;
import com.meituan.android.mrn.update.BundleInstaller;
import com.meituan.android.mrn.update.ResponseBundle;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.IOUtil;
import com.meituan.android.mrn.utils.ZipUtil;
import com.meituan.dio.DioReader;
import com.meituan.dio.InputStreamGetter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module has no instance fields, so every method works through shared singletons such as
 * MRNBundleManager, MRNStorageManager and BundleDebugServerHostManager.
 */
public class MRNBundleManagerModule extends ReactContextBaseJavaModule {

    /**
     * getName returns this, so JS code must use this exact string to reach the module.
     */
    public static final String MODULE_NAME = "MRNBundleManagerModule";

    // Group 2 captures the component name passed to AppRegistry.registerComponent
    private static final Pattern componentPattern =
            Pattern.compile("AppRegistry\\.registerComponent\\((['\"`])(.*?)\\1");

    /**
     * Returns null for a null bundle; otherwise flattens the bundle into the map shape that
     * getBundle, getAllLocalBundles and both install paths return. "bundleFormatType" is always
     * "dio". "codeCache" is null when getCodeCacheInfo finds no cache file, while the separate
     * Chinese-labelled key carries hasCodeCache as a boolean.
     */
    static WritableMap convertBundleToWritableMap(MRNBundle bundle) {
        if (bundle == null) {
            return null;
        } else {
            WritableMap bundleMap = Arguments.createMap();
            bundleMap.putString("name", bundle.name);
            bundleMap.putString("entry", bundle.entry);
            bundleMap.putString("biz", bundle.biz);
            bundleMap.putString("version", bundle.version);
            bundleMap.putBoolean("manualStopLoading", bundle.manualStopLoading);
            bundleMap.putString("bundleType", getBundleTypeString(bundle.bundleType));
            bundleMap.putBoolean("isLocked", bundle.isLocked());
            bundleMap.putString("timestamp", String.valueOf(bundle.timestamp));
            // String.valueOf turns a null path into the text "null" rather than a JSON null.
            bundleMap.putString("bundleFile", String.valueOf(bundle.getBundlePath()));
            bundleMap.putString("bundleFormatType", "dio");
            bundleMap.putBoolean("存在CodeCache文件", CodeCacheManager.getInstance().hasCodeCache(bundle));
            bundleMap.putMap("codeCache", getCodeCacheInfo(bundle));

            WritableArray dependencyArray = Arguments.createArray();
            // Each dependency becomes a {name, version} entry, kept in list order.
            for (MRNBundle.MRNBundleDependency dep : bundle.dependencies) {
                WritableMap item = Arguments.createMap();
                item.putString("name", dep.name);
                item.putString("version", dep.version);
                dependencyArray.pushMap(item);
            }
            bundleMap.putArray("dependencies", dependencyArray);

            return bundleMap;
        }
    }

    /**
     * Looks up the code cache record by the bundle's complete name and returns null unless a
     * record exists with a non-empty file path. The reported filePath comes from getCodeCacheFile,
     * not from the record's own path.
     */
    static WritableMap getCodeCacheInfo(MRNBundle bundle) {
        WritableMap result = Arguments.createMap();
        final CodeCacheStorageInfo storageInfo = CodeCacheManager.getInstance().getStorageInfoStore().getStorageInfo(bundle.getCompleteName());
        final boolean hasCacheFile = storageInfo != null && !TextUtils.isEmpty(storageInfo.getFilePath());

        if (!hasCacheFile) {
            return null;
        } else {
            // The cast to int narrows the size; a size above Integer.MAX_VALUE would not keep its
            // value.
            result.putInt("storageSize", (int) storageInfo.getStorageSize());
            result.putString("filePath", CodeCacheManager.getInstance().getCodeCacheFile(bundle.getCompleteName()).toString());
        }

        return result;
    }

    /**
     * Canonical paths resolve ".." segments and symlinks, so a file whose name climbs out of dir
     * fails the check. For example, dir /data/cache with file /data/cache/../x.dio gives
     * /data/x.dio, which does not start with "/data/cache/", so the result is false. A trailing
     * separator is appended so that /data/cache2/x.dio does not pass as inside /data/cache.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // A null dir falls back to new File(""), whose canonical path is the process working
        // directory.
        final File base = dir != null ? dir : new File("");
        String dirPath = base.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Maps 1 to "entry" and 0 to "lib"; any other value gives an empty string.
     */
    private static String getBundleTypeString(int bundleType) {
        if (bundleType == 1) {
            return "entry";
        } else if (bundleType == 0) {
            return "lib";
        } else {
            return "";
        }
    }

    public MRNBundleManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * The lock change is deferred with executeWhenBaseInitialized, so the promise may settle
     * later, from inside that runnable. The outer catch only covers failures while scheduling;
     * failures inside setBundleLocked reject from the inner catch.
     */
    @ReactMethod
    public void lockSpecifiedBundle(final String bundleName, final String version, final boolean locked,
                                    final Promise promise) {

        try {

            MRNBundleManager.sharedInstance().executeWhenBaseInitialized(new Runnable() {
                @Override
                public void run() {
                    try {

                        MRNDebugBundleManager.sharedInstance().setBundleLocked(bundleName, version, locked);
                        promise.resolve(true);

                    } catch (Exception e) {
                        promise.reject(e);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Both arguments are required. The lookup matches name and version exactly, and a miss rejects
     * with NOT_FOUND instead of resolving null.
     */
    @ReactMethod
    public void deleteBundle(String name, String version, Promise promise) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(version)) {
            promise.reject("WRONG_ARGUMENT", "name 或者 version 参数为空");
            return;
        }

        try {
            MRNBundle bundle = MRNBundleManager.sharedInstance().getBundle(name, version);
            if (bundle == null) {
                promise.reject("NOT_FOUND", "未找到指定包");
            } else {
                MRNDebugBundleManager.sharedInstance().deleteBundle(bundle, true);
                promise.resolve(true);
            }
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Null entries from getAllBundles are skipped; every other bundle is converted in list order.
     */
    @ReactMethod
    public void getAllLocalBundles(Promise promise) {
        try {

            List<MRNBundle> bundles = MRNBundleManager.sharedInstance().getAllBundles();
            WritableArray bundleArray = Arguments.createArray();

            for (MRNBundle bundle : bundles) {
                if (bundle == null) {
                    continue;
                }
                bundleArray.pushMap(convertBundleToWritableMap(bundle));
            }

            promise.resolve(bundleArray);

        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Resolves true once MRNStorageManager.clearAllBundles returns, and rejects if it throws.
     */
    @ReactMethod
    public void clearAllBundles(Promise promise) {
        try {
            MRNStorageManager.sharedInstance().clearAllBundles();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * An empty version picks the single-argument getBundle lookup; otherwise the name and version
     * must match exactly. A missing bundle resolves null rather than rejecting. The lookups run
     * outside the try, and only IOException is caught below, so other exceptions are not turned
     * into a rejection here.
     */
    @ReactMethod
    public void getRegisteredComponents(final String bundleName,
                                        final String bundleVersion,
                                        final Promise promise) {

        final MRNBundle bundle;
        if (TextUtils.isEmpty(bundleVersion)) {
            bundle = MRNBundleManager.sharedInstance().getBundle(bundleName);
        } else {
            bundle = MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVersion);
        }

        if (bundle == null) {
            promise.resolve(null);
            return;
        }

        WritableArray result = Arguments.createArray();
        BufferedReader br = null;

        try {
            InputStream input = bundle.getJSFileInputStream();
            // The bundle JS is decoded as UTF-8 and scanned line by line, so a registerComponent
            // call split across lines is not found.
            br = new BufferedReader(new InputStreamReader(input, "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                Matcher matcher = componentPattern.matcher(line);
                // One line may register several components; each match is pushed, repeats
                // included. For example, the line AppRegistry.registerComponent('Home', f) yields
                // "Home" from group 2, because backreference \1 requires the closing quote to
                // match the opening one.
                while (matcher.find()) {
                    result.pushString(matcher.group(2));
                }
            }
            promise.resolve(result);
        } catch (IOException e) {
            promise.reject(e);
            e.printStackTrace();
        } finally {
            // Runs after success and after an IOException; closing the BufferedReader also closes
            // the wrapped reader and the bundle's input stream.
            IOUtil.closeQuietly(br);
        }
    }

    /**
     * Uses the same lookup rule as getRegisteredComponents: an empty version takes the
     * single-argument getBundle, otherwise both must match. A missing bundle resolves null.
     */
    @ReactMethod
    public void getBundle(final String bundleName,
                          String bundleVersion,
                          final Promise promise) {
        try {
            MRNBundle bundle;
            if (TextUtils.isEmpty(bundleVersion)) {
                bundle = MRNBundleManager.sharedInstance().getBundle(bundleName);
            } else {
                bundle = MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVersion);
            }

            if (bundle == null) {
                promise.resolve(null);
                return;
            }

            promise.resolve(convertBundleToWritableMap(bundle));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Each preset entry is pushed unchanged. Only an IOException maps to NOT_FOUND; its own
     * message is dropped.
     */
    @ReactMethod
    public void getPresetBundleInfo(final Promise promise) {
        try {

            List<String> bundles = MRNBundleManager.sharedInstance().getPresetBundleInfo();
            WritableArray result = Arguments.createArray();

            for (String bundleInfo : bundles) {
                result.pushString(bundleInfo);
            }

            promise.resolve(result);

        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("NOT_FOUND", "mrnbundle is missing");
        }
    }

    /**
     * The string is parsed as a Uri and passed to installBundleFromZipFile. A null result, meaning
     * the content was neither a dio file nor a zip wrapping one, rejects with FAIL. Throwable is
     * caught so that errors as well as exceptions reject the promise.
     */
    @ReactMethod
    public void installBundleFromSdCard(final String uriStr, final Promise promise) {
        if (TextUtils.isEmpty(uriStr)) {
            promise.reject("FAIL", "URI为空");
        } else {
            final Uri uri = Uri.parse(uriStr);
            final ReactApplicationContext context = this.getReactApplicationContext();

            try {
                MRNBundle bundle = this.installBundleFromZipFile(uri, context);
                if (bundle != null) {
                    WritableMap bundleMap = convertBundleToWritableMap(bundle);
                    promise.resolve(bundleMap);
                } else {
                    promise.reject("FAIL", "安装失败");
                }
            } catch (Throwable e) {
                promise.reject(e);
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns {enabled, serverHost} for one bundle. If getHostInfo returns null, the field access
     * throws and the catch rejects the promise.
     */
    @ReactMethod
    public void getBundleServerHostInfo(final String bundleName, final Promise promise) {
        if (TextUtils.isEmpty(bundleName)) {
            promise.reject("FAIL", "bundleName is null");
        } else {
            try {
                final BundleDebugServerHostManager.BundleServerHostInfo hostInfo = BundleDebugServerHostManager.instance.getHostInfo(bundleName);
                WritableMap bundleServerHostInfoMap = Arguments.createMap();
                bundleServerHostInfoMap.putBoolean("enabled", hostInfo.enabled);
                bundleServerHostInfoMap.putString("serverHost", hostInfo.host);
                promise.resolve(bundleServerHostInfoMap);
            } catch (Throwable e) {
                promise.reject(e);
                e.printStackTrace();
            }

        }
    }

    /**
     * A missing "enabled" key stores false, and a missing "serverHost" stores a null host.
     * putHostInfo is given a new object, so any earlier values for this bundle are not merged in.
     */
    @ReactMethod
    public void setBundleServerHostInfo(final String bundleName, final ReadableMap bundleServerHostInfoMap, final Promise promise) {
        if (TextUtils.isEmpty(bundleName)) {
            promise.reject("FAIL", "bundleName is null");
        } else if (bundleServerHostInfoMap == null) {
            promise.reject("FAIL", "bundleServerHostInfo is null");
        } else {
            try {
                BundleDebugServerHostManager.BundleServerHostInfo hostInfo = new BundleDebugServerHostManager.BundleServerHostInfo();
                hostInfo.enabled = bundleServerHostInfoMap.hasKey("enabled") && bundleServerHostInfoMap.getBoolean("enabled");
                hostInfo.host = bundleServerHostInfoMap.hasKey("serverHost") ? bundleServerHostInfoMap.getString("serverHost") : null;
                BundleDebugServerHostManager.instance.putHostInfo(bundleName, hostInfo);
                promise.resolve(true);
            } catch (Throwable e) {
                promise.reject(e);
                e.printStackTrace();
            }

        }
    }

    /**
     * Resolves one object keyed by bundle name, each value shaped like getBundleServerHostInfo's
     * result. A null host map resolves an empty object.
     */
    @ReactMethod
    public void getAllBundleServerHostInfo( final Promise promise) {
        try {
            final WritableMap result = Arguments.createMap();
            final Map<String, BundleDebugServerHostManager.BundleServerHostInfo> hostMap = BundleDebugServerHostManager.instance.getHostMap();
            if (hostMap != null) {
                for (Map.Entry<String, BundleDebugServerHostManager.BundleServerHostInfo> entry : hostMap.entrySet()) {
                    BundleDebugServerHostManager.BundleServerHostInfo hostInfo = entry.getValue();
                    WritableMap bundleServerHostInfoMap = Arguments.createMap();
                    bundleServerHostInfoMap.putBoolean("enabled", hostInfo.enabled);
                    bundleServerHostInfoMap.putString("serverHost", hostInfo.host);
                    result.putMap(entry.getKey(), bundleServerHostInfoMap);
                }
            }
            promise.resolve(result);
        } catch (Throwable throwable) {
            promise.reject(throwable);
            throwable.printStackTrace();
        }
    }

    /**
     * Renames JS-side fields to the names ResponseBundle parsing uses: bundleName to name, dioUrl
     * to url, dioMD5 to md5 and dioZipMD5 to zipMd5. All five keys must be present; otherwise an
     * empty map is returned, which installDioBundle then rejects. Each "meta" element is converted
     * the same way, recursively. For example, {bundleName:"a", version:"1", dioUrl:u, dioMD5:m,
     * dioZipMD5:z} becomes {name:"a", version:"1", url:u, md5:m, zipMd5:z}.
     */
    private static WritableMap convertToResponseBundle(ReadableMap bundleInfo) {
        WritableMap result = Arguments.createMap();
        if (bundleInfo != null && bundleInfo.hasKey("bundleName")
                && bundleInfo.hasKey("version")
                && bundleInfo.hasKey("dioUrl")
                && bundleInfo.hasKey("dioMD5")
                && bundleInfo.hasKey("dioZipMD5")
        ) {
            result.putString("name", bundleInfo.getString("bundleName"));
            result.putString("version", bundleInfo.getString("version"));
            result.putString("url", bundleInfo.getString("dioUrl"));
            result.putString("md5", bundleInfo.getString("dioMD5"));
            result.putString("zipMd5", bundleInfo.getString("dioZipMD5"));
            if (bundleInfo.hasKey("meta")) {
                final WritableArray subBundles = Arguments.createArray();
                final ReadableArray meta = bundleInfo.getArray("meta");
                for (int i = 0; i < meta.size(); ++i) {
                    subBundles.pushMap(convertToResponseBundle(meta.getMap(i)));
                }
                result.putArray("meta", subBundles);
            }
        }
        return result;
    }

    @ReactMethod
    public void installBundle(final ReadableMap bundle, final Promise promise) {
        // A "zipMd5" key means the map already uses ResponseBundle field names, so conversion is
        // skipped.
        if(bundle.hasKey("zipMd5")) {
            installDioBundle(bundle, promise);
        } else {
            final ReadableMap responseBundle = convertToResponseBundle(bundle);
            installDioBundle(responseBundle, promise);
        }
    }
    /**
     * The map goes through Map to JSON text, which is then parsed into ResponseBundle, so field
     * names must match that class. A missing name or version rejects before any install starts.
     * The promise settles later from the listener: on success the installed bundle is looked up by
     * name and version and converted, which gives null if that lookup misses. The start event is
     * ignored.
     */
    public void installDioBundle(final ReadableMap bundle, final Promise promise) {
        final Map<String, Object> bundleData = ConversionUtil.toMap(bundle);
        final ResponseBundle responseBundle = ConversionUtil.fromJson(new JSONObject(bundleData).toString(), ResponseBundle.class);
        if(responseBundle == null || responseBundle.name == null || responseBundle.version == null) {
            promise.reject("FAIL", "Argument is illegal");
            return;
        }
        try {
            BundleInstaller installer = new BundleInstaller(AppContextGetter.getAppContext(), new DebugBundleInstallConfig());
            installer.installBundle(responseBundle, true, new BundleInstallListener() {
                @Override
                public void onInstallSuccess(@NonNull BundleInstallSuccessEvent event) {
                    WritableMap info = convertBundleToWritableMap(MRNBundleManager.sharedInstance().getBundle(responseBundle.name, responseBundle.version));
                    promise.resolve(info);
                }

                @Override
                public void onInstallFail(@NonNull BundleInstallFailEvent event) {
                    promise.reject(event.error);
                }

                @Override
                public void onInstallStart(@NonNull BundleInstallStartEvent event) {

                }
            });
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Lists each direct child of the mark-to-remove directory as {name, path}. listFiles returns
     * null when the directory is missing or is not a directory; the loop then throws, and the
     * catch rejects.
     */
    @ReactMethod
    public void getMarkToRemoveBundles(final Promise promise) {
        try {
            final MRNStorageManager manager = MRNStorageManager.sharedInstance();
            final File[] subDirs = manager.getMarkToRemoveDir().listFiles();
            final WritableArray result = Arguments.createArray();
            for (final File subDir : subDirs) {
                final WritableMap subDirMap = Arguments.createMap();
                subDirMap.putString("name", subDir.getName());
                subDirMap.putString("path", subDir.getAbsolutePath());
                result.pushMap(subDirMap);
            }
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null uri or context. Each stage opens a fresh stream from the resolver
     * because the earlier one has already been read from: one stream to detect the format, one to
     * read the zip's top-level name, one to extract, and then the installer opens its own streams
     * through InputStreamGetter. A top-level name that is empty or does not end in ".dio" gives
     * null.
     */
    public MRNBundle installBundleFromZipFile(final Uri uri, final Context context) throws IOException, JSONException {
        if (uri == null || context == null) {
            return null;
        } else {
            final ContentResolver resolver = context.getContentResolver();
            final InputStream openInputStream = resolver.openInputStream(uri);
            // A direct dio file is installed straight from the uri, with no copy made.
            if (DioReader.isDioFile(openInputStream, true)) {
                return MRNBundleManager.sharedInstance().installDioBundle(new InputStreamGetter() {
                    @Override
                    public InputStream openStream() throws IOException {
                        return resolver.openInputStream(uri);
                    }
                });
            } else {
                // Otherwise the uri points to a zip that wraps a .dio file
                final InputStream inputStream = resolver.openInputStream(uri);
                final String fileName = ZipUtil.topLevelDirectory(inputStream);
                if (TextUtils.isEmpty(fileName)) {
                    return null;
                } else {
                    if (fileName.endsWith(".dio")) {
                        // The .dio file is extracted into the app cache directory under the name
                        // taken from the zip.
                        final File sdCardCacheDir = MRNCIPStorageCenter.getCacheDir(context);
                        final File cachedDioFile = new File(sdCardCacheDir, fileName);
                        // Rejects names that resolve outside the cache directory, for example
                        // "../x.dio", before anything is written.
                        if (!isInsideDir(sdCardCacheDir, cachedDioFile)) {
                            return null;
                        }
                        InputStream ins = null;

                        try {
                            ins = resolver.openInputStream(uri);
                            // Extracting into the parent of cachedDioFile means that, for a plain
                            // name such as "a.dio", an entry of that name lands exactly at
                            // cachedDioFile.
                            ZipUtil.unzip(ins, cachedDioFile.getParentFile());
                        } finally {
                            IOUtil.closeQuietly(ins);
                        }

                        final Uri dioFileUri = Uri.fromFile(cachedDioFile);
                        return MRNBundleManager.sharedInstance().installDioBundle(new InputStreamGetter() {
                            @Override
                            public InputStream openStream() throws IOException {
                                return resolver.openInputStream(dioFileUri);
                            }
                        });
                    } else {
                        return null;
                    }
                }
            }
        }
    }
}
