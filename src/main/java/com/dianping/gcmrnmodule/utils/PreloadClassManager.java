/*
 * Loads framework classes on a background thread, once per process, when a remote switch allows
 * it. initPreload registers a HornFallbackSwitch callback that runs once. On the first config
 * change it unregisters itself and checks the "preloadClassInLaunch" switch. If the switch is on,
 * it sets preloadStarted and queues preloadClasses on preloadExecutor with the application
 * context. preloadClasses builds throwaway objects and calls static methods so their classes load,
 * and it logs any Throwable rather than letting it escape. The singleton comes from a lazy holder
 * class.
 */
package com.dianping.gcmrnmodule.utils;

import android.content.Context;

import com.dianping.agentsdk.sectionrecycler.layoutmanager.LinearLayoutManagerWithSmoothOffset;
import com.dianping.gcmrnmodule.agent.MRNTabAgent;
import com.dianping.gcmrnmodule.fragments.MRNModuleFragment;
import com.dianping.shield.component.entity.LayoutMode;
import com.dianping.shield.component.extensions.grid.GridRowItem;
import com.dianping.shield.component.extensions.gridsection.GridSectionItem;
import com.dianping.shield.component.extensions.normal.NormalRowItem;
import com.dianping.shield.component.extensions.tabs.TabRowItem;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.ScTitleBar;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.component.widgets.container.delegate.FuncDelegate;
import com.dianping.shield.config.HornFallbackSwitch;
import com.dianping.shield.debug.DebugSettings;
import com.dianping.shield.dynamic.diff.cell.TabCellInfoDiff;
import com.dianping.shield.dynamic.diff.view.DragRefreshViewInfoDiff;
import com.dianping.shield.dynamic.items.paintingcallback.DynamicOverScreenWrapperView;
import com.dianping.shield.dynamic.items.vc.ModulesVCItem;
import com.dianping.shield.dynamic.protocols.DynamicHostInterface;
import com.dianping.shield.dynamic.protocols.HostDestroyCallback;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.env.ShieldEnvironment;
import com.dianping.shield.extensions.staggeredgrid.StaggeredGridSectionItem;
import com.dianping.shield.layoutcontrol.ZFrameLayout;
import com.dianping.shield.manager.ShieldNodeCellManager;
import com.dianping.shield.mapping.AgentProvider;
import com.dianping.shield.node.adapter.ShieldDisplayNodeAdapter;
import com.dianping.shield.node.useritem.RowItem;
import com.dianping.shield.node.useritem.SectionItem;
import com.dianping.shield.node.useritem.ShieldSectionCellItem;
import com.dianping.shield.node.useritem.ViewItem;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class PreloadClassManager {

    /**
     * Set once initPreload accepts a non-null context; after that, later calls return at once. It
     * is volatile so callers on any thread see the update.
     */
    private static volatile boolean initialized;
    volatile static boolean preloadStarted;
    /**
     * Executor created through Jarvis under the name "PreloadClassManager"; the preload task runs
     * here, not on the thread that delivers the config change.
     */
    final ThreadPoolExecutor preloadExecutor = Jarvis.newThreadPoolExecutor("PreloadClassManager", 0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    // Touches commonly used classes so they are loaded in the background ahead of first use.
    final void preloadClasses(Context context) {
        // tag, show and style are filled in at successive points so the log shows how far the run
        // got. For example, if tag and show are set but style is still null, the Throwable came
        // before the TitleBarStyle assignment.
        String tag = "";
        boolean show = false;
        DMConstant.TitleBarStyle style = null;
        try {
            tag = MRNModuleFragment.TAG;
            show = DebugSettings.a;
            new ShieldNodeCellManager(context);
            new HostDestroyCallback() {
                @Override
                public void a(@NotNull DynamicHostInterface dynamicHostInterface) {

                }
            };
            new DynamicOverScreenWrapperView(context);
            new LinearLayoutManagerWithSmoothOffset(context);
            MRNTabAgent.warmUp();
            DragRefreshViewInfoDiff.i0();
            TabCellInfoDiff.G0();
            new ZFrameLayout(context);
            style = DMConstant.TitleBarStyle.Normal;
            AgentProvider.m();
            new GCPullToRefreshRecyclerView(context);
            // The adapter is attached as well as created, so the code reached through setAdapter
            // is loaded too.
            new PageContainerRecyclerView(context).setAdapter(new ShieldDisplayNodeAdapter(context));
            CommonPageContainer commonPageContainer = new CommonPageContainer(context);
            commonPageContainer.f0(LayoutMode.LINEAR_LAYOUT_MANAGER);
            commonPageContainer.f0(LayoutMode.STAGGERED_GRID_LAYOUT_MANAGER);
            new FuncDelegate(context);
            new ScTitleBar(context);
            new ShieldSectionCellItem();
            new ModulesVCItem();
            new TabRowItem();
            new ViewItem();
            new GridRowItem();
            new GridSectionItem();
            new RowItem();
            new NormalRowItem();
            new SectionItem();
            new StaggeredGridSectionItem();

        } catch (Throwable e) {
            ShieldEnvironment.j.g().g(PreloadClassManager.class, "tag: " + tag + ", show: " + show + ", style: " + String.valueOf(style) + " " + e.getMessage(), "PreloadClassManager");
        }
    }


    /**
     * A repeat call returns early once initialized is set. A null context returns without setting
     * it, so a later call with a real context can still register.
     */
    public void initPreload(Context context) {
        if (initialized) {
            return;
        }
        if (context == null) {
            return;
        }
        initialized = true;
        // Only the application context is captured, so the queued task holds no Activity passed
        // in.
        final Context applicationContext = context.getApplicationContext();
        HornFallbackSwitch.getInstance().addCallback(new HornFallbackSwitch.HornFallbackCallback() {
            @Override
            public void onConfigChanged() {
                if (preloadStarted) {
                    return;
                }
                // Removed before the switch is read, so the decision is made on the first config
                // change alone. If the switch is off then, no preload happens this process,
                // because initialized stays true.
                HornFallbackSwitch.getInstance().removeCallback(this);
                if (!HornFallbackSwitch.getInstance().isSwitchOn("preloadClassInLaunch")) {
                    return;
                }
                // Set before execute, so isPreloadStarted reports true once the task is queued,
                // not when it finishes.
                preloadStarted = true;
                preloadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        preloadClasses(applicationContext);
                    }
                });

            }
        });
    }

    private PreloadClassManager() {

    }

    /**
     * The holder class, and with it the single instance, is initialized on the first call; JVM
     * class initialization makes that happen once.
     */
    public static PreloadClassManager getInstance() {
        return PreloadClassManagerHolder.instance;
    }

    private static class PreloadClassManagerHolder {
        private static final PreloadClassManager instance = new PreloadClassManager();
    }

    public boolean isPreloadStarted() {
        return preloadStarted;
    }
}
