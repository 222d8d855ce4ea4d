// Stand-in for React Native's base developer support (settings, reload, red box, dev menu, the JS
// debugger executor). There is no packager or remote JS debugger on this host: settings are kept, a
// reload downloads nothing and no executor is ever attached.
package com.facebook.react.devsupport;

import android.content.Context;

import com.facebook.common.logging.FLog;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.ShakeDetector;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;
import com.facebook.react.packagerconnection.RequestHandler;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class DevSupportManagerBase implements DevSupportManager, DevInternalSettings.Listener {

    protected final Context mApplicationContext;
    protected ShakeDetector mShakeDetector;
    protected DevInternalSettings mDevSettings;
    protected DevServerHelper mDevServerHelper;
    protected InspectorPackagerConnection.BundleStatus mBundleStatus = new InspectorPackagerConnection.BundleStatus();
    protected boolean mIsSamplingProfilerEnabled;
    private boolean mIsDevSupportEnabled;

    /** The remote-debugging executor while a JS debugger is attached; none here. */
    private WebsocketJavaScriptExecutor executor;

    public DevSupportManagerBase(Context applicationContext, ReactInstanceManagerDevHelper reactInstanceManagerHelper,
            String packagerPathForJSBundleName, boolean enableOnCreate, RedBoxHandler redBoxHandler,
            DevBundleDownloadListener devBundleDownloadListener, int minNumShakes,
            Map<String, RequestHandler> customPackagerCommandHandlers) {
        mApplicationContext = applicationContext;
        mShakeDetector = new ShakeDetector(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                showDevOptionsDialog();
            }
        });
        mDevSettings = new DevInternalSettings(applicationContext, this);
        mIsDevSupportEnabled = enableOnCreate;
    }

    @Override
    public boolean getDevSupportEnabled() {
        return mIsDevSupportEnabled;
    }

    @Override
    public void setDevSupportEnabled(boolean enabled) {
        mIsDevSupportEnabled = enabled;
    }

    @Override
    public DeveloperSettings getDevSettings() {
        return mDevSettings;
    }

    @Override
    public void onInternalSettingsChanged() {
    }

    @Override
    public void handleReloadJS() {
        reloadJSFromServer(mDevSettings.getPackagerConnectionSettings().getDebugServerHost());
    }

    /** Reloads the bundle from the packager at that URL; there is none on this host. */
    public void reloadJSFromServer(String bundleURL) {
    }

    @Override
    public void setRemoteJSDebugEnabled(boolean enabled) {
        mDevSettings.setRemoteJSDebugEnabled(enabled);
    }

    @Override
    public void setFpsDebugEnabled(boolean enabled) {
        mDevSettings.setFpsDebugEnabled(enabled);
    }

    @Override
    public void setHotModuleReplacementEnabled(boolean enabled) {
        mDevSettings.setHotModuleReplacementEnabled(enabled);
    }

    public void setDebugServerHost(String host) {
        mDevSettings.getPackagerConnectionSettings().setDebugServerHost(host);
    }

    public void toggleJSSamplingProfiler() {
        mIsSamplingProfilerEnabled = !mIsSamplingProfilerEnabled;
    }

    public void showDevOptionsDialog() {
    }

    public List<ReactPackage> getDevSupportPackageList() {
        return Collections.emptyList();
    }

    public void onReactInstanceDestroyed(ReactContext reactContext) {
    }

    /** Reports a native error of the instance (React Native shows it in its red box). */
    public void showNewJavaError(String message, Throwable e) {
        FLog.e("DevSupportManager", message, e);
    }

    protected RedBoxDialog createRedBoxDialog(Context context, DevSupportManager devSupportManager, RedBoxHandler redBoxHandler) {
        return new RedBoxDialog(context, devSupportManager, redBoxHandler);
    }

    protected DebugOverlayController createDebugOverlayController(ReactContext context) {
        return new DebugOverlayController(context);
    }
}
