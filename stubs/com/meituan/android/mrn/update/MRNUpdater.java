// Stand-in for the MRN engine's bundle updater: it asks the bundle update server for new versions
// of the installed bundles. The update server is not part of this build: a check hands the installed
// bundles' names to the engine stand-in's pre-download list.
package com.meituan.android.mrn.update;

import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.meituan.android.mrn.utils.RawCallFactory;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

public class MRNUpdater {

    private static final MRNUpdater INSTANCE = new MRNUpdater();

    public static MRNUpdater getInstance() {
        return INSTANCE;
    }

    /** Checks every installed bundle for a new version. */
    public void checkUpdateAll() {
        List<String> names = new ArrayList<>();
        for (MRNBundle bundle : MRNBundleManager.sharedInstance().getAllBundles()) {
            if (!names.contains(bundle.name)) {
                names.add(bundle.name);
            }
        }
        MRNManager.preDownload(MRNManager.getContext(), names);
    }

    /** Takes the given server bundles as the update result: those the store lacks go to the engine's pre-download list. */
    public void applyBundles(List<ResponseBundle> bundles) {
        List<String> names = new ArrayList<>();
        for (ResponseBundle bundle : bundles) {
            if (bundle != null && bundle.name != null && MRNBundleManager.sharedInstance().getBundle(bundle.name, bundle.version) == null
                    && !names.contains(bundle.name)) {
                names.add(bundle.name);
            }
        }
        MRNManager.preDownload(MRNManager.getContext(), names);
    }

    /** The bundle environment (its update server) changed: the next update API goes to the new server. */
    public void onEnvironmentChanged() {
        updateApi = null;
    }

    private IMRNCheckUpdate updateApi;
    private BundleInstaller bundleInstaller;

    /** The update server's API, at the current environment's server url. */
    public synchronized IMRNCheckUpdate getUpdateApi() {
        if (updateApi == null) {
            updateApi = new Retrofit.Builder()
                    .baseUrl(MRNBundleEnvironment.getServerUrl(MRNManager.getContext()))
                    .callFactory(RawCallFactory.getFactory())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(ConverterFactory.create())
                    .build()
                    .create(IMRNCheckUpdate.class);
        }
        return updateApi;
    }

    /** Installs the server's bundles into the engine's bundle store. */
    public synchronized BundleInstaller getBundleInstaller() {
        if (bundleInstaller == null) {
            bundleInstaller = new BundleInstaller(MRNManager.getContext(), new StoreInstallConfig());
        }
        return bundleInstaller;
    }

    /** The engine store's install rules: a name and version it does not hold is installed into its bundle dir. */
    private static class StoreInstallConfig implements BundleInstallConfig {
        @Override
        public boolean shouldInstall(String moduleName, String version, boolean cleanPatchData) {
            return MRNBundleManager.sharedInstance().getBundle(moduleName, version) == null;
        }

        @Override
        public boolean checkBundle(String moduleName, String version) {
            return MRNBundleManager.sharedInstance().getBundle(moduleName, version) != null;
        }

        @Override
        public File getBundleDir(String moduleName, String version) {
            return MRNStorageManager.sharedInstance().getBundleDir(moduleName, version);
        }

        @Override
        public File getInstallDir(String moduleName, String version) {
            return getBundleDir(moduleName, version);
        }

        @Override
        public boolean installBundle(String moduleName, String version, File bundleFile, BundleInstallOptions installOptions) {
            return MRNBundleManager.sharedInstance().installBundleFromFile(bundleFile, installOptions.installFlag) != null;
        }

        @Override
        public int getType() {
            return 1;
        }
    }
}
