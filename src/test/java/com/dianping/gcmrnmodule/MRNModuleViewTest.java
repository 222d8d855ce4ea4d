/*
 * Builds a module view for one agent, registers it with the page's UI manager under tag 21, lays
 * it out at 480x800 and reads the first cell from the Shield page container's list. A listener on
 * the event dispatcher records each dispatched event as "tag name", showing what the native side
 * sends to JS. A finger drag on the pull-to-refresh list starts a refresh and sends one onRefresh.
 * refreshComplete maps carry the tag and a refreshId. Id "0" leaves the first refresh running and
 * "1" ends it. After simulateDragRefresh starts a second refresh, "2" ends that one.
 */
package com.dianping.gcmrnmodule;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.gcmrnmodule.managers.MRNModuleEventsManager;
import com.dianping.gcmrnmodule.managers.MRNModuleRefreshManager;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleView;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcherListener;
import com.meituan.android.mrn.module.msi.msiviews.MSIViewManagerTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A React page's Shield module view shows its agent's cells; a pull asks the page's JS to refresh,
 * and the JS ends that refresh through the MRN module package's refresh manager (an older id not);
 * the JS's simulated pull, through its events manager, starts one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNModuleViewTest {

    /**
     * Static and package-visible, so MRNModuleEventsManagerTest's ListAgent can extend it. It
     * shows one section with one row, and that row's text is always "Store A".
     */
    static class TextAgent extends HoloAgent implements SectionCellInterface {
        public String getAgentName() { return "title"; }
        public SectionCellInterface getSectionCellInterface() { return this; }
        public int getSectionCount() { return 1; }
        public int getRowCount(int section) { return 1; }
        public int getViewType(int section, int row) { return 0; }
        public View onCreateView(ViewGroup parent, int viewType) { return new TextView(parent.getContext()); }
        public void updateView(View view, int section, int row, ViewGroup parent) { ((TextView) view).setText("Store A"); }
    }

    @Test
    public void moduleViewShowsItsAgentsCellAndItsJsEndsAPullRefresh() {
        ReactApplicationContext reactContext = (ReactApplicationContext) MSIViewManagerTest.openPage().getCurrentReactContext();
        MRNModuleView view = new MRNModuleView(reactContext, new TextAgent());
        view.setId(21);
        UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
        // Registers the view under tag 21, the same tag the refresh maps carry and dispatched
        // events report.
        uiManager.getNativeViewHierarchyManager().addView(21, view);
        reactContext.getCurrentActivity().setContentView(view);
        // The explicit measure and layout makes the list create and bind its row before
        // getChildAt(0) is read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        CommonPageContainer container = (CommonPageContainer) view.getHostInterface().pageContainer();
        assertEquals("Store A", ((TextView) container.getAgentContainerView().getChildAt(0)).getText().toString());

        final List<String> events = new ArrayList<>();
        uiManager.getEventDispatcher().addListener(new EventDispatcherListener() {
            @Override
            public void onEventDispatch(Event event) {
                // Recording tag and name together makes the expected lists below, such as "[21
                // onRefresh]", exact.
                events.add(event.getViewTag() + " " + event.getEventName());
            }
        });
        GCPullToRefreshRecyclerView refreshView = container.getRefreshableView();
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 10, moves to 400 and then to 700, and lifts at 700. That is a
        // downward pull of 690 pixels.
        refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 700, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 700, 0));
        // Exactly one onRefresh, for tag 21, must have been sent by the drag.
        assertTrue(refreshView.isRefreshing());
        assertEquals("[21 onRefresh]", events.toString());

        MRNModuleRefreshManager refreshManager = reactContext.getNativeModule(MRNModuleRefreshManager.class);
        // Id "0" is not the running refresh's id, so the refresh keeps going.
        refreshManager.refreshComplete(complete(21, "0"), null);
        // The completion is run on the main looper, and idling lets it finish before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refreshView.isRefreshing());
        refreshManager.refreshComplete(complete(21, "1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refreshView.isRefreshing());

        // the JS's simulated pull starts the next refresh, which its id ends
        MRNModuleEventsManager eventsManager = reactContext.getNativeModule(MRNModuleEventsManager.class);
        // A null refreshId here; the map only names the view to pull.
        eventsManager.simulateDragRefresh(complete(21, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refreshView.isRefreshing());
        // The simulated pull sends a second onRefresh for the same tag, like the finger drag did.
        assertEquals("[21 onRefresh, 21 onRefresh]", events.toString());
        refreshManager.refreshComplete(complete(21, "2"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refreshView.isRefreshing());
    }

    /**
     * refreshId may be null, as it is for the simulated pull, where the map only needs the tag.
     */
    private static WritableMap complete(int tag, String refreshId) {
        WritableMap map = Arguments.createMap();
        map.putInt("gdm_reactTag", tag);
        map.putString("refreshId", refreshId);
        return map;
    }
}
