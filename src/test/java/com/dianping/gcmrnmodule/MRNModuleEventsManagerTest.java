/*
 * Opens a React page through MSIViewManagerTest.openPage and registers a module view under tag 22
 * in the native view hierarchy. The view holds a 30-row list agent. The events manager is then
 * driven with maps that name the view by that tag. With an anchor at position 150, scrolling the
 * list by hand moves the manager's status for "22" from NOT_REACH to REACH. A non-animated pageTop
 * scroll then brings the offset back to 0 and the status back to NOT_REACH. Idling the main looper
 * after setAnchor and scrollToTop lets any work posted there run before the asserts.
 */
package com.dianping.gcmrnmodule;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.gcmrnmodule.managers.MRNModuleEventsManager;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleView;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.meituan.android.mrn.module.msi.msiviews.MSIViewManagerTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module view's JS commands through the MRN module package's events manager: its anchor hears
 * the page scroll across it, each way once, and its scroll to the page's top brings the page back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNModuleEventsManagerTest {

    /**
     * Gives 30 rows of 100 pixels each, far taller than the 800-pixel viewport, so the list can
     * scroll well past the anchor.
     */
    static class ListAgent extends MRNModuleViewTest.TextAgent {
        public int getRowCount(int section) { return 30; }
        public View onCreateView(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return text;
        }
    }

    @Test
    public void jsAnchorHearsThePageCrossItAndScrollToTopGoesBack() {
        ReactApplicationContext reactContext = (ReactApplicationContext) MSIViewManagerTest.openPage().getCurrentReactContext();
        MRNModuleView view = new MRNModuleView(reactContext, new ListAgent());
        view.setId(22);
        // Registers the view under the same tag, 22, that every map sent to the events manager
        // carries.
        reactContext.getNativeModule(UIManagerModule.class).getNativeViewHierarchyManager().addView(22, view);
        reactContext.getCurrentActivity().setContentView(view);
        // Measuring and laying out at 480x800 gives the list a real height before it is scrolled.
        layout(view);
        RecyclerView list = ((CommonPageContainer) view.getHostInterface().pageContainer()).getAgentContainerView();
        MRNModuleEventsManager eventsManager = reactContext.getNativeModule(MRNModuleEventsManager.class);
        WritableMap anchor = tag(22);
        anchor.putDouble("position", 150);
        anchor.putString("identifier", "shops");
        eventsManager.setAnchor(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        // An offset of 100 is still short of the anchor's 150, and the next 200 takes it to 300,
        // past the anchor.
        list.scrollBy(0, 100);
        assertEquals(MRNModuleEventsManager.ReachStatus.NOT_REACH, eventsManager.getReachStatusMap().get("22"));
        list.scrollBy(0, 200);
        assertEquals(MRNModuleEventsManager.ReachStatus.REACH, eventsManager.getReachStatusMap().get("22"));

        WritableMap options = Arguments.createMap();
        options.putString("type", "pageTop");
        options.putBoolean("animated", false);
        // animated false makes the jump immediate, with no animation to wait through before
        // reading the offset.
        eventsManager.scrollToTop(tag(22), options);
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out again after the looper idles, so the offset read next reflects the scroll.
        layout(view);
        assertEquals(0, list.computeVerticalScrollOffset());
        assertEquals(MRNModuleEventsManager.ReachStatus.NOT_REACH, eventsManager.getReachStatusMap().get("22"));
    }

    /**
     * Uses the same fixed 480x800 frame on every call, so offsets compare across passes.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Every events-manager call takes a map that names its view by the gdm_reactTag key.
     */
    private static WritableMap tag(int tag) {
        WritableMap map = Arguments.createMap();
        map.putInt("gdm_reactTag", tag);
        return map;
    }
}
