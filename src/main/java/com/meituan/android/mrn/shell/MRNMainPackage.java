/*
 * Registers the SDK's native modules with React Native lazily and one progress view manager
 * eagerly. getNativeModules returns one ModuleSpec per module, and each spec pairs a module class
 * with a Provider. The Provider's get() builds the module from the shared React context only when
 * React Native asks for it. Module metadata comes from React Native's reflection helper rather
 * than from a map kept in this class.
 */
package com.meituan.android.mrn.shell;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.components.MRNProgressManager;
import com.meituan.android.mrn.module.AuditsBridgeModule;
import com.meituan.android.mrn.module.MRNABTestStrategyModule;
import com.meituan.android.mrn.module.MRNBundleModule;
import com.meituan.android.mrn.module.MRNContainerControlModule;
import com.meituan.android.mrn.module.MRNDebugModule;
import com.meituan.android.mrn.module.MRNEnvModule;
import com.meituan.android.mrn.module.MRNKeyboardInputModule;
import com.meituan.android.mrn.module.MRNMonitorModule;
import com.meituan.android.mrn.module.MRNNativeToJSConfigModule;
import com.meituan.android.mrn.module.MRNPageLoadBridgeModule;
import com.meituan.android.mrn.module.MRNPreLoadModule;
import com.meituan.android.mrn.module.MRNRaptorMetricsModule;
import com.meituan.android.mrn.module.MRNReportModule;
import com.meituan.android.mrn.module.MRNRequestModule;
import com.meituan.android.mrn.module.MRNSntpModule;
import com.meituan.android.mrn.module.MRNTimeModule;
import com.meituan.android.mrn.module.MRNToastModule;
import com.meituan.android.mrn.module.MRNUtilsModule;
import com.meituan.android.mrn.module.MRNViewModule;
import com.meituan.android.mrn.module.MRNWarmUpModule;
import com.meituan.android.mrn.module.PageRouterModule;
import com.meituan.android.mrn.module.msi.MSIBridgeModule;
import com.meituan.android.mrn.services.KNBBridgeModule;
import com.meituan.metrics.rn.MetricsModule;
import com.meituan.metrics.rn.MetricsSpeedMeterTaskModule;

import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

/**
 * 通过LazyReactPackage以Provider懒加载的方式注册NativeModule
 */
@Deprecated
public class MRNMainPackage extends LazyReactPackage {

    /**
     * The context parameter is final because every anonymous Provider below captures it; all 25
     * modules are built from this same context.
     */
    @Override
    protected List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        // Keep each spec's class and the object its provider constructs the same type, so the
        // declared class matches the module actually built; to add a module, append one more spec
        // of the same shape.
        return Arrays.asList(
                ModuleSpec.nativeModuleSpec(KNBBridgeModule.class, new Provider<NativeModule>() {
                    // Construction happens in get(), so nothing in a module's constructor runs
                    // until that module is requested.
                    @Override
                    public NativeModule get() {
                        // Each call to get() creates a fresh instance; the provider keeps no
                        // reference to it, so any reuse is up to the caller.
                        return new KNBBridgeModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNBundleModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNBundleModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNEnvModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNEnvModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(PageRouterModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new PageRouterModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNRequestModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNRequestModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNToastModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNToastModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNViewModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNViewModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNUtilsModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNUtilsModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNContainerControlModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNContainerControlModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNNativeToJSConfigModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNNativeToJSConfigModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNABTestStrategyModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNABTestStrategyModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNDebugModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNDebugModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNSntpModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNSntpModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNMonitorModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNMonitorModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNWarmUpModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNWarmUpModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNPageLoadBridgeModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNPageLoadBridgeModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNPreLoadModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNPreLoadModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MetricsModule.class, new Provider<NativeModule>() {
                    // This spec and the next register modules from the com.meituan.metrics.rn
                    // package instead of the SDK's module package, and are built the same way,
                    // from the React context alone.
                    @Override
                    public NativeModule get() {
                        return new MetricsModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MetricsSpeedMeterTaskModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MetricsSpeedMeterTaskModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(AuditsBridgeModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new AuditsBridgeModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNTimeModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNTimeModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNRaptorMetricsModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNRaptorMetricsModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNReportModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MRNReportModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MSIBridgeModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        // MSIBridgeModule comes from the module.msi subpackage, and
                        // KNBBridgeModule at the top of the list comes from the services package;
                        // both follow the same one-argument constructor pattern.
                        return new MSIBridgeModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MRNKeyboardInputModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        // Last spec in the list; the list Arrays.asList returns is fixed-size, so
                        // modules are added by editing this call, not by adding to the returned
                        // list.
                        return new MRNKeyboardInputModule(context);
                    }
                })
        );
    }

    /**
     * Unlike the native modules, the view manager is created eagerly, as a new MRNProgressManager
     * on every call.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The explicit ViewManager type argument makes asList produce a List<ViewManager>; without
        // it the inferred List<MRNProgressManager> would not match the return type.
        return Arrays.<ViewManager>asList(
                new MRNProgressManager()
        );
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // No hand-written module info map exists here, so the reflection helper supplies the
        // metadata for the specs above.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}
