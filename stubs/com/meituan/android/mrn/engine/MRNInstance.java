// Stand-in for the MRN engine: one React instance running a bundle (no JS engine behind it), with the records the engine keeps of it.
package com.meituan.android.mrn.engine;

import com.facebook.react.ReactInstanceManager;
import com.meituan.android.mrn.container.IMRNScene;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MRNInstance {

    /** How the page got its instance: a newly created engine. */
    public static final int FETCH_NEW = 1;

    /** How long an unused instance is kept before it is recycled, in milliseconds, as last set. */
    private static volatile int recycleTimeOut;

    public MRNBundle bundle;
    public String bundleName;
    /** The JS component the instance renders. */
    public String componentName;
    /** The base bundle the instance runs on; this engine loads none. */
    public MRNBundle baseBundle;
    /** The bundle and component of the page that used the instance last. */
    public String currentBundleName;
    public String currentModuleName;
    public volatile MRNInstanceState state = MRNInstanceState.PENDING;
    /** How the instance was fetched (FETCH_NEW). */
    public int fetchBridgeType = -1;
    public final long startInitTime = System.currentTimeMillis();
    public long latestUsedTime;
    private final String engineId = UUID.randomUUID().toString();
    private ReactInstanceManager reactInstanceManager;
    /** The pages showing the instance, in the order they took it. */
    private final List<IMRNScene> scenes = new ArrayList<>();

    MRNInstance(MRNBundle bundle) {
        this.bundle = bundle;
        this.bundleName = bundle != null ? bundle.name : null;
    }

    void setReactInstanceManager(ReactInstanceManager reactInstanceManager) {
        this.reactInstanceManager = reactInstanceManager;
    }

    public static void setRecycleTimeOut(int timeOut) {
        recycleTimeOut = timeOut;
    }

    public static int getRecycleTimeOut() {
        return recycleTimeOut;
    }

    public String getEngineId() {
        return engineId;
    }

    /** Whether the instance loads its bundle from a dev server: this stand-in runs none. */
    public boolean isDeveloperSupport() {
        return false;
    }

    /** Whether the instance's developer support (dev menu, reload) is on. */
    public boolean isDevSupportEnabled() {
        return reactInstanceManager.getDevSupportManager().getDevSupportEnabled();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    /** A page shows the instance's component: it is used until the last page lets it go. */
    public synchronized void use(IMRNScene scene, String bundleName, String moduleName) {
        scenes.add(scene);
        currentBundleName = bundleName;
        currentModuleName = moduleName;
        latestUsedTime = System.currentTimeMillis();
        state = MRNInstanceState.USED;
    }

    /** The page no longer shows the instance. */
    public synchronized void release(IMRNScene scene) {
        scenes.remove(scene);
        if (scenes.isEmpty() && state == MRNInstanceState.USED) {
            state = MRNInstanceState.READY;
        }
    }

    /** How many pages show the instance. */
    public synchronized int getReferenceCount() {
        return scenes.size();
    }

    /** The page at that index among those showing the instance, or null. */
    public synchronized IMRNScene getScene(int index) {
        return index >= 0 && index < scenes.size() ? scenes.get(index) : null;
    }

    /** Takes the instance out of the engine and destroys its React context. */
    public void destroy() {
        MRNInstanceManager.getInstance().remove(this);
        synchronized (this) {
            if (state == MRNInstanceState.DESTROYED) {
                return;
            }
            state = MRNInstanceState.DESTROYED;
            scenes.clear();
        }
        reactInstanceManager.destroy();
    }
}
