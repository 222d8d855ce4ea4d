/*
 * Opens MRN container pages and the MRN debug page, fetches a remote debug configuration, and
 * keeps the online debug bundle installed. Every page-opening overload ends in startMRNActivity.
 * It builds an mrn_internal Uri from biz, entry and component plus extra query parameters, then
 * starts the chosen container. The debug-page helpers copy the current page's Uri and scene state
 * into those parameters. The server-config path downloads index.config, stores its moduleName,
 * then opens that module on the UI thread. loadDebugBundle and checkDebugBundleUpdate share
 * lastUpdateCheckTime to space out background update checks of the debug bundle.
 */
package com.meituan.android.mrn.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.debug.holder.PrinterHolder;
import com.facebook.debug.tags.ReactDebugOverlayTags;
import com.facebook.react.bridge.UiThreadUtil;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.UpdateProvider;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.update.BundleInstallListener;
import com.meituan.android.mrn.update.MRNCheckUpdateRequest;
import com.meituan.android.mrn.update.MRNCheckUpdateResponse;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.mrn.update.RequestBundleInfo;
import com.meituan.android.mrn.update.ResponseBundle;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.UIThreadUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 检查，更新，安装服务器 debug bundle
 */
public final class MRNDebugUtils {

    /**
     * Split on "_" with limit 3, this name gives biz "mrn" and entry "mrn-debug", the same pair
     * that startDebugActivity opens.
     */
    public static final String MRN_DEBUG_BUNDLE_NAME = "rn_mrn_mrn-debug";

    public static final String DISABLE_ENGINE_REUSE_KEY = "mrn_disable_engine_reuse";
    public static final String SERVER_COMPONENT_KEY = "mrn_server_component";

    private static final String DEBUG_TARGET_ENGINE_ID_KEY = "debugTargetEngineId";
    private static final String DEBUG_TARGET_PAGE_ID_KEY = "debugTargetPageId";
    private static final String START_PAGE_KEY = "startPage";
    private static final String DEBUG_OPEN_CONTAINER_KEY = "debugOpenContainer";

    /**
     * 上次检查更新时间
     */
    private static long lastUpdateCheckTime = -1;

    /**
     * bundle 更新检查时间间隔 10min
     */
    private static final long UPDATE_CHECK_INTERVAL = 10 * 60_000;

    /**
     * Passes no activity class, so the page always opens in MRNBaseActivity.
     */
    public static void openMRNPage(Context context, String biz, String entry, String component, Map<String, String> params) {
        openMRNPageWithActivity(context, null, biz, entry, component, params);
    }

    /**
     * Opens a bundle's page by the bundle's name ("rn_<biz>_<entry>") in the given container. The
     * container loads the bundle's installed version; the version is not read.
     */
    public static void openMRNPage(Context context, Class<? extends Activity> activityClass, String bundleName, String bundleVersion,
            String component, Map<String, String> params) {
        // The limit of 3 keeps any later underscores in the entry: "rn_a_b_c" gives biz "a" and
        // entry "b_c". The first part is never checked.
        String[] nameParts = bundleName == null ? new String[0] : bundleName.split("_", 3);
        // A null name, or one with fewer than two underscores, fails here instead of yielding an
        // empty biz or entry.
        if (nameParts.length != 3) {
            throw new IllegalArgumentException("bundleName 格式错误: " + bundleName);
        }
        openMRNPageWithActivity(context, activityClass, nameParts[1], nameParts[2], component, params);
    }

    public static void openMRNPageWithActivity(Context context, Class<? extends Activity> activityClass, String biz, String entry, String component,
            Map<String, String> params) {
        startMRNActivity(context, activityClass, biz, entry, component, params, null);
    }

