/*
 * Reads a bundle's init-props JSON config and turns it into the props map handed to a component at
 * start. loadProps picks the file name from the component and reads and parses that file once per
 * parser, either from the bundle directory with a fallback to the default file, or from app assets
 * in one debug case. It then resolves each string value through DynamicParamUtils, using the
 * results of the config's hook API calls, the common device and app fields, and the URI. Parsed
 * configs and per-file loaded flags belong to each parser instance, while the common props map is
 * static and shared by all parsers; results and step timings go back through the
 * IDynamicPropsCallback.
 */
package com.meituan.android.mrn.initprops;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.dynamicparam.DynamicParamUtils;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.msi.MRNApiHookResult;
import com.meituan.android.mrn.msi.MRNMsiApiStepInfo;
import com.meituan.android.mrn.msi.MsiApiManager;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.dio.easy.DioFile;
import com.meituan.dio.utils.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MRNInitPropsParser {


    private static final String TAG = "[MRNInitPropsParser]";
    /**
     * Parsed configs keyed by file name; a component without its own file can also have the
     * default file's config stored under its component file name.
     */
    private ConcurrentHashMap<String, MRNInitPropsConfig> configs;
    public static final String DEFAULT_FILE_NAME = "init_properties.json";

    public static final String FILE_PREFIX = "init_properties_";
    public static final String FILE_SUFFIX = ".json";

    /**
     * Marks each file name already tried, whether or not its parse succeeded.
     */
    private ConcurrentHashMap<String, Boolean> loadedFlags;
    private Context context;
    private MRNBundle bundle;
    private MsiApiManager apiManager;
    public static final Gson GSON = new Gson();
    /**
     * Built lazily once for the process and shared by every parser; only the uuid entry is
     * refreshed on each getCommonProps call.
     */
    private static ConcurrentHashMap<String, Object> commonProps;

    public MRNInitPropsParser(MRNBundle bundle, Context context) {
        this.bundle = bundle;
        this.context = context;
        this.loadedFlags = new ConcurrentHashMap();
        this.configs = new ConcurrentHashMap();
    }

    static Map<String, Object> getCommonProps() {
        if (commonProps == null) {
            synchronized (MRNInitPropsParser.class) {
                if (commonProps == null) {
                    commonProps = new ConcurrentHashMap<>();
                    IAppProvider provider = AppProvider.getInstance();
                    if (provider != null) {
                        commonProps.put("uuid", provider.getUUID());
                        commonProps.put("appId", provider.getAppId());
                        commonProps.put("appName", provider.getAppName());
                        commonProps.put("appVersion", provider.getVersionName());
                        commonProps.put("buildNumber", provider.getBuildNumber());
                    }
                    commonProps.put("mrnVersion", "3.1222.406.3-sg");
                    commonProps.put("osVersion", Build.VERSION.RELEASE);
                    commonProps.put("deviceManufacturer", Build.BRAND);
                    commonProps.put("deviceModel", Build.MODEL);
                }
            }
        }
        // The uuid is rewritten on every call, so it follows later changes from the app provider,
        // while the other fields keep the values first captured.
        commonProps.put("uuid", AppProvider.getInstance() != null ? AppProvider.getInstance().getUUID() : "");
        return commonProps;
    }

    private MsiApiManager getApiManager() {
        if (apiManager == null) {
            // Created lazily and kept for the parser's lifetime; there is no lock here, but its
            // caller loadProps is synchronized.
            apiManager = new MsiApiManager(bundle);
        }
        return apiManager;
    }

    public static String readAssetFile(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // Sizes the buffer from available(), reads once and decodes with the platform default
            // charset; a missing asset or a read error gives null.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String content = new String(buffer);
            return content;
        } catch (IOException e) {
            return null;
        } finally {
            IOUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Returns true for empty input, so a missing config counts as success with no props; only a
     * JSON error returns false, and a null parse result stores nothing.
     */
    boolean parseConfig(String configStr, String fileName) {
        if (TextUtils.isEmpty(configStr) || TextUtils.isEmpty(fileName)) {
            //配置文件为空时，认为成功，但是使用业务默认值
            return true;
        }
        try {
            MRNInitPropsConfig config = GSON.fromJson(configStr, new TypeToken<MRNInitPropsConfig>() {
            }.getType());
            if (config != null) {
                configs.put(fileName, config);
            }
            return true;
        } catch (Throwable e) {
            FLog.v(TAG, "loadConfig error", e);
            return false;
        }
    }

    /**
     * Synchronized on the parser, so concurrent loads for the same bundle run one after another
     * and share configs and loadedFlags without interleaving.
     */
    public synchronized void loadProps(String component, Uri uri, IDynamicPropsCallback callback) {
        boolean parseResult = false;
        Map<String, MRNApiHookResult> hooks = null;
        Map<String, Object> props = new HashMap<>();
        List<MRNMsiApiStepInfo> stepInfoList = new ArrayList<>();
        try {
            MRNMsiApiStepInfo parseFileStepInfo =  new MRNMsiApiStepInfo("MRNInitPropsLoad", "mrn");
            parseFileStepInfo.startTime = System.currentTimeMillis();
            //fileName根据当前组件名称确定
            String fileName = DEFAULT_FILE_NAME;
            if (!TextUtils.isEmpty(component)) {
                // Builds a per-component file name; for example, component "home" gives
                // "init_properties_home.json", while an empty component uses the default file.
                fileName = String.format("%s%s%s", FILE_PREFIX, component, FILE_SUFFIX);
            }
            // A file already tried is not read again; parseResult is then true even if its first
            // parse failed, and only configs cached earlier are used.
            if (loadedFlags.get(fileName) != null && loadedFlags.get(fileName)) {
                parseResult = true;
            } else {
                // For a bundle whose type is -1 in a debug environment, the config is read from
                // the app's assets instead of the bundle directory.
                if (bundle.bundleType == -1 && Environments.isDebug()) {
                    parseResult = parseConfig(readAssetFile(context, fileName), fileName);
                }
                else {
                    parseResult = loadConfigFile(component, fileName);
                }
                // Set after any attempt, including a failed one, so each file is read at most once
                // per parser.
                loadedFlags.put(fileName, true);
            }
            parseFileStepInfo.cost = System.currentTimeMillis() - parseFileStepInfo.startTime;

            MRNInitPropsConfig config = configs.get(fileName);
            if (config != null && config.initProps != null && config.initProps.size() > 0) {
                //执行hook逻辑获取动态值
                if (config.hook != null && config.hook.size() > 0) {
                    // Hook API calls run only when there are init props and the config lists
                    // hooks; their results feed the string substitution below.
                    hooks = getApiManager().fetchAll(config.hook, uri);
                }
                if (hooks == null) {
                    hooks = new HashMap<>();
                }
                for (String key : config.initProps.keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    JsonElement element = config.initProps.get(key);
                    boolean parseSuccess = false;
                    //遍历所有的支持动态参数替换的类型，如果未匹配，则直接传原始值
                    //字符串动态参数
                    if (element.isJsonPrimitive() && (((JsonPrimitive) element).isString())) {
                        Object value = DynamicParamUtils
                                .parseParam(((JsonPrimitive) element).getAsString(), hooks, config.hook, uri, getApiManager(), getCommonProps());
                        // A null resolved value drops the key from the props instead of storing
                        // null.
                        if (value != null) {
                            props.put(key, value);
                        }
                        parseSuccess = true;
                    }
                    if (!parseSuccess) {
                        // Non-string elements such as numbers, booleans, objects and arrays are
                        // passed on as the raw Gson JsonElement.
                        props.put(key, element);
                    }
                }
            }

            if (callback != null) {
                stepInfoList.add(parseFileStepInfo);
                if (hooks != null && hooks.size() > 0) {
                    for (Map.Entry<String, MRNApiHookResult> entry : hooks.entrySet()) {
                        if (entry.getValue() != null && entry.getValue().getStepInfo() != null) {
                            stepInfoList.add(entry.getValue().getStepInfo());
                        }
                    }
                }
                // Failure is reported only when parsing failed and nothing was produced; a missing
                // file, or a failed parse that still left props, is reported as success.
                if (!parseResult && props.isEmpty()) {
                    callback.onResult(IDynamicPropsCallback.STATUS_FAILED, IDynamicPropsCallback.ERROR_PARSE, props, stepInfoList);
                } else {
                    callback.onResult(IDynamicPropsCallback.STATUS_SUCCESS, IDynamicPropsCallback.ERROR_NONE, props, stepInfoList);
                }
            }
        } catch (Throwable e) {
            if (callback != null) {
                // An exception anywhere above is reported as a container error with null props and
                // null step info.
                callback.onResult(IDynamicPropsCallback.STATUS_FAILED, IDynamicPropsCallback.ERROR_CONTAINER, null, null);
            }
            FLog.v(TAG, "loadConfigAndParser error", e);
        }
    }

    /**
     * Returns the parse result; a missing component file falls back to the default file, and a
     * missing default file counts as success with no config.
     */
    boolean loadConfigFile(String component, String fileName) {
        DioFile file = new DioFile(bundle.getBundlePath(), fileName);
        if (!file.exists()) {
            //未找到有针对组件名的配置文件，则尝试加载默认文件
            if (TextUtils.equals(fileName, DEFAULT_FILE_NAME)) {
                //尝试加载默认文件仍未找到配置，直接返回
                return true;
            } else {
                boolean fileExist = true;
                String configStr = "";
                // The default file is parsed here only if it is not flagged as loaded; otherwise
                // the config already cached under the default name is reused.
                if (loadedFlags.get(DEFAULT_FILE_NAME) == null || !loadedFlags.get(DEFAULT_FILE_NAME)) {
                    file = new DioFile(bundle.getBundlePath(), DEFAULT_FILE_NAME);
                    configStr = FileUtil.readFile(file);
                    if (!file.exists()) {
                        return true;
                    }
                    fileExist = parseConfig(configStr, DEFAULT_FILE_NAME);
                }
                MRNInitPropsConfig config = configs.get(DEFAULT_FILE_NAME);
                // A default config with no components list applies to every component; with a
                // list, only listed components get it, so a list of ["home"] serves "home" but not
                // "detail".
                if (config != null) {
                    //此时未配置根据component获取，则默认init_properties.json中只对应一个组件
                    //如果配置了根据component获取，则默认init_properties.json中会遍历该component是否匹配
                    //未命中则不解析默认文件中的配置
                    if (config.components == null || config.components.contains(component)) {
                        //保存默认配置信息
                        configs.put(fileName, config);
                    }
                }
                return fileExist;
            }
        } else {
            String configStr = FileUtil.readFile(file);
            return parseConfig(configStr, fileName);
        }
    }
}
