/*
 * Applies automated-test settings that arrive as string extras on an Intent, then supports the
 * test harness afterwards. applyTestEnv checks each known extra on its own. It stores debug and
 * AB-test flags, rewrites the "customer" entry of a cached horn config file and records a task id
 * in localBundleList. It also defers bundle updates and bundle locking until MRNBundleManager
 * reports the matching initialization stage. The horn helpers read and write one serialized
 * format: version name, entry count, then key/value string pairs. Later, reportLoadedBundles posts
 * the loaded bundle names under the recorded task id, and containsBundle answers queries against
 * the list stored by updateBundleList.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.common.logging.FLog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.ResponseBundle;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class MRNAutoTestUtils {
    private static final String TAG = "MRNAutoTestUtils";
    /**
     * Task id taken from the "evn_get_local_mrn_bundle_list" extra; reportLoadedBundles does
     * nothing while it is null or empty.
     */
    private static String localBundleList;
    /**
     * Created lazily by the first reportLoadedBundles call that gets past its guards, under that
     * method's class lock.
     */
    private static OkHttpClient httpClient;
    private static final int connectTimeout = 60000;
    private static final int readTimeout = 20000;
    /**
     * Last list parsed by updateBundleList; it is replaced on every call and read by
     * containsBundle under the same class lock.
     */
    private static List<ResponseBundle> remoteBundles;

    /**
     * Any subset of the extras may be present. An exception escaping one step is logged without a
     * toast and skips every step after it, since they share one try block.
     */
    public static void applyTestEnv(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        try {
            if (intent.hasExtra("env_mrnDebug")) {
                // Only the exact string "1" enables the debug kit; any other value, including a
                // null extra value, stores false.
                MRNCIPStorageCenter.setBoolean2(context, "mrn_debug_kit", "1".equals(intent.getStringExtra("env_mrnDebug")));
            }

            // 评测设置
            if (intent.hasExtra("env_mrnEvaTest")) {
                final boolean isEvaTestEnv = "1".equals(intent.getStringExtra("env_mrnEvaTest"));
                if (isEvaTestEnv) {
                    try {
                        // Failures here are ignored, and a value other than "1" leaves the
                        // environment as it was rather than disabling it.
                        MRNBundleEnvironment.enableEvaTestEnv(context);
                    } catch (Throwable t) {

                    }
                }
            }

            // Abtest
            if (intent.hasExtra("env_abtest")) {
                Map<String, String> map = new HashMap<>();
                String abtestStr = intent.getStringExtra("env_abtest");

                if (!TextUtils.isEmpty(abtestStr)) {
                    // The format is "exp:group" pairs separated by commas. For example,
                    // "a:1,b:2,bad,c:" yields {a=1, b=2}, because "bad" and "c:" each split into a
                    // single part (String.split drops trailing empty strings).
                    String[] arraySplit = abtestStr.split(",");
                    if (arraySplit.length > 0) {
                        for (String abtestItem : arraySplit) {
                            String[] kv = abtestItem.split(":");
                            if (kv.length > 0 && kv.length == 2) {
                                String expKey = kv[0];
                                String groupKey = kv[1];
                                if (!TextUtils.isEmpty(expKey) && !TextUtils.isEmpty(groupKey)) {
                                    map.put(expKey, groupKey);
                                }
                            }
                        }
                    }
                }
                // Storage is written only when at least one valid pair survived. The switcher
                // value 1 is written alongside the JSON-serialized map, both under the "status"
                // channel.
                if (map.size() > 0) {
                    try {
                        CIPStorageSPAdapter cipStorageSPAdapter =
                                CIPStorageSPAdapter.wrap(CIPStorageCenter.instance(context, "mtplatform_status", 1));
                        cipStorageSPAdapter.setInteger("abtestv2_setting_switcher_pref", 1, "status");
                        cipStorageSPAdapter.setString("abtestv2_dev_config_pref", new Gson().toJson(map), "status");
                    } catch (JsonParseException e) {

                    }
                }
            }

            if (intent.hasExtra("env_hornDic")) {
                String customerStr = intent.getStringExtra("env_hornDic");
                if (!TextUtils.isEmpty(customerStr)) {
                    try {
                        // The JSON must be an object with exactly one key, the horn module name;
                        // its value is serialized back to JSON and stored as that module's
                        // customer string.
                        Map<String, Object> map = (new Gson()).fromJson(customerStr, new TypeToken<Map<String, Object>>() {}.getType());
                        if (map != null && map.size() == 1) {
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                MRNAutoTestUtils.saveHornCustomer(context.getApplicationContext(), entry.getKey(), (new Gson()).toJson(entry.getValue()));
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            if (intent.hasExtra("evn_get_local_mrn_bundle_list")) {
                localBundleList = intent.getStringExtra("evn_get_local_mrn_bundle_list");
            }

            if (intent.hasExtra("env_bundles")) {
                final String bundles = intent.getStringExtra("env_bundles");
                if (!TextUtils.isEmpty(bundles)) {
                    // Deferred because updateBundleList hands the bundles to MRNUpdater, which
                    // runs only once business initialization has happened; failures inside are
                    // logged without a toast.
                    MRNBundleManager.createInstance(context.getApplicationContext()).executeWhenBusinessInitialized(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MRNAutoTestUtils.updateBundleList(bundles);
                            } catch (Exception e) {
                                logErrorAndToast(context, TAG, "MRN自动化测试运行失败", e, false);
                            }
                        }
                    });
                }
            }

            if (intent.hasExtra("env_lock_mrn_bundle")) {
                // Locking waits for base initialization; isDebug false means the results are only
                // logged and not toasted.
                MRNBundleManager.createInstance(context.getApplicationContext()).executeWhenBaseInitialized(new Runnable() {
                    @Override
                    public void run() {
                        lockMrnBundles(context, intent, false);
                    }
                });
            }
        } catch (Exception e) {
            logErrorAndToast(context, TAG, "MRN自动化测试运行失败", e, false);
        }
    }

    /**
     * Holder for one lock request: bundle name, version string, and whether it targets the product
     * environment.
     */
    private static class Tuple<X, Y, Z> {
        public X bundleName;
        public Y version;
        public Z isProduct;

        public Tuple(X x, Y y, Z z) {
            this.bundleName = x;
            this.version = y;
            this.isProduct = z;
        }
    }

    /**
     * Parses the JSON in the "env_lock_mrn_bundle" extra, builds one fetch per entry and runs the
     * fetches in sequence. Malformed JSON, or an entry lacking bundleName or version, throws
     * before any fetch starts and is reported as a format error.
     */
    private static void lockMrnBundles(final Context context, Intent intent, final Boolean isDebug) {
        try {
            String lockConfigJsonStr = intent.getStringExtra("env_lock_mrn_bundle");
            JSONObject lockConfigJson = new JSONObject(lockConfigJsonStr);

            List<Tuple<String, String, Boolean>> lockConfigList = new ArrayList<>();

            JSONArray testEnvArray = lockConfigJson.optJSONArray("bundle_list_test_env");
            if (testEnvArray != null) {
                for (int i = 0; i < testEnvArray.length(); i++) {
                    JSONObject object = testEnvArray.getJSONObject(i);
                    String bundleName = object.getString("bundleName");
                    String version = object.getString("version");
                    // Test-environment entries are added first, so they are fetched before product
                    // entries.
                    lockConfigList.add(new Tuple<>(bundleName, version, false));
                }
            }

            JSONArray prodEnvArray = lockConfigJson.optJSONArray("bundle_list_prod_env");
            if (prodEnvArray != null) {
                for (int i = 0; i < prodEnvArray.length(); i++) {
                    JSONObject object = prodEnvArray.getJSONObject(i);
                    String bundleName = object.getString("bundleName");
                    String version = object.getString("version");
                    lockConfigList.add(new Tuple<>(bundleName, version, true));
                }
            }

            Observable<MRNBundle> ob = null;

            // concatWith chains the fetches so each starts only after the previous one completes;
            // an error in one stops the rest and goes to onError.
            for (Tuple<String, String, Boolean> tuple : lockConfigList) {
                Observable<MRNBundle> oobb = MRNTestUtils.getSpecifiedBundle(tuple.bundleName, tuple.version, tuple.isProduct ? "product" : "test");
                if (ob == null) {
                    ob = oobb;
                } else {
                    ob = ob.concatWith(oobb);
                }
            }

            // ob stays null when both arrays are missing or empty; then nothing is subscribed and
            // nothing is reported.
            if (ob != null) {
                ob.subscribeOn(Schedulers.io()).subscribe(new Observer<MRNBundle>() {

                    @Override
                    public void onCompleted() {
                        String message = "自动锁定 bundle 成功";
                        logAndToast(context, TAG, message, isDebug);
                    }


                    @Override
                    public void onError(Throwable error) {
                        String message = "自动锁定 bundle: fail";
                        logErrorAndToast(context, TAG, message, error, isDebug);
                    }

                    @Override
                    public void onNext(MRNBundle mrnBundle) {
                        // Reports each bundle as it arrives, before onCompleted reports the whole
                        // run.
                        notifyLocked(mrnBundle);
                    }

                    public void notifyLocked(MRNBundle bundle) {
                        String message = String.format("自动锁定 bundle 成功：%s(%s)", bundle.name, bundle.version);
                        logAndToast(context, TAG, message, isDebug);
                    }
                });
            }
        } catch (Throwable e) {
            String messsage = "自动锁定 bundle: fail 格式错误";
            logErrorAndToast(context, TAG, messsage, e, isDebug);
        }
    }

    /**
     * Always logs at info level. A toast appears only when isToast is true and the app channel
     * matches one of two names. It is posted to the main looper because callers may run on an io
     * scheduler thread.
     */
    private static void logAndToast(final Context context, final String tag, final String message, final Boolean isToast) {
        FLog.i(tag, message);
        if (!isToast) {
            return;
        }

        String channel = AppProvider.getInstance().getChannel();
        if (("meituaninternaltest".equals(channel) || "Android".equals(channel))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), String.format("%s: %s", tag, message), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Uses the same gating as logAndToast, but logs at error level with the throwable and shows a
     * long toast that appends the throwable's message.
     */
    private static void logErrorAndToast(final Context context, final String tag, final String message, final Throwable throwable, final Boolean isToast) {
        FLog.e(tag, message, throwable);
        if (!isToast) {
            return;
        }

        String channel = AppProvider.getInstance().getChannel();
        if (("meituaninternaltest".equals(channel) || "Android".equals(channel))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String newMsg = String.format("%s (%s)", message, throwable.getMessage());
                    Toast.makeText(context.getApplicationContext(), String.format("%s: %s", tag, newMsg), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Replaces only the "customer" entry, removing all spaces and newlines from the value, so "\"a
     * b\"" becomes "\"ab\"". A missing file reads as an empty map, so the rewritten file then
     * holds just this entry.
     */
    public static void saveHornCustomer(Context context, String hornModule, String companyName) {
        Map<String, String> config = loadHornConfig(context, hornModule);
        if (config != null) {
            config.put("customer", companyName.replaceAll(" ", "").replaceAll("\n", ""));
            writeHornConfig(context, config, hornModule);
        }
    }

    /**
     * Returns null for a null name or if reading throws; otherwise it returns whatever
     * readHornConfig produced.
     */
    public static Map<String, String> loadHornConfig(Context context, @NonNull String jsonName) {
        if (jsonName == null) return null;
        try {
            return readHornConfig(context, jsonName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty map for a null context, an empty name or a missing file. Any read error is
     * swallowed, and the entries read before the error are returned.
     */
    private static Map<String, String> readHornConfig(Context context, String jsonName) {
        if (context == null) return new HashMap<>();
        if (TextUtils.isEmpty(jsonName)) return new HashMap<>();
        ObjectInputStream in = null;
        Map<String, String> readMap = new HashMap<>();
        try {
            File configFile = hornConfigFile(context, jsonName);

            if (!configFile.exists()) return new HashMap<>();
            in = new ObjectInputStream(new FileInputStream(configFile));

            // skip the stored app version name
            in.readUTF();

            final int size = in.readInt();

            int i = 0;
            // i advances by 2 per key/value pair against a limit of size*2, so exactly size pairs
            // are read, matching the count written by writeHornConfig.
            while (i < size * 2) {
                String key = (String) in.readObject();
                String value = (String) in.readObject();
                readMap.put(key, value);
                i = i + 2;
            }
        } catch (Throwable t) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return readMap;
    }

    /**
     * Prefers the file under "hornTest" once it exists. writeHornConfig always writes there, so
     * after the first write every later read sees the test copy instead of the "horn" one.
     */
    private static File hornConfigFile(Context context, String appName) {
        File pathTest = new File(context.getCacheDir() + "/hornTest", "final_horn_config_" + appName);
        if (pathTest.exists()) {
            return new File(context.getCacheDir() + "/hornTest", "final_horn_config_" + appName);
        } else {
            return new File(context.getCacheDir() + "/horn", "final_horn_config_" + appName);
        }
    }

    private static void writeHornConfig(Context context, @Nullable Map<String, String> config, String jsonName) {
        ObjectOutputStream out = null;
        try {
            if (TextUtils.isEmpty(jsonName)) return;
            if (config == null) return;

            // Always targets the test copy; any existing file is deleted and recreated so no bytes
            // from an older, longer file remain.
            File configFile = new File(context.getCacheDir() + "/hornTest", "final_horn_config_" + jsonName);
            if (configFile.exists()) configFile.delete();
            configFile.getParentFile().mkdirs();
            configFile.createNewFile();

            out = new ObjectOutputStream(new FileOutputStream(configFile));

            // This layout must match readHornConfig exactly: a UTF version name, an int count,
            // then key and value objects alternating.
            out.writeUTF(getAppVersionName(context));
            out.writeInt(config.size());

            Set<Map.Entry<String, String>> entries = config.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                out.writeObject(entry.getKey());
                out.writeObject(entry.getValue());
            }
            out.flush();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Returns "" for a null context or a failed lookup, so the header written by writeHornConfig
     * still has a value.
     */
    private static String getAppVersionName(Context context) {
        if (context == null) return "";
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            packageInfo = pm.getPackageInfo(context.getPackageName(), 16384);
            versionName = packageInfo.versionName;
        } catch (Throwable e) {
        }
        return versionName;
    }

    /**
     * Returns early in online environments, without a React instance manager, or before a task id
     * was received. Synchronized so lazy client creation and reads of the static fields do not
     * race.
     */
    public static synchronized void reportLoadedBundles(ReactInstanceManager reactInstanceManager) {
        if (Environments.isOnline() || reactInstanceManager == null || TextUtils.isEmpty(localBundleList)) {
            return;
        }
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            httpClient.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            httpClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
            // A write timeout of 0 means OkHttp applies no write timeout.
            httpClient.setWriteTimeout(0, TimeUnit.MILLISECONDS);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("task_id", localBundleList);
            JSONArray jsonArray = new JSONArray();
            // Bundles are collected only when the catalyst instance is a CatalystInstanceImpl;
            // otherwise an empty "bundles" array is sent.
            if (reactInstanceManager.getCurrentReactContext() != null &&
                    reactInstanceManager.getCurrentReactContext().getCatalystInstance() instanceof CatalystInstanceImpl) {
                List<String> bundleNames = reactInstanceManager.getCurrentReactContext().getCatalystInstance().getLoadedJSList();
                if (bundleNames != null && bundleNames.size() > 0) {
                    for (String bundle : bundleNames) {
                        // loaded paths look like .../mrn/assets/<name>_<version>/index.js
                        String bundleNameSegment = bundle.split("mrn/assets/")[1].split("/index.js")[0];
                        // Splitting at the last underscore keeps names that contain underscores:
                        // ".../mrn/assets/rn_group_home_1.2.3/index.js" gives name "rn_group_home"
                        // and version "1.2.3".
                        int index = bundleNameSegment.lastIndexOf("_");
                        String bundleName = bundleNameSegment.substring(0, index);
                        String version = bundleNameSegment.substring(index + 1);
                        JSONObject object = new JSONObject();
                        object.put("bundleName", bundleName);
                        object.put("bundleVersion", version);
                        jsonArray.put(object);
                    }
                }
            }
            json.put("bundles", jsonArray);
            // Posts {"task_id": ..., "bundles": [...]} as JSON. The call is asynchronous, and both
            // callbacks ignore the outcome.
            Request request = new Request.Builder()
                    .url("http://203.0.113.10:8001/callbackBundleList")
                    .post(RequestBody.create(MediaType.parse("application/json"), json.toString()))
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) {
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object whose "bundles" field is an array of ResponseBundle. Invalid JSON
     * throws out of this method and is logged by the caller in applyTestEnv. The stored list is
     * replaced even when it ends up null or empty, but only a non-empty list is applied.
     */
    public synchronized static void updateBundleList(String bundleListStr) {
        if (TextUtils.isEmpty(bundleListStr)) {
            return;
        }
        JsonElement jsonElement = new JsonParser().parse(bundleListStr);
        remoteBundles = new Gson().fromJson(
                jsonElement.getAsJsonObject().get("bundles"), new TypeToken<List<ResponseBundle>>() {
                }.getType()
        );
        if (remoteBundles != null && remoteBundles.size() > 0) {
            MRNUpdater.getInstance().applyBundles(remoteBundles);
        }
    }

    /**
     * Matches name and version exactly against the last stored list; returns false when no list is
     * stored or either argument is empty.
     */
    public synchronized static boolean containsBundle(String bundleName, String version) {
        if (remoteBundles == null || remoteBundles.size() <= 0 || TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(version)) {
            return false;
        }
        for (ResponseBundle responseBundle : remoteBundles) {
            if (responseBundle != null
                    && TextUtils.equals(bundleName, responseBundle.name)
                    && TextUtils.equals(version, responseBundle.version)) {
                return true;
            }
        }
        return false;
    }
}