    /**
     * Explicit biz, entry and component take precedence over the same keys in params. All three
     * must be non-empty after that fallback, and a null context throws instead of being ignored.
     */
    public static void startMRNActivity(Context context, Class<? extends Activity> activityClass, String biz, String entry, String component,
            Map<String, String> params, Bundle launchOptions) {
        if (context == null) {
            throw new IllegalArgumentException("context 参数不能为空");
        }

        // For example, biz null with params {mrn_biz: "x"} resolves biz to "x", while a non-null
        // biz argument ignores params' mrn_biz.
        if (params != null) {
            if (biz == null) {
                biz = params.get("mrn_biz");
            }
            if (entry == null) {
                entry = params.get("mrn_entry");
            }
            if (component == null) {
                component = params.get("mrn_component");
            }
        }

        // Checked after the fallback, so a missing key in both the arguments and params ends in
        // IllegalArgumentException.
        if (TextUtils.isEmpty(biz) || TextUtils.isEmpty(entry) || TextUtils.isEmpty(component)) {
            throw new IllegalArgumentException("参数不能为空");
        }

        Uri.Builder builder = Uri.parse("mrn_internal://mrn/mrn").buildUpon();
        builder.appendQueryParameter("mrn_biz", biz);
        builder.appendQueryParameter("mrn_entry", entry);
        builder.appendQueryParameter("mrn_component", component);

        if (params != null) {
            for (Map.Entry<String, String> entry1 : params.entrySet()) {
                String key = entry1.getKey();
                // These three keys are already appended above, so skipping them keeps the Uri from
                // carrying each key twice.
                if ("mrn_biz".equals(key) || "mrn_entry".equals(key) || "mrn_component".equals(key)) {
                    continue;
                }
                String value = entry1.getValue();
                // Null and empty values are dropped, so such keys never reach the container Uri.
                if (!TextUtils.isEmpty(value)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
        Class targetActivity = MRNBaseActivity.class;
        // A caller's activity class is used only if it implements IMRNScene; any other class, or
        // null, falls back to MRNBaseActivity.
        if (activityClass != null && IMRNScene.class.isAssignableFrom(activityClass)) {
            targetActivity = activityClass;
        }

        Intent intent = new Intent(context, targetActivity);

        // Launch options travel as intent extras, separate from the Uri query.
        if (launchOptions != null) {
            intent.putExtras(launchOptions);
        }
        intent.setData(builder.build());

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openDebugPageForContext(Context context) {
        startDebugActivity(context, null, null, null);
    }

    public static void openDebugPage(Context context, String startPage, String debugOpenContainer) {
        openDebugPageWithDelegate(context, null, startPage, debugOpenContainer);
    }

    public static void openDebugPageWithDelegate(Context context, MRNSceneCompatDelegate delegate, String startPage, String debugOpenContainer) {
        HashMap<String, String> params = new HashMap<>();
        params.put(START_PAGE_KEY, startPage);
        params.put(DEBUG_OPEN_CONTAINER_KEY, debugOpenContainer);
        startDebugActivity(context, null, delegate, params);
    }

    public static void openDebugPageWithActivity(Context context, Class<? extends Activity> activityClass) {
        startDebugActivity(context, activityClass, null, null);
    }

    public static void openDebugPageWithDelegateAndActivity(Context context, Class<? extends Activity> activityClass, MRNSceneCompatDelegate delegate) {
        startDebugActivity(context, activityClass, delegate, null);
    }

    /**
     * Unlike startMRNActivity, a null context is ignored silently here. The collected debugTarget*
     * values let the debug page know which page it was opened from.
     */
    private static void startDebugActivity(Context context, Class<? extends Activity> activityClass, MRNSceneCompatDelegate delegate,
            Map<String, String> params) {
        if (context == null) {
            return;
        }
        Map<String, String> debugParams = new HashMap<>();
        Bundle launchOptions = new Bundle();
        if (params != null) {
            debugParams.putAll(params);
        }
        // The calling page's own Uri is passed on whole, so the debug page can rebuild the
        // target's biz, entry and component.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                Uri oldUri = intent.getData();
                if (oldUri != null) {
                    debugParams.put("debugTargetUri", oldUri.toString());
                }
            }
        }
        if (delegate != null) {
            // The engine and page ids are set together, and only when the caller supplied no
            // engine id and the delegate has an MRN instance.
            if (debugParams.get(DEBUG_TARGET_ENGINE_ID_KEY) == null && delegate.getMRNInstance() != null) {
                debugParams.put(DEBUG_TARGET_ENGINE_ID_KEY, delegate.getMRNInstance().getEngineId());
                debugParams.put(DEBUG_TARGET_PAGE_ID_KEY, String.valueOf(delegate.getRootTag()));
            }
            debugParams.put("debugTargetBundleName", delegate.getBundleName());
            debugParams.put("debugTargetMainComponentName", delegate.getMainComponentName());
            if (delegate.getMRNInstance() != null) {
                debugParams.put("debugTargetIsDeveloperSupport", String.valueOf(delegate.getMRNInstance().isDeveloperSupport()));
            }
            if (delegate.getReactRootView() != null) {
                // The target's app properties go in as a JSON string extra, not a query parameter,
                // so nested values survive.
                Bundle targetLaunchOptions = delegate.getReactRootView().getAppProperties();
                if (targetLaunchOptions != null) {
                    launchOptions.putString("debugTargetLaunchOptions", ConversionUtil.toJSONObject(targetLaunchOptions).toString());
                }
            }
        }

        // Fixed biz, entry and component select the debug bundle named by MRN_DEBUG_BUNDLE_NAME.
        MRNDebugUtils.startMRNActivity(context, activityClass, "mrn", "mrn-debug", "mrndebug", debugParams, launchOptions);
    }

    /**
     * Passes no activity class, so the module opens in MRNBaseActivity.
     */
    public static JSONObject fetchRemoteDebugConfig(Context context, String serverAddress, @Nullable HashMap<String, Object> debugParams)
            throws JSONException, IOException {
        return loadDebugConfigFromServer(context, null, serverAddress, debugParams);
    }

    /**
     * Builds a fixed map of package names to strings. loadDebugConfigFromServer sends it as the
     * versionCheck query parameter.
     */
    public static JSONObject getDependencyVersions() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("react-native-webview", "10.9.0.7");
            jsonObject.put("react-native-netinfo", "5.9.7.3");
            jsonObject.put("react-native-linear-gradient", "2.5.6.3");
            jsonObject.put("react-native-svg", "12.1.0.1");
            jsonObject.put("react-native-art", "1.2.0.2");
            jsonObject.put("react-native-cameraroll", "4.0.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 从服务器上拉取配置参数，并加入到上下文中
     *
     * @param context        上下文对象，必传，否则无法显示debug的Toast
     * @param serverAddress  服务器地址
     * @param debugParams 需要附加到参数中的内容
     * @return 配置内容
     * @throws JSONException 如果服务的返回结果不可以解析为JSONObject
     */
    @Nullable
    public static JSONObject loadDebugConfigFromServer(
            @NonNull final Context context,
            Class<? extends Activity> activityClass,
            String serverAddress,
            @Nullable Map<String, Object> debugParams
    ) throws JSONException, IOException {
        // A null context or an empty address returns null without any request.
        if (context == null || TextUtils.isEmpty(serverAddress)) {
            return null;
        }

        serverAddress = serverAddress.replaceFirst("https?://", "");
        BundleDebugServerHostManager.instance.setDebugHttpHost(serverAddress);
        IAppProvider appProvider = AppProvider.getInstance();
        String homeUrl = String.format(Locale.US, "http://%s/index.config", serverAddress);
        Uri.Builder builder = Uri.parse(homeUrl).buildUpon();
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("appName", appProvider.getAppName());
        builder.appendQueryParameter("versionCheck", getDependencyVersions().toString());
        String url = builder.build().toString();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // The OkHttp call is synchronous and blocks this thread, so callers must stay off the
        // Android main thread.
        Response response = client.newCall(request).execute();
        JSONObject json = new JSONObject(response.body().string());

        // Caller values are copied into data.initialProperties as strings, overwriting server keys
        // of the same name; null values are skipped. Nothing is merged if "data" or
        // "initialProperties" is absent.
        if (debugParams != null && json.has("data")) {
            JSONObject configData = json.getJSONObject("data");
            if (configData != null && configData.has("initialProperties")) {
                JSONObject initialProperties = configData.getJSONObject("initialProperties");
                for (Map.Entry<String, Object> entry : debugParams.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value != null) {
                        initialProperties.put(key, value.toString());
                    }
                }
                configData.put("initialProperties", initialProperties);
            }
        }

        PrinterHolder.getPrinter().logMessage(ReactDebugOverlayTags.RN_CORE, "RNCore: load from Server");
        // Unlike the guarded merge above, a missing "data" object or "moduleName" throws
        // JSONException here, before anything is stored or opened.
        final JSONObject data = json.getJSONObject("data");
        final String moduleName = data.getString("moduleName");
        if (!TextUtils.isEmpty(moduleName)) {
            // The module name is persisted under SERVER_COMPONENT_KEY for later reads.
            MRNCIPStorageCenter.setString2(context, SERVER_COMPONENT_KEY, moduleName);
        }

        // The page is opened asynchronously, so this method returns before the page starts. An
        // exception during opening is shown as a long toast rather than thrown.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    startModuleFromServer(context, activityClass, moduleName, data.getJSONObject("initialProperties"));
                } catch (Throwable e) {
                    e.printStackTrace();
                    UIThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = String.format("出错啦！\n%s", e.getMessage());
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        // Returns the full response, including any caller values merged into initialProperties.
        return json;
    }

    /**
     * Turns the server's initial properties into query parameters and opens moduleName, marked
     * with mrn_debug=true.
     */
    private static void startModuleFromServer(Context context, Class<? extends Activity> activityClass, String moduleName, JSONObject initialProperties) {
        if (context == null || TextUtils.isEmpty(moduleName)) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            } else if (TextUtils.isEmpty(moduleName)) {
                throw new IllegalArgumentException("moduleName is empty");
            }
        }

        Map<String, String> params = new HashMap<>();
        // optString turns every property value into a string, so nested objects arrive as their
        // JSON text.
        if (initialProperties != null) {
            Iterator<String> it = initialProperties.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = initialProperties.optString(key);
                params.put(key, value);
            }
        }

