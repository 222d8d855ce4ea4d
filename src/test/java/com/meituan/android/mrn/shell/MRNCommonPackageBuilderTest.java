/*
 * Opens a standard page for the goods bundle and inspects the React instance it built. The image
 * loader native module and three kinds of view manager must be present. It then creates a
 * pull-refresh view with tag 7 and feeds it a down event, a 300-pixel downward move and an up
 * event, recording every dispatched event as name@tag. Exactly one onRefresh for tag 7 must
 * arrive, and the view must be refreshing until setRefreshing on the manager ends it.
 */
package com.meituan.android.mrn.shell;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.image.ImageLoaderModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcherListener;
import com.meituan.android.mrn.component.bottomSheet.RCTBottomSheetViewManager;
import com.meituan.android.mrn.component.pullrefresh.PullRefreshHeaderLoadingViewManager;
import com.meituan.android.mrn.component.pullrefresh.PullRefreshManager;
import com.meituan.android.mrn.component.pullrefresh.PullRefreshViewGroup;
import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A page's React instance is built with the engine's common packages (MRNCommonPackageBuilder): the
 * replaced React Native views and image loader, MRN's components; its pull-to-refresh view sends
 * onRefresh when a pull from the top is released, and the page ends the refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNCommonPackageBuilderTest {

    @Test
    public void pageInstanceHasCommonPackagesAndItsPullRefreshSendsOnRefresh() {
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_goods", "1.0.0"));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=goods&mrn_component=main"));
        MRNStandardActivity activity = Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();
        ReactInstanceManager reactInstance = activity.getMRNInstance().getReactInstanceManager();
        ReactApplicationContext reactContext = (ReactApplicationContext) reactInstance.getCurrentReactContext();
        // The image loader is looked up by its module name and must be the React Native
        // ImageLoaderModule class.
        assertTrue(reactContext.getCatalystInstance().getNativeModule("ImageLoader") instanceof ImageLoaderModule);
        PullRefreshManager pullRefresh = null;
        boolean bottomSheet = false;
        boolean headerLoading = false;
        for (ViewManager manager : reactInstance.getViewManagers()) {
            // Keeps the last pull-refresh manager seen. The other two only need to be present, so
            // they are OR-ed into flags.
            pullRefresh = manager instanceof PullRefreshManager ? (PullRefreshManager) manager : pullRefresh;
            bottomSheet |= manager instanceof RCTBottomSheetViewManager;
            headerLoading |= manager instanceof PullRefreshHeaderLoadingViewManager;
        }
        assertTrue(bottomSheet);
        assertTrue(headerLoading);
        assertNotNull(pullRefresh);

        final List<String> events = new ArrayList<>();
        // Records every event as name@tag, so the check below covers both the event name and the
        // view it came from.
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().addListener(new EventDispatcherListener() {
            @Override
            public void onEventDispatch(Event event) {
                events.add(event.getEventName() + "@" + event.getViewTag());
            }
        });
        // Props are null here; tag 7 must come back in the event.
        PullRefreshViewGroup view = pullRefresh.createView(7, new ThemedReactContext(reactContext, activity), null);
        // All three touch events share one timestamp; only the y coordinate changes between them.
        long now = SystemClock.uptimeMillis();
        // The gesture starts at the top, at y = 0.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A 300-pixel drag down from y = 0, the pull this test relies on to start a refresh.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 300, 0));
        // The release at the same y ends the pull and is what must send onRefresh.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 300, 0));
        // One event for the whole gesture: neither the down nor the move sends one.
        assertEquals(Collections.singletonList("onRefresh@7"), events);
        assertTrue(view.isRefreshing());
        // The refresh is ended through the manager, passing the view, and the view must then
        // report that it is no longer refreshing.
        pullRefresh.setRefreshing(view, false);
        assertFalse(view.isRefreshing());
    }
}
