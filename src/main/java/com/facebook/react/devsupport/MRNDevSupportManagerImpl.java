/*
 * Dev support manager that swaps in MRN variants of the shake detector, settings, red box and FPS
 * overlay. It also leaves the dev options dialog empty. enableMRNDevSupportManagerImpl writes this
 * class's simple name into DevSupportManagerFactory.a. setDebugServerHost records the host and
 * restores the FPS, remote debug and hot reload switches from DeveloperSettingsModule.
 * reloadJSFromServer first fetches index.config from that host and loads any fonts it lists. Only
 * then does it run the base reload; on any failure it shows a Java error instead.
 */
package com.facebook.react.devsupport;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.DebugCorePackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.packagerconnection.RequestHandler;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.debug.DebugFontsUtils;
import com.meituan.android.mrn.debug.MRNDebugUtils;
import com.meituan.android.mrn.debug.module.DeveloperSettingsModule;
import com.meituan.android.mrn.utils.Callback;
import com.meituan.android.mrn.utils.FontsUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

@Keep
public class MRNDevSupportManagerImpl extends DevSupportManagerBase {

    public static void enableMRNDevSupportManagerImpl() {
        // Stores only the simple class name, not the package-qualified one.
        DevSupportManagerFactory.a  = "MRNDevSupportManagerImpl";
    }

    /**
     * Null until setDebugServerHost runs; reloadJSFromServer fails with an
     * IllegalArgumentException while it is null or empty.
     */
    private String debugHost;
    private final ReactInstanceManagerDevHelper mReactInstanceManagerHelper;

