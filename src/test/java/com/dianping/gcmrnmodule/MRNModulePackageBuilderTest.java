/*
 * Opens a React page, finds its view managers by their registered names, and creates container
 * views through createView with an empty style map, as React would for a JS tag. Each container
 * then gets a child at index 0 through its manager's addView: a view item, a header/footer item or
 * a cell item. assertSame then checks that the container hands back the child's own info object.
 * The loading and footer-cell containers expose it through getChildInfo, and the section-header
 * container through getInfo. The header-cell case adds a plain View instead, then reads the
 * soft-exception log.
 */
package com.dianping.gcmrnmodule;

import android.view.View;

import com.dianping.gcmrnmodule.wrapperviews.containers.base.MRNModuleBaseItemContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.headerfooter.MRNModuleHeaderFooterViewItemWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.module.msi.msiviews.MSIViewManagerTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * An MRN page's React instance holds the MRN module package of the ServiceLoader table: its
 * container views, made by name as the page's JS would, give the Shield model of the item they
 * hold; a child of the wrong kind is reported and gives none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNModulePackageBuilderTest {

    @Test
    public void pageContainersGiveTheirItemsModels() {
        ReactInstanceManager page = MSIViewManagerTest.openPage();
        ReactApplicationContext reactContext = (ReactApplicationContext) page.getCurrentReactContext();
        // createView takes a ThemedReactContext, so one is built over the page's activity.
        ThemedReactContext context = new ThemedReactContext(reactContext, reactContext.getCurrentActivity());

        MRNModuleBaseViewGroupManager loading = manager(page, "MRNModuleLoadingViewContainerWrapper");
        // Tags 5 to 8 give each container its own React tag.
        MRNModuleBaseItemContainerWrapperView<?> loadingView = create(loading, context, 5);
        MRNModuleViewItemWrapperView item = new MRNModuleViewItemWrapperView(context);
        loading.addView(loadingView, item, 0);
        // assertSame requires the very object the item holds, so a copy of its info would fail.
        assertSame(item.getInfo(), loadingView.getChildInfo());

        MRNModuleBaseViewGroupManager header = manager(page, "MRNModuleSectionHeaderViewContainerWrapper");
        MRNModuleBaseItemContainerWrapperView<?> headerView = create(header, context, 6);
        MRNModuleHeaderFooterViewItemWrapperView headerItem = new MRNModuleHeaderFooterViewItemWrapperView(context);
        header.addView(headerView, headerItem, 0);
        // The header container answers through getInfo, not getChildInfo.
        assertSame(headerItem.getInfo(), headerView.getInfo());

        MRNModuleBaseViewGroupManager footerCell = manager(page, "MRNModuleFooterCellContainerWrapper");
        MRNModuleBaseItemContainerWrapperView<?> footerCellView = create(footerCell, context, 7);
        MRNModuleCellItemWrapperView cell = new MRNModuleCellItemWrapperView(context);
        footerCell.addView(footerCellView, cell, 0);
        assertSame(cell.getInfo(), footerCellView.getChildInfo());

        // a plain view where a cell belongs: reported, and the container gives no model
        MRNModuleBaseItemContainerWrapperView<?> headerCellView =
                create(manager(page, "MRNModuleHeaderCellContainerWrapper"), context, 8);
        // Cleared first, so the first ReactSoftException entry read below comes from this addView.
        ShadowLog.clear();
        // A bare View is added where a cell item is expected.
        manager(page, "MRNModuleHeaderCellContainerWrapper").addView(headerCellView, new View(context), 0);
        // The plain view is still attached as a child; only the model is missing.
        assertEquals(1, headerCellView.getChildCount());
        assertNull(headerCellView.getChildInfo());
        // Compares the exact message text, so any change to its wording breaks this check.
        assertEquals("MRNModuleSection 的 headerCell 属性需要使用 MRNModule Cell 相关的标签",
                ShadowLog.getLogsForTag("ReactSoftException").get(0).throwable.getMessage());
    }

    /**
     * Casts the created view to the container base type, so a manager that makes other views fails
     * here with a ClassCastException.
     */
    private static MRNModuleBaseItemContainerWrapperView<?> create(MRNModuleBaseViewGroupManager manager,
            ThemedReactContext context, int tag) {
        return (MRNModuleBaseItemContainerWrapperView<?>) manager.createView(tag, context,
                new ReactStylesDiffMap(Arguments.createMap()));
    }

    /**
     * Searches every manager of the page by getName. If none matches, an AssertionError naming the
     * missing manager is thrown, rather than a null that would fail later.
     */
    private static MRNModuleBaseViewGroupManager manager(ReactInstanceManager page, String name) {
        for (ViewManager manager : page.getViewManagers()) {
            if (name.equals(manager.getName())) {
                return (MRNModuleBaseViewGroupManager) manager;
            }
        }
        throw new AssertionError("no view manager " + name);
    }
}
