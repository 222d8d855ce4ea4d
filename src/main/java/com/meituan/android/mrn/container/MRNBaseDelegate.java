package com.meituan.android.mrn.container;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.event.MRNContainerLifeCycleManager;
import com.meituan.android.mrn.event.MRNContainerLifecycle;
import com.meituan.android.mrn.event.MRNContainerLifecycleParams;
import com.meituan.android.mrn.event.MRNEventEmitter;
import com.meituan.android.mrn.event.listeners.IMRNContainerListener;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.MRNSceneUtils;
import com.meituan.android.mrn.whitescreen.MRNWhiteScreenChecker;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drives one MRN page for its activity or fragment: reads the page link, finds the installed bundle, gets an
 * instance for it and mounts the component into the React root view. Without an installed bundle
 * the page reports an error instead.
 */
public class MRNBaseDelegate {

    /** Promises of pages opened for a result, keyed by the activity that opened them. */
    private static final Map<Activity, Promise> RESULT_PROMISES = new WeakHashMap<>();

    protected final Activity activity;
    protected final IMRNScene scene;
    private final ReactRootView rootView;
    private MRNURL mrnURL;
    private MRNInstance mrnInstance;
    private final MRNContainerLifecycleParams lifecycleParams = new MRNContainerLifecycleParams();
    private final MRNWhiteScreenChecker whiteScreenChecker = new MRNWhiteScreenChecker();

    public MRNBaseDelegate(Activity activity, IMRNScene scene) {
        this.activity = activity;
        this.scene = scene;
        this.rootView = new ReactRootView(activity);
        lifecycleParams.containerId = scene.hashCode();
        MRNSceneUtils.registerSceneDelegate(scene, this);
    }

    /** The one params object of this container's lifecycle events, filled in place for each event. */
    public MRNContainerLifecycleParams getLifecycleParams() {
        return lifecycleParams;
    }

    protected void dispatchLifecycle(MRNContainerLifecycle event) {
        MRNContainerLifeCycleManager.getInstance().dispatch(event, lifecycleParams);
    }

    /**
     * Resolves the promise with the result extras when the page opened from the activity returns
     * a result to it.
     */
    public static void attachResultPromise(Activity activity, Promise promise) {
        if (activity == null || promise == null) {
            return;
        }
        synchronized (RESULT_PROMISES) {
            RESULT_PROMISES.put(activity, promise);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public IMRNScene getScene() {
        return scene;
    }

    public ReactRootView getReactRootView() {
        return rootView;
    }

    /** The tag of the page's React root view; 0 before the page is mounted. */
    public int getRootTag() {
        return rootView.getRootViewTag();
    }

    /** The container type reported with the page; none for a plain delegate. */
    public MRNContainerType getContainerType() {
        return null;
    }

    /** The page's root view is shown: its render is complete, and the white-screen check starts over. */
    public void onRootViewShown() {
        whiteScreenChecker.markRenderCompleted();
        whiteScreenChecker.onFirstRender();
    }

    public MRNURL getMRNURL() {
        return mrnURL;
    }

    public MRNInstance getMRNInstance() {
        return mrnInstance;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mrnInstance == null ? null : mrnInstance.getReactInstanceManager();
    }

    public String getBundleName() {
        return mrnURL == null ? null : mrnURL.getBundleName();
    }

    /**
     * Starts the page of the link; true when the bundle is installed and its component was mounted.
     */
    public boolean onCreate(Uri pageUri, Bundle savedInstanceState) {
        mrnURL = new MRNURL(pageUri);
        String bundleName = mrnURL.getBundleName();
        MRNEventEmitter.INSTANCE.emitContainerWillCreate(new IMRNContainerListener.WillCreateEventObject(
                activity instanceof MRNBaseActivity ? (MRNBaseActivity) activity : null, mrnURL, bundleName));
        MRNBundle bundle = TextUtils.isEmpty(bundleName) ? null : MRNBundleManager.sharedInstance().getBundle(bundleName);
        // A white-screen check follows each page, a failed one too (no JS engine runs a bundle on this host).
        whiteScreenChecker.attach(activity, bundle, mrnURL, rootView, getContainerType());
        if (bundle == null) {
            whiteScreenChecker.setErrorType(MRNErrorType.BUNDLE_NOT_FOUND);
            whiteScreenChecker.start(false);
            dispatchLifecycle(MRNContainerLifecycle.ON_PAGE_LOAD_FAILED);
            return false;
        }
        mrnInstance = MRNInstanceManager.getInstance().createInstance(activity, bundle);
        mrnInstance.use(scene, bundleName, mrnURL.getComponentName());
        rootView.startReactApplication(mrnInstance.getReactInstanceManager(), mrnURL.getComponentName(),
                scene.getLaunchOptions());
        MRNSceneUtils.registerScene(rootView.getRootViewTag(), scene);
        whiteScreenChecker.start(false);
        dispatchLifecycle(MRNContainerLifecycle.ON_PAGE_LOAD_SUCCESS);
        return true;
    }

    /**
     * Reloads the page's instance with developer support on, so that it loads its bundle from the
     * debug server host that the debug settings hold.
     */
    public void switchToDebugMode() {
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager == null) {
            throw new IllegalStateException("the page has no React instance");
        }
        manager.getDevSupportManager().setDevSupportEnabled(true);
        manager.getDevSupportManager().handleReloadJS();
    }

    public void onResume() {
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostResume(activity);
        }
    }

    public void onPause() {
        whiteScreenChecker.onPause();
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onActivityResult(activity, requestCode, resultCode, data);
        }
        Promise promise;
        synchronized (RESULT_PROMISES) {
            promise = RESULT_PROMISES.remove(activity);
        }
        if (promise != null) {
            Bundle extras = data == null ? null : data.getExtras();
            // the plain extras: an object (the scan page's ScanResult) can't cross the bridge
            for (String key : extras == null ? new ArrayList<String>() : new ArrayList<>(extras.keySet())) {
                if (extras.get(key) instanceof Parcelable && !(extras.get(key) instanceof Bundle)) {
                    extras.remove(key);
                }
            }
            promise.resolve(Arguments.makeNativeMap(extras));
        }
    }

    public void onDestroy() {
        whiteScreenChecker.onDestroy();
        dispatchLifecycle(MRNContainerLifecycle.ON_CONTAINER_QUIT);
        if (rootView.getRootViewTag() != 0) {
            MRNSceneUtils.unregisterScene(rootView.getRootViewTag());
        }
        rootView.unmountReactApplication();
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostDestroy();
        }
        if (mrnInstance != null) {
            mrnInstance.release(scene);
            MRNInstanceManager.getInstance().destroyInstance(mrnInstance);
            mrnInstance = null;
        }
        synchronized (RESULT_PROMISES) {
            RESULT_PROMISES.remove(activity);
        }
    }
}