    public MRNDevSupportManagerImpl(
            Context context,
            ReactInstanceManagerDevHelper reactInstanceManagerHelper,
            @Nullable String packagerPathForJSBundleName,
            boolean enableOnCreate,
            @Nullable RedBoxHandler redBoxHandler,
            @Nullable DevBundleDownloadListener devBundleDownloadListener,
            int minNumShakes,
            @Nullable Map<String, RequestHandler> customPackagerCommandHandlers) {
        super(
                context,
                reactInstanceManagerHelper,
                packagerPathForJSBundleName,
                enableOnCreate,
                redBoxHandler,
                devBundleDownloadListener,
                minNumShakes,
                customPackagerCommandHandlers);
        mShakeDetector = new MuteShakeDetector();
        // The settings must be replaced before the server helper below is built, because that
        // helper is given mDevSettings; built earlier, it would keep the base settings.
        mDevSettings = new MRNDevInternalSettings(context, this);
        mReactInstanceManagerHelper = reactInstanceManagerHelper;

        mDevServerHelper = new DevServerHelper(mDevSettings, context.getPackageName(),
                new InspectorPackagerConnection.BundleStatusProvider() {
                    @Override
                    public InspectorPackagerConnection.BundleStatus getBundleStatus() {
                        // Read at each call, so the helper always sees the current bundle status
                        // rather than a copy from construction time.
                        return MRNDevSupportManagerImpl.this.mBundleStatus;
                    }
                });
        if (mDevSettings.j()) {
            if (!mIsSamplingProfilerEnabled) {
                toggleJSSamplingProfiler();
            } else {
                Toast.makeText(mApplicationContext, "JS Sampling Profiler was already running, so did not start the sampling profiler", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 重写，使用MRNRedBoxDialog解析堆栈
     */
    @Override
    protected RedBoxDialog createRedBoxDialog(Context context,
                                              DevSupportManager devSupportManager,
                                              @Nullable RedBoxHandler redBoxHandler) {

        return new MRNRedBoxDialog(context, devSupportManager, redBoxHandler);
    }


    /**
     * 重写，使用MRNDebugOverlayController展示FPS
     */
    @Override
    protected DebugOverlayController createDebugOverlayController(ReactContext context) {

        return new MRNDebugOverlayController(context);
    }

    /**
     * 重写, 卸载storageListener
     */
    @Override
    public void onReactInstanceDestroyed(final ReactContext mCurrentContext) {
        // The base teardown runs first, then this settings object stops listening to storage
        // changes.
        super.onReactInstanceDestroyed(mCurrentContext);
        if (mDevSettings instanceof MRNDevInternalSettings) {
            ((MRNDevInternalSettings) mDevSettings).unregisterStorageListener();
        }
    }

    /**
     * 不做操作
     */
    @Override
    public void showDevOptionsDialog() {

    }


    /**
     * 调用{@link MRNDevInternalSettings#setElementInspectorEnabled}
     */
    public void toggleElementInspector(boolean enabled) {
        // The flag is set first, then the helper's b() is called.
        mDevSettings.setElementInspectorEnabled(enabled);
        mReactInstanceManagerHelper.b();
    }

    @Override
    public void setDebugServerHost(String host) {
        super.setDebugServerHost(host);
        // Saved after the base call; configDebugBundle later uses it to locate index.config.
        debugHost = host;
        DevInternalSettings devInternalSettings = (DevInternalSettings) getDevSettings();

        boolean fpsDebugEnabled = DeveloperSettingsModule.getSwitchStatusFromLocal("debug_FpsDebugEnabled", false);
        boolean remoteJSDebugEnabled = DeveloperSettingsModule.getSwitchStatusFromLocal("debug_RemoteJSDebugEnabled", false);
        // Hot reload defaults to true while the field starts false, so the first call here usually
        // triggers onInternalSettingsChanged.
        boolean hotModuleReplacementEnabled = DeveloperSettingsModule.getSwitchStatusFromLocal("debug_HotModuleReplacementEnabled", true);
        devInternalSettings.setFpsDebugEnabled(fpsDebugEnabled);
        devInternalSettings.setRemoteJSDebugEnabled(remoteJSDebugEnabled);
        devInternalSettings.setHotModuleReplacementEnabled(hotModuleReplacementEnabled);
    }

    @Override
    public List<ReactPackage> getDevSupportPackageList() {
        return Arrays.asList(
                new RNDebugPackage(this),
                new DebugCorePackage());
    }

    @Override
    public void reloadJSFromServer(final String bundleURL) {
        // The base reload is deferred until the config request finishes, and it then runs on
        // OkHttp's callback thread rather than the caller's.
        configDebugBundle(debugHost, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MRNDevSupportManagerImpl.super.reloadJSFromServer(bundleURL);
            }

            @Override
            public void onFail(Throwable e) {
                // Any config or font error, including a missing host, reaches the user through
                // showNewJavaError with the exception's message.
                MRNDevSupportManagerImpl.this.showNewJavaError(e.getMessage(), e);
            }
        });
    }

    private void configDebugBundle(String debugHost, final Callback<Void> callback) {
        if (TextUtils.isEmpty(debugHost)) {
            callback.onFail(new IllegalArgumentException("debugHost is null"));
            return;
        }
        debugHost = debugHost.replaceFirst("https?://", "");
        IAppProvider appProvider = AppProvider.getInstance();
        String url = Uri.parse(String.format(Locale.US, "http://%s/index.config", debugHost)).buildUpon()
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("appName", appProvider.getAppName())
                .appendQueryParameter("versionCheck", MRNDebugUtils.getDependencyVersions().toString())
                .build().toString();
        final String jsServerHost = debugHost;
        // A new client is built for each reload, and the request is asynchronous.
        new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON throws and ends in onFail through the catch below.
                    JSONObject root = new JSONObject(response.body().string());
                    JSONObject data = root.optJSONObject("data");
                    // A missing data, mrnConf or fonts object skips font loading and still counts
                    // as success.
                    JSONObject mrnConf = data != null ? data.optJSONObject("mrnConf") : null;
                    JSONObject fonts = mrnConf != null ? mrnConf.optJSONObject("fonts") : null;
                    if (fonts != null) {
                        Iterator<String> it = fonts.keys();
                        while (it.hasNext()) {
                            String fontFamily = it.next();
                            String fontPath = fonts.optString(fontFamily);
                            String fontUrl = FontsUtils.joinPath(jsServerHost, fontPath);
                            if (!fontUrl.startsWith("http")) {
                                fontUrl = "http://" + fontUrl;
                            }
                            DebugFontsUtils.loadFont(AppContextGetter.getAppContext(), fontFamily, fontUrl);
                        }
                    }
                    callback.onSuccess(null);
                } catch (Throwable e) {
                    callback.onFail(e);
                }
            }
        });
    }
}
