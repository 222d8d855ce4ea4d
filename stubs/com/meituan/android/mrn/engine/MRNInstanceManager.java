// Stand-in for the MRN engine: creates and keeps the React instances of MRN pages.
package com.meituan.android.mrn.engine;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.config.MRNConfigManager;
import com.meituan.android.mrn.shell.MRNExceptionPackage;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

public class MRNInstanceManager {

    private static final MRNInstanceManager INSTANCE = new MRNInstanceManager();

    /** The live instances, kept in the instance pool's queue. */
    private final Queue<MRNInstance> instances = MRNInstancePool.getPool().getInstanceQueue();

    public static MRNInstanceManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<MRNInstance> getInstances() {
        return new ArrayList<>(instances);
    }

    /** The instances whose React context is built and not destroyed. */
    public synchronized Collection<MRNInstance> getRunningInstances() {
        List<MRNInstance> running = new ArrayList<>();
        for (MRNInstance instance : instances) {
            if (instance.state == MRNInstanceState.READY || instance.state == MRNInstanceState.USED) {
                running.add(instance);
            }
        }
        return running;
    }

    /** The live instance with that engine id, or null. */
    public synchronized MRNInstance getInstanceById(String engineId) {
        for (MRNInstance instance : instances) {
            if (instance.getEngineId().equals(engineId)) {
                return instance;
            }
        }
        return null;
    }

    /** Creates an instance for the bundle, with its exception package, the engine's common packages, the React packages the launcher was given, those of the ServiceLoader table's package builders and those of the config providers. */
    public MRNInstance createInstance(Context context, MRNBundle bundle) {
        MRNInstance instance = new MRNInstance(bundle);
        List<ReactPackage> packages = new ArrayList<>();
        // the instance's own ExceptionsManager, which reports its bundle's JS errors
        packages.add(new MRNExceptionPackage(instance));
        // the engine's common package list: React Native's and its third-party packages, MRN's own
        // modules (MSIModule among them), its components and a React view for each MSI component
        packages.addAll(new MRNCommonPackageBuilder().buildReactPackage());
        IMRNPackageBuilder builder = MRNLauncher.getPackageBuilder();
        if (builder != null && builder.buildReactPackage() != null) {
            packages.addAll(builder.buildReactPackage());
        }
        // the package builders of the ServiceLoader table (IMRNPackageBuilder), the MRN module one among them
        for (IMRNPackageBuilder tableBuilder : ServiceLoader.loadServices(IMRNPackageBuilder.class, null)) {
            packages.addAll(tableBuilder.buildReactPackage());
        }
        // the packages that the ServiceLoader table's config providers give the bundle's app
        // ("rn_<app>_<bundle>"), and those they give every bundle
        MRNConfigManager.loadProviders();
        String[] nameParts = bundle != null && bundle.name != null ? bundle.name.split("_") : new String[0];
        List<ReactPackage> configured = nameParts.length == 3
                ? MRNConfigManager.getReactPackages(nameParts[1], nameParts[2]) : null;
        if (configured != null) {
            packages.addAll(configured);
        }
        packages.addAll(MRNConfigManager.getAllReactPackages());
        com.facebook.react.ReactInstanceManager reactInstanceManager =
                new com.facebook.react.ReactInstanceManager(context, packages, false);
        instance.setReactInstanceManager(reactInstanceManager);
        instance.fetchBridgeType = MRNInstance.FETCH_NEW;
        synchronized (this) {
            instances.add(instance);
        }
        reactInstanceManager.createReactContextInBackground();
        instance.state = MRNInstanceState.READY;
        return instance;
    }

    /** The latest live instance running the bundle, or null. */
    public synchronized MRNInstance getMRNInstance(String bundleName) {
        List<MRNInstance> list = new ArrayList<>(instances);
        for (int i = list.size() - 1; i >= 0; i--) {
            MRNInstance instance = list.get(i);
            if (bundleName != null && bundleName.equals(instance.bundleName)) {
                return instance;
            }
        }
        return null;
    }

    public void destroyInstance(MRNInstance instance) {
        instance.destroy();
    }

    synchronized void remove(MRNInstance instance) {
        instances.remove(instance);
    }

    void removeInstancesOf(MRNBundle bundle, boolean force) {
        List<MRNInstance> removed = new ArrayList<>();
        synchronized (this) {
            for (MRNInstance instance : instances) {
                if (instance.bundle == bundle) {
                    removed.add(instance);
                }
            }
        }
        for (MRNInstance instance : removed) {
            instance.destroy();
        }
    }
}