        params.put("mrn_debug", "true");
        // Biz and entry are null here, so startMRNActivity takes them from the mrn_biz and
        // mrn_entry properties. If the server omitted them, it throws, and the caller's toast
        // reports it.
        openMRNPageWithActivity(context, activityClass, null, null, moduleName, params);
    }

    /**
     * 加载线上调试的 bundle
     */
    public static void loadDebugBundle() throws Throwable {
        // With a valid local debug bundle, this returns at once and starts a background check at
        // most every 10 minutes. Without one, it blocks until the check-and-install finishes and
        // rethrows any failure.
        long currentTime = System.currentTimeMillis();
        MRNBundle debugBundle = MRNBundleManager.sharedInstance().getBundle(MRN_DEBUG_BUNDLE_NAME);

        // 本地 debug bundle 可用时按间隔在后台检查更新，否则阻塞等待安装完成
        if (MRNBundleUtils.isValidBundle(debugBundle)) {
            // lastUpdateCheckTime starts at -1, so the first call always checks. A call 5 minutes
            // (300000 ms) after a check skips; one 10 minutes later checks again.
            if (currentTime - lastUpdateCheckTime >= UPDATE_CHECK_INTERVAL) {
                lastUpdateCheckTime = currentTime;
                // The result and any error are dropped, so the caller keeps using the current
                // local bundle.
                checkDebugBundleUpdate().subscribe(new Action1<MRNBundle>() {
                    @Override
                    public void call(MRNBundle mrnBundle) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
            }
            return;
        } else {
            // The AtomicReference carries the error out of the subscriber callback, so it can be
            // rethrown after the blocking subscribe returns.
            final AtomicReference<Throwable> error = new AtomicReference<>();
            lastUpdateCheckTime = currentTime;
            // toBlocking makes this thread wait until the io-scheduled update chain completes or
            // fails.
            checkDebugBundleUpdate().toBlocking().subscribe(new Action1<MRNBundle>() {
                @Override
                public void call(MRNBundle mrnBundle) {
                    onBundleLoaded(mrnBundle);
                }

                public void onBundleLoaded(MRNBundle bundle) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onLoadError(throwable);
                }

                public void onLoadError(Throwable throwable) {
                    error.set(throwable);
                }
            });
            // The install failure, or the empty-list RuntimeException, reaches the caller here.
            if (error.get() != null) {
                throw error.get();
            }
        }
    }


    /**
     * 检查 bundle 更新
     */
    private static Observable<MRNBundle> checkDebugBundleUpdate() {
        // Asks the update API about the debug bundle only, then installs each returned bundle in
        // order, emitting each installed MRNBundle. Work runs on Schedulers.io, and an empty or
        // null response ends with an error.
        Map<String, String> queryParams;
        queryParams = UpdateProvider.getUpdateProvider().getQueryMap();
        if (queryParams == null) {
            queryParams = new HashMap<>();
        }
        // Restricts the check to the debug bundle's name.
        queryParams.put("bundleNames", MRN_DEBUG_BUNDLE_NAME);

        // http 请求需要的参数
        MRNBundle debugBundle = MRNBundleManager.sharedInstance().getBundle(MRN_DEBUG_BUNDLE_NAME);
        List<RequestBundleInfo> bundles = null;
        // The locally installed version is reported when present. With no local bundle, the list
        // is sent as null.
        if (debugBundle != null) {
            bundles = Collections.singletonList(RequestBundleInfo.fromMRNBundle(debugBundle, null));
        }

        // The device UUID is replaced by an empty string when the provider returns null.
        MRNCheckUpdateRequest body = new MRNCheckUpdateRequest("Android", "group", "1100080200", "", "3.1214.407",
                "0.63.3", AppProvider.getInstance().getUUID() == null ? "" : AppProvider.getInstance().getUUID(), bundles);


        Context context = AppContextGetter.getAppContext();
        // The current city id from the application context goes with the request.
        return MRNUpdater.getInstance().getUpdateApi()
                .checkUpdate(CityProvider.getCityControl(context).getCurrentCityId(), queryParams, body)
                .flatMap(new Func1<MRNCheckUpdateResponse, Observable<? extends ResponseBundle>>() {
                    @Override
                    public Observable<? extends ResponseBundle> call(MRNCheckUpdateResponse checkUpdateResponse) {
                        return toBundleList(checkUpdateResponse);
                    }

                    /**
                     * 取出需要更新的 bundle 列表，为空时抛出异常
                     */
                    public Observable<? extends ResponseBundle> toBundleList(MRNCheckUpdateResponse checkUpdateResponse) {
                        // Throwing inside flatMap turns into onError on the stream, which
                        // loadDebugBundle rethrows on its blocking path.
                        if (checkUpdateResponse == null
                                || checkUpdateResponse.body == null
                                || checkUpdateResponse.body.bundles == null
                                || checkUpdateResponse.body.bundles.size() <= 0) {
                            throw new RuntimeException("The bundle list is empty!");
                        }
                        return Observable.from(checkUpdateResponse.body.bundles);
                    }
                })
                .concatMap(new Func1<ResponseBundle, Observable<MRNBundle>>() {
                    @Override
                    public Observable<MRNBundle> call(ResponseBundle responseBundle) {
                        // concatMap installs bundles one after another in response order, never in
                        // parallel.
                        return createBundleObservable(responseBundle);
                    }

                    /**
                     * 安装 bundle
                     */
                    public Observable<MRNBundle> createBundleObservable(final ResponseBundle responseBundle) {
                        // Installation starts only on subscription, and the listener callbacks
                        // drive the subscriber.
                        return Observable.create(new Observable.OnSubscribe<MRNBundle>() {
                            @Override
                            public void call(Subscriber subscriber) {
                                installBundle(subscriber);
                            }

                            public void installBundle(final Subscriber<? super MRNBundle> subscriber) {
                                // 安装 debug bundle
                                MRNUpdater.getInstance().getBundleInstaller().installBundle(responseBundle, true, new BundleInstallListener() {
                                    @Override
                                    public void onInstallSuccess(@NonNull BundleInstallSuccessEvent event) {
                                        // Emits the bundle looked up by the response's name and
                                        // version, then completes this inner stream.
                                        subscriber.onNext(MRNBundleManager.sharedInstance().getBundle(responseBundle.name, responseBundle.version));
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onInstallFail(@NonNull BundleInstallFailEvent event) {
                                        // An install failure ends the whole stream with that
                                        // error, so later bundles are not installed.
                                        subscriber.onError(event.error);
                                    }

                                    @Override
                                    public void onInstallStart(@NonNull BundleInstallStartEvent event) {
                                    }
                                });

                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io());
    }

}
