/*
 * MRNLauncher works as a builder: the setters only record settings on the instance, and launch()
 * copies them into static fields under the class lock. It then sets the app context and
 * initializes the debug manager, MRNManager and the activity lifecycle manager, in that order. The
 * static getters hand the launched settings to the rest of MRN.
 */
package com.meituan.android.mrn.engine;

import android.app.Application;

import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.IMRNUpdateProvider;
import com.meituan.android.mrn.debug.interfaces.MRNDebugManagerFactory;
import com.meituan.android.mrn.router.MRNActivityLifecycleManager;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * Collects the app's MRN configuration (app provider, update provider, React packages, network
 * call factory) and, on launch, hands it to the container so MRN pages can be opened, and starts
 * the debug kit (MRNDebugManagerFactory's manager).
 */
public class MRNLauncher {

    /**
     * Set last, inside the lock, so isLaunched() turns true only once every init step has
     * returned; volatile lets the unlocked getters on other threads see it.
     */
    private static volatile boolean sLaunched;
    /**
     * These three hold the first successful launch's settings; they stay null before launch or
     * when the matching setter was not called.
     */
    private static volatile IMRNUpdateProvider sUpdateProvider;
    private static volatile IMRNPackageBuilder sPackageBuilder;
    private static volatile RawCall.Factory sCallFactory;

    protected final Application application;
    private IAppProvider appProvider;
    private IMRNUpdateProvider updateProvider;
    private IMRNPackageBuilder packageBuilder;
    private RawCall.Factory callFactory;

    protected MRNLauncher(Application application) {
        this.application = application;
    }

    public MRNLauncher setAppProvider(IAppProvider appProvider) {
        this.appProvider = appProvider;
        return this;
    }

    public MRNLauncher setUpdateProvider(IMRNUpdateProvider updateProvider) {
        this.updateProvider = updateProvider;
        return this;
    }

    public MRNLauncher setPackageBuilder(IMRNPackageBuilder packageBuilder) {
        this.packageBuilder = packageBuilder;
        return this;
    }

    public MRNLauncher setCallFactory(RawCall.Factory callFactory) {
        this.callFactory = callFactory;
        return this;
    }

    /**
     * Publishes the configuration and marks MRN as launched. Only the first launch takes effect.
     */
    public void launch() {
        synchronized (MRNLauncher.class) {
            if (sLaunched) {
                return;
            }
            // A null app provider leaves AppProvider's current instance as it is, while the three
            // settings below are copied even when null.
            if (appProvider != null) {
                AppProvider.setInstance(appProvider);
            }
            sUpdateProvider = updateProvider;
            sPackageBuilder = packageBuilder;
            sCallFactory = callFactory;
            // Set before the init calls that follow; MRNStorageManager.sharedInstance, for one,
            // takes its files dir from AppContextGetter.
            AppContextGetter.setAppContext(application);
            MRNDebugManagerFactory.getDebugManager().init();
            MRNManager.init(application);
            MRNActivityLifecycleManager.getInstance().init(application);
            // If any init step above throws, the flag stays false, so a later launch() runs the
            // whole sequence again.
            sLaunched = true;
        }
    }

    public static boolean isLaunched() {
        return sLaunched;
    }

    public static IMRNUpdateProvider getUpdateProvider() {
        return sUpdateProvider;
    }

    public static IMRNPackageBuilder getPackageBuilder() {
        return sPackageBuilder;
    }

    public static RawCall.Factory getCallFactory() {
        return sCallFactory;
    }
}
