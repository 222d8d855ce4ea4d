/*
 * Builds a one-shot JSON snapshot of the runtime and writes it to the collector's output file. The
 * snapshot covers device, app, network, MRN environment, local bundles, running engines, Horn
 * values, the active engine, storage, city and the BuildConfig of several packages. Page routes
 * come from the activity hooks: onRegistered creates pageRoutes, updateActivity and
 * onActivityStopped2 append entries made by buildActivityInfo, and collectOnce embeds the list as
 * PageRouter. The reflection helpers readFields and readZeroArgMethods turn classes into maps, and
 * toJson wraps those maps for the JSON output.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.city.CityData;
import com.meituan.android.mrn.config.city.ICityControl;
import com.meituan.android.mrn.config.horn.MRNFeatureHornConfig;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.debug.module.MRNBundleManagerModule;
import com.meituan.android.mrn.debug.module.MRNEngineModule;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.NetworkUtils;
import com.meituan.android.privacy.aop.MtTelephonyManagerAOP;
import com.sankuai.common.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集设备信息
 * 包括：Build类的字段值，以及Android系统特定属性的值
 */
public class DeviceInfoCollector extends OneTimeCollector {

    /*
     * file
     */

    public static final String collectorName = "runtime-env";
    /**
     * LogCollectorConfigManager creates this file inside the output directory, and collectorName
     * is the key that selects this collector there.
     */
    public static final String fileName = "runtime-env.log";

    /*
     * property
     */

    // 页面跳转
    private List<JSONObject> pageRoutes;

    // 当前调试的EngineId
    private String engineId;

    /*
     * override
     */

    public DeviceInfoCollector(Context context, File outDir, String engineId){
        super(context, outDir);
        // engineId is used only by getActiveEngineInfo; LogCollectorConfigManager passes an empty
        // string when no engineId parameter is given.
        this.engineId = engineId;
    }

    @Override
    public String[] getRequiredPermissions() {
        // This is the permission getDeviceInfo checks before it reads the serial on API 26 to 28.
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @SuppressLint({"MissingPermission"})
    @Override
    protected void collectOnce() {
        JSONObject json = new JSONObject();
        // All sections are added in a fixed order inside one try, so the first section that throws
        // skips every later one, while keys already added are still written below.
        try {
            // putOpt skips null values, so a section whose helper returns null (AppInfo when no
            // provider is set) is left out rather than written.
            json.putOpt("DeviceInfo", toJson(getDeviceInfo()));
            json.putOpt("AppInfo", toJson(getAppInfo()));
            json.putOpt("NetInfo", toJson(getNetInfo()));
            // Holds the start and stop entries recorded by the activity hooks since onRegistered.
            json.putOpt("PageRouter", new JSONArray(pageRoutes));
            json.putOpt("MRNEnv", toJson(getMrnEnvInfo()));
            json.putOpt("BundleList", new JSONArray(getBundleList()));
            json.putOpt("EngineList", new JSONArray(getEngineList()));
            json.putOpt("Horn", toJson(getHornConfig()));
            json.putOpt("ActiveEngineInfo", toJson(getActiveEngineInfo()));
            json.putOpt("Storage", toJson(getStorageInfo()));
            json.putOpt("CityInfo", toJson(getCityInfo()));
            json.putOpt("Dependencies", new JSONArray(getDependencies()));
        } catch (Throwable e) {
            handleError(e);
        }

        // Runs after the catch, so a partial or even empty object is still written out.
        FileUtils.writeStringToFile(getOutputFile(), json.toString(), true);
    }

    /*
     * function
     */

    private Map<String, Object> getDeviceInfo(){
        // The receiver is null, so only static fields are read (a host that instruments Build adds
        // an instance field of its own).
        Map<String, Object> deviceInfo = readFields(Build.class, null);

        //instead of the android.os.Build.VERSION.RADIO
        deviceInfo.put("RadioVersion", Build.getRadioVersion());

        // Build.VERSION's static fields are nested as one map under VERSION, apart from Build's
        // own fields.
        deviceInfo.put("VERSION", readFields(Build.VERSION.class, null));

        try {
            // From API 29 the Serial entry holds the ANDROID_ID setting read through the content
            // resolver, not a hardware serial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String serial = Settings.System.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceInfo.put("Serial", serial);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26-28 the serial is read only when READ_PHONE_STATE is granted.
                // Below API 26 no "Serial" key is added.
                if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String serial = MtTelephonyManagerAOP.getSerial2();
                    deviceInfo.put("Serial", serial);
                }
            }
        } catch (Throwable e) {
            // A failure here loses only the Serial entry; the fields already read are still
            // returned.
            handleError(e);
        }

