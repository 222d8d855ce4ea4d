// Stand-in for the MRN engine: creates and keeps the React instances of MRN pages.
package com.meituan.android.mrn.engine;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.config.MRNConfigManager;
import com.meituan.android.mrn.module.msi.msiviews.MRNMSIPackage;
import com.meituan.android.mrn.shell.MRNMainPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MRNInstanceManager {

    private static final MRNInstanceManager INSTANCE = new MRNInstanceManager();

    private final List<MRNInstance> instances = new ArrayList<>();

    public static MRNInstanceManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<MRNInstance> getInstances() {
        return new ArrayList<>(instances);
    }

    /** Creates an instance for the bundle, with MRN's main package, the React packages the launcher was given and those of the config providers. */
    public MRNInstance createInstance(Context context, MRNBundle bundle) {
        List<ReactPackage> packages = new ArrayList<>();
        // MRN's own modules (MSIModule among them), as the engine's common package list names them
        packages.add(new MRNMainPackage());
        // a React view for each MSI component, as the engine's common package list names it
        packages.add(new MRNMSIPackage());
        IMRNPackageBuilder builder = MRNLauncher.getPackageBuilder();
        if (builder != null && builder.buildReactPackage() != null) {
            packages.addAll(builder.buildReactPackage());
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
        reactInstanceManager.createReactContextInBackground();
        MRNInstance instance = new MRNInstance(bundle, reactInstanceManager);
        synchronized (this) {
            instances.add(instance);
        }
        return instance;
    }

    /** The latest live instance running the bundle, or null. */
    public synchronized MRNInstance getMRNInstance(String bundleName) {
        for (int i = instances.size() - 1; i >= 0; i--) {
            MRNInstance instance = instances.get(i);
            if (bundleName != null && bundleName.equals(instance.bundleName)) {
                return instance;
            }
        }
        return null;
    }

    public void destroyInstance(MRNInstance instance) {
        synchronized (this) {
            instances.remove(instance);
        }
        instance.destroy();
    }

    void removeInstancesOf(MRNBundle bundle, boolean force) {
        List<MRNInstance> removed = new ArrayList<>();
        synchronized (this) {
            for (Iterator<MRNInstance> it = instances.iterator(); it.hasNext(); ) {
                MRNInstance instance = it.next();
                if (instance.bundle == bundle) {
                    it.remove();
                    removed.add(instance);
                }
            }
        }
        for (MRNInstance instance : removed) {
            instance.destroy();
        }
    }
}
