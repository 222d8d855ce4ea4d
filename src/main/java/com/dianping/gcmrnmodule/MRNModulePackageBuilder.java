/*
 * Hands the MRN runtime one anonymous ReactPackage. Its two factory methods build new instances
 * for whichever React context they are given: two native modules that take the JS commands, and
 * ten container managers for the JS page's wrapper views. Nothing is shared between contexts,
 * because each call builds its own objects.
 */
package com.dianping.gcmrnmodule;

import com.dianping.gcmrnmodule.managers.MRNModuleEventsManager;
import com.dianping.gcmrnmodule.managers.MRNModuleRefreshManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleFooterCellContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleHeaderCellContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleSectionFooterViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleSectionHeaderViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleDragRefreshViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingFailViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingMoreViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModulePageBackgroundViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModulePageMaskViewContainerManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.IMRNPackageBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MRN module package ("mrn-module" in the ServiceLoader table): the view managers through which
 * an MRN page describes the Shield page it shows, and the modules through which its JS starts and ends a refresh.
 */
public class MRNModulePackageBuilder implements IMRNPackageBuilder {

    /**
     * Each call returns a new list holding a single package, and nothing is cached between calls.
     */
    @Override
    public List<ReactPackage> buildReactPackage() {
        List<ReactPackage> packages = new ArrayList<>();
        // The package is anonymous and keeps both lists inline, so a new module or manager is
        // added to the matching list below.
        packages.add(new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                // Both native modules are built anew for this context, so state held on them, such
                // as the events manager's reach status map, belongs to this context only.
                return Arrays.<NativeModule>asList(new MRNModuleRefreshManager(reactContext), new MRNModuleEventsManager(reactContext));
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                // Each of the ten managers is a new instance for this context, and they are
                // returned in a fixed-size list from Arrays.asList, so a caller cannot add to it
                // or remove from it.
                return Arrays.<ViewManager>asList(
                        new MRNModuleLoadingViewContainerManager(),
                        new MRNModuleLoadingFailViewContainerManager(),
                        new MRNModuleLoadingMoreViewContainerManager(),
                        new MRNModuleDragRefreshViewContainerManager(),
                        new MRNModulePageBackgroundViewContainerManager(),
                        new MRNModulePageMaskViewContainerManager(),
                        new MRNModuleHeaderCellContainerManager(),
                        new MRNModuleFooterCellContainerManager(),
                        new MRNModuleSectionHeaderViewContainerManager(),
                        new MRNModuleSectionFooterViewContainerManager());
            }
        });
        return packages;
    }
}