        return deviceInfo;
    }

    private Map<String, Object> getAppInfo(){
        IAppProvider provider = AppProvider.getInstance();
        if (provider == null)
            return null;
        // Calls every public no-argument method of IAppProvider on the provider and drops a
        // leading get from each name, so a method getX is stored under X.
        Map<String, Object> appInfo = readZeroArgMethods(IAppProvider.class, provider, true);
        appInfo.put("AppProviderClass", provider.getClass().getCanonicalName());
        // An empty string stands in for the package name when there is no context.
        appInfo.put("package", getContext() != null ? getContext().getPackageName() : "");
        return appInfo;
    }

    private Map<String, Object> getNetInfo(){
        Map<String, Object> result = new HashMap<>();
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(getContext());
        // Removes the first NETWORK_ prefix from the type's string form, so a type that prints as
        // NETWORK_WIFI is stored as WIFI.
        result.put("NetworkType", type.toString().replaceFirst("NETWORK_", ""));
        result.put("IP", NetworkUtils.getIPAddress(true));

        String operatorName = NetworkUtils.getNetworkOperatorName(getContext());
        result.put("NetworkOperatorName", operatorName);

        // SSID is added only on Wi-Fi, so the key is absent for every other network type.
        if (type == NetworkUtils.NetworkType.NETWORK_WIFI)
            result.put("SSID", NetworkUtils.getSSID(getContext()));
        return result;
    }

    private Map<String, Object> getMrnEnvInfo(){
        Map<String, Object> result = new HashMap<>();
        result.put("DEBUG", Environments.isDebug());
        result.put("APP_DEBUG", Environments.isAppDebug());
        result.put("APP_ONLINE", Environments.isAppOnline());
        result.put("updateEnvironment", MRNBundleEnvironment.getEnvironment(getContext()));
        return result;
    }

    private List<Object> getBundleList(){
        final List<Object> bundles = new LinkedList<>();
        // A fresh module is built over a new ReactApplicationContext that wraps this collector's
        // context, for this call only.
        MRNBundleManagerModule module = new MRNBundleManagerModule(new ReactApplicationContext(getContext()));
        // The list is returned right after this call, so it holds entries only if resolve runs
        // before getAllLocalBundles returns; a rejection or a later resolve leaves it empty.
        module.getAllLocalBundles(new Promise() {
            @Override
            public void resolve(@javax.annotation.Nullable Object result) {
                if (result != null) {
                    // The result is cast to ReadableArray and converted to plain Java values so
                    // that JSONArray can hold them.
                    List<Object> list = ConversionUtil.toList((ReadableArray) result);
                    if (list != null)
                        bundles.addAll(list);
                }
            }

            // Every reject overload is empty, so a failure just yields an empty list.
            @Override
            public void reject(String message) {
            }

            @Override
            public void reject(String code, @Nonnull WritableMap userInfo) {
            }

            @Override
            public void reject(String code, String message) {
            }

            @Override
            public void reject(String code, String message, @Nonnull WritableMap userInfo) {
            }

            @Override
            public void reject(String code, String message, Throwable throwable) {
            }

            @Override
            public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            }

            @Override
            public void reject(String code, Throwable throwable) {
            }

            @Override
            public void reject(String code, Throwable throwable, WritableMap userInfo) {
            }

            @Override
            public void reject(Throwable throwable) {
            }

            @Override
            public void reject(Throwable throwable, WritableMap userInfo) {
            }
        });
        return bundles;
    }

    private List<Object> getEngineList(){
        final List<Object> engines = new LinkedList<>();
        MRNEngineModule module = new MRNEngineModule(new ReactApplicationContext(getContext()));
        // This follows the same pattern as getBundleList: entries appear only if resolve runs
        // before getRunningEngines returns.
        module.getRunningEngines(new Promise() {
            @Override
            public void resolve(@javax.annotation.Nullable Object result) {
                if (result != null) {
                    List<Object> list = ConversionUtil.toList((ReadableArray) result);
                    if (list != null)
                        engines.addAll(list);
                }
            }

            @Override
            public void reject(String message) {
            }

            @Override
            public void reject(String code, @Nonnull WritableMap userInfo) {
            }

            @Override
            public void reject(String code, String message) {
            }

            @Override
            public void reject(String code, String message, @Nonnull WritableMap userInfo) {
            }

            @Override
            public void reject(String code, String message, Throwable throwable) {
            }

            @Override
            public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            }

            @Override
            public void reject(String code, Throwable throwable) {
            }

            @Override
            public void reject(String code, Throwable throwable, WritableMap userInfo) {
            }

            @Override
            public void reject(Throwable throwable) {
            }

            @Override
            public void reject(Throwable throwable, WritableMap userInfo) {
            }
        });
        return engines;
    }

    private Map<String, Object> getActiveEngineInfo(){
        Map<String, Object> engineInfo = new HashMap<>();
        MRNEngineModule module = new MRNEngineModule(new ReactApplicationContext(getContext()));
        // Looks up the engine named by the constructor's engineId; the map is filled only if
        // resolve runs before getEngineInfoById returns, and a rejection leaves it empty.
        module.getEngineInfoById(engineId, new Promise() {
            @Override
            public void resolve(@javax.annotation.Nullable Object result) {
                if (result != null) {
                    // Casts the result to ReadableMap and copies its converted entries into
                    // engineInfo.
                    Map<String, Object> map = ConversionUtil.toMap((ReadableMap) result);
                    if (map != null)
                        engineInfo.putAll(map);
                }
            }

            @Override
            public void reject(String message) {
            }

            @Override
            public void reject(String code, @Nonnull WritableMap userInfo) {
            }

            @Override
            public void reject(String code, String message) {
            }

            @Override
            public void reject(String code, String message, @Nonnull WritableMap userInfo) {
            }

            @Override
            public void reject(String code, String message, Throwable throwable) {
            }

            @Override
            public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            }

            @Override
            public void reject(String code, Throwable throwable) {
            }

            @Override
            public void reject(String code, Throwable throwable, WritableMap userInfo) {
            }

            @Override
            public void reject(Throwable throwable) {
            }

            @Override
            public void reject(Throwable throwable, WritableMap userInfo) {
            }
        });
        return engineInfo;
    }

    private Map<String, Object> getHornConfig(){
        Map<String, Object> config = new HashMap<>();
        // Only these two feature values are reported from the Horn config.
        config.put("evaUpdateTimeInterval", MRNFeatureHornConfig.INSTANCE.getEvaUpdateTimeInterval());
        config.put("createPrepareBridgeDelay", MRNFeatureHornConfig.INSTANCE.getCreatePrepareBridgeDelay());
        return config;
    }

    private Map<String, Object> getStorageInfo(){
        Map<String, Object> storageInfo = new HashMap<>();
        // Each channel in storageNames becomes one entry keyed by its name, holding null when
        // reading that channel fails.
        for (String name: storageNames){
            storageInfo.put(name, getCipStorage(name));
        }

        /*
         * KNB memory cache
         */

        try {
            // Reads StorageUtil's private mMemoryCache by reflection; get(null) requires that
            // field to be static.
            java.lang.reflect.Field field = StorageUtil.class.getDeclaredField("mMemoryCache");
            field.setAccessible(true);

            HashMap<String, String> mMemoryCache = (HashMap<String, String>) field.get(null);

            // Resets the accessible flag once the value has been read.
            field.setAccessible(false);

            storageInfo.put("knb_memory", toJson(mMemoryCache));
        } catch (NoSuchFieldException e) {
            handleError(e);
        } catch (IllegalAccessException e) {
            handleError(e);
        }

        return storageInfo;
    }

    private JSONObject getCipStorage(String name) {
        // An empty or null name gives null without touching storage.
        if (TextUtils.isEmpty(name)) return null;
        try {
            // getAll dumps every key of the channel; on any failure the error is reported and null
            // is returned, so the other channels are still read.
            return toJson(CIPStorageCenter.instance(getContext(), name).getAll());
        } catch (Throwable t) {
            handleError(t);
            return null;
        }
    }

    private Map<String, Object> getCityInfo(){
        Map<String, Object> cityInfo = new HashMap<>();
        ICityControl cityControl = CityProvider.getCityControl(getContext());
        // Resolves the located and the selected city ids to CityData; a lookup that finds nothing
        // is recorded as null instead of a name.
        CityData locationCity = cityControl.getCityData(cityControl.getLocatedCityId());
        cityInfo.put("locationCity", locationCity != null ? locationCity.cityName : null);
        CityData selectedCity = cityControl.getCityData(cityControl.getCurrentCityId());
        cityInfo.put("selectedCity", selectedCity != null ? selectedCity.cityName : null);
        return cityInfo;
    }

    /**
     * getDependencies reads the BuildConfig class of each package listed here by reflection.
     */
    private static String[] buildConfigPackages = new String[]{
                    "com.meituan.android.common.analyse",
                    "com.meituan.android.mrn",
                    "com.sankuai.meituan.android.knb",
                    "com.meituan.android.common.horn",
                    "com.meituan.android.cipstorage",
                    "com.meituan.android.common.babel",
                    "com.meituan.android.common.unionid"
    };

    /**
     * These are the CIP storage channel names that getStorageInfo dumps.
     */
    private static String[] storageNames = new String[]{
                    "mrn_default",
                    "rn_default",
                    "mrn_update",
                    "jsbridge_storage"
    };

    private List<Object> getDependencies(){
        List<Object> dependencies = new LinkedList<>();
        // Keeps one slot per package in array order; a package without a BuildConfig class leaves
        // a null slot.
        for (String packageName: buildConfigPackages){
            dependencies.add(toJson(getBuildConfigFields(packageName)));
        }
        return dependencies;
    }

    private Map<String, Object> getBuildConfigFields(String packageName){
        try {
            // Forms the class name as package plus .BuildConfig, e.g.
            // com.meituan.android.mrn.BuildConfig, and reads only its public static fields.
            return readFields(Class.forName(packageName + ".BuildConfig"), null);
        } catch (ClassNotFoundException e) {
            handleError(e);
        }
        return null;
    }

    /*
     * activity
     */

    private JSONObject buildActivityInfo(Activity activity, String action){
        JSONObject json = new JSONObject();
        // A null activity gives an empty object, which the hooks still add to pageRoutes.
        if (activity == null) return json;
        try {
            json.putOpt("name", activity.getClass().getCanonicalName());
            json.putOpt("action", action);

            Intent intent = activity.getIntent();
            // putOpt leaves out uri when the intent carries no data.
            if (intent != null)
                json.putOpt("uri", intent.getData());

            // MRNBaseActivity的url
            if (activity instanceof MRNBaseActivity) {
                // Each step is null-checked, so mrnUri appears only when the delegate, its MRNURL
                // and the Uri all exist.
                MRNSceneCompatDelegate mrnDelegate = ((MRNBaseActivity)activity).getMRNDelegate();
                if (mrnDelegate != null) {
                    MRNURL mrnurl = mrnDelegate.getMRNURL();
                    if (mrnurl != null) {
                        Uri uri = mrnurl.getUri();
                        if (uri != null)
                            json.putOpt("mrnUri", uri.toString());
                    }
                }
            }

            // 收集IMRNScene的参数
            if (activity instanceof IMRNScene) {
                IMRNScene mrnScene = (IMRNScene)activity;
                // put removes the key when the value is null, so a missing bundle or component
                // name is simply absent.
                json.put("mrnBundleName", mrnScene.getJSBundleName());
                json.put("mrnComponentName", mrnScene.getMainComponentName());

                Bundle bundle = mrnScene.getLaunchOptions();
                if (bundle != null)
                    json.put("mrnLaunchOptions", ConversionUtil.toJSONObject(bundle));
            }
        } catch (JSONException e) {
            // On a JSON error the entries added so far are kept and returned.
            handleError(e);
        }
        return json;
    }

    private static JSONObject toJson(Map map){
        // A null map gives null, which the putOpt calls then omit.
        if (map == null) return null;
        return new JSONObject(map);
    }

    @Override
    protected boolean shouldRegisterCallbacks() {
        // Returns true; the two activity hooks below are the only writers to pageRoutes.
        return true;
    }

    @Override
    protected void updateActivity(Activity activity) {
        // Appends a start entry; pageRoutes must already exist from onRegistered, or this add
        // throws a NullPointerException.
        JSONObject info = buildActivityInfo(activity, "start");
        pageRoutes.add(info);
    }

    @Override
    protected void onActivityStopped2(Activity activity) {
        // Appends a stop entry, so the list reads as a start/stop history in call order.
        JSONObject info = buildActivityInfo(activity, "stop");
        pageRoutes.add(info);
    }

    @Override
    protected void onRegistered() {
        // Each registration starts a new, empty route history and drops any earlier one.
        pageRoutes = new LinkedList<>();
    }

    /*
     * reflection
     */

    private static Map<String, Object> readFields(Class clazz, Object object){
        if (clazz == null) return null;

        Map<String, Object> result = new HashMap<>();
        // getFields returns public fields, inherited ones included; with no instance, non-static
        // fields are skipped because Field.get(null) would throw on them.
        for (Field field: clazz.getFields()){
            if (object == null && !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(object);
                result.put(field.getName(), value);
            } catch (IllegalAccessException e) {
                // An inaccessible field is printed and left out of the map.
                e.printStackTrace();
            }
        }
        return result;
    }

    private static Map<String, Object> readMethods (Class clazz, Object object){
        // Works like readZeroArgMethods but keeps full method names as keys.
        return readZeroArgMethods(clazz, object, false);
    }

    private static Map<String, Object> readZeroArgMethods(Class clazz, Object object, boolean trimGet) {
        if (clazz == null) return null;

        Map<String, Object> result = new HashMap<>();
        // getMethods returns public methods, inherited ones included; only methods without
        // parameters are invoked.
        for (Method method: clazz.getMethods()){
            try {
                if (method.getParameterTypes().length > 0)
                    continue;
                Object value = method.invoke(object);
                String name = method.getName();

                // With trimGet the first three characters of a get-prefixed name are dropped, e.g.
                // getX becomes X; other names stay as they are.
                if (trimGet && name.startsWith("get"))
                    name = name.substring(3);
                result.put(name, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // An exception thrown inside the invoked method arrives wrapped in
                // InvocationTargetException, is printed, and that key is skipped.
                e.printStackTrace();
            }
        }
        return result;
    }
}
