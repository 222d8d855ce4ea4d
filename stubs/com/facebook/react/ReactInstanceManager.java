// Stand-in for the React Native instance manager: builds the React context of one instance with the
// native modules of its packages. There is no JS engine, so no bundle code runs.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private final DevSupportManager mDevSupportManager;
    private volatile ReactContext mCurrentReactContext;

    public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, boolean useDeveloperSupport) {
        mApplicationContext = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
        mPackages = packages == null ? Collections.<ReactPackage>emptyList() : new ArrayList<>(packages);
        mDevSupportManager = new DevSupport(useDeveloperSupport);
    }

    /** Creates the React context (once): registers core and package modules, then initializes them. */
    public synchronized ReactContext createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return mCurrentReactContext;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        CatalystInstanceImpl catalystInstance = new CatalystInstanceImpl();
        reactContext.initializeWithInstance(catalystInstance);
        // Only these two core modules are registered here. React Native first registers its whole
        // core package, which has many more modules than these two.
        catalystInstance.registerNativeModule(new UIManagerModule(reactContext));
        catalystInstance.registerNativeModule(new DeviceEventManagerModule(reactContext));
        for (ReactPackage reactPackage : mPackages) {
            List<NativeModule> modules = reactPackage.createNativeModules(reactContext);
            if (modules != null) {
                for (NativeModule module : modules) {
                    catalystInstance.registerNativeModule(module);
                }
            }
            List<ViewManager> viewManagers = reactPackage.createViewManagers(reactContext);
            if (viewManagers != null) {
                mViewManagers.addAll(viewManagers);
            }
        }
        catalystInstance.initializeNativeModules();
        mCurrentReactContext = reactContext;
        return reactContext;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public synchronized List<ViewManager> getViewManagers() {
        return new ArrayList<>(mViewManagers);
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>(mPackages);
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public void onHostResume(Activity activity) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    public void onHostPause() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostPause();
        }
    }

    public void onHostDestroy() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, android.content.Intent data) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public synchronized void destroy() {
        ReactContext context = mCurrentReactContext;
        mCurrentReactContext = null;
        if (context != null && context.getCatalystInstance() != null) {
            context.getCatalystInstance().destroy();
        }
        mViewManagers.clear();
    }

    /** Developer support of an instance that loads no bundle from a dev server: no settings to change. */
    private final class DevSupport implements DevSupportManager {
        private volatile boolean mEnabled;

        DevSupport(boolean enabled) {
            mEnabled = enabled;
        }

        @Override
        public boolean getDevSupportEnabled() {
            return mEnabled;
        }

        @Override
        public void setDevSupportEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        @Override
        public void handleReloadJS() {
            // Reloading rebuilds the React context; there is no JS bundle to run again.
            if (mEnabled) {
                destroy();
                createReactContextInBackground();
            }
        }

        @Override
        public DeveloperSettings getDevSettings() {
            // This stub returns null here, whereas React Native's dev support manager returns its
            // developer settings object.
            return null;
        }

        /**
         * This and the next two setters ignore their argument in this stub. In React Native they
         * change the matching developer settings.
         */
        @Override
        public void setRemoteJSDebugEnabled(boolean enabled) {
        }

        @Override
        public void setFpsDebugEnabled(boolean enabled) {
        }

        @Override
        public void setHotModuleReplacementEnabled(boolean enabled) {
        }
    }
}
