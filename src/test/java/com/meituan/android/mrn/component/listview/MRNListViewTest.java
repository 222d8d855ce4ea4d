/*
 * The test opens a standard MRN page for an installed bundle to get a live React context. It picks
 * the "ListView" and "ListItemView" managers from the instance and listens on the UI manager's
 * event dispatcher, recording each event as "name@viewTag". Through those managers, as the bridge
 * would, it builds a list tagged 9 and three item views tagged 20 to 22. It then lets the main
 * looper run and checks the rows, the items they got and the events. Finally it drives a pull
 * gesture with raw touch events and changes the refreshing prop.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcherListener;
import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A page's "ListView" (from MRN's component package) makes a row for each view type of its
 * dataViewTypeList prop and hands each row an item view of that type that JS added; a pull from the
 * top sends onPullRefresh until the page sets refreshing false.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNListViewTest {

    /**
     * Wraps a single prop as the bridge delivers it; makeNativeMap turns a Java List value into a
     * native array.
     */
    private static ReactStylesDiffMap props(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return new ReactStylesDiffMap(Arguments.makeNativeMap(map));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listMakesRowsForItsViewTypesAndPullRefreshes() {
        // Installs a bundle so the page at the link below has one to load.
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_goods", "1.0.0"));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=goods&mrn_component=main"));
        MRNStandardActivity activity = Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();
        ReactInstanceManager reactInstance = activity.getMRNInstance().getReactInstanceManager();
        ReactApplicationContext reactContext = (ReactApplicationContext) reactInstance.getCurrentReactContext();
        MRNListViewManager listManager = null;
        MRNListItemViewManager itemManager = null;
        for (ViewManager manager : reactInstance.getViewManagers()) {
            // Keeps the last manager found for each name; one that is never found stays null.
            listManager = "ListView".equals(manager.getName()) ? (MRNListViewManager) manager : listManager;
            itemManager = "ListItemView".equals(manager.getName()) ? (MRNListItemViewManager) manager : itemManager;
        }
        final List<String> events = new ArrayList<>();
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().addListener(new EventDispatcherListener() {
            @Override
            public void onEventDispatch(Event event) {
                events.add(event.getEventName() + "@" + event.getViewTag());
            }
        });
        ThemedReactContext context = new ThemedReactContext(reactContext, activity);
        // dataViewTypeList [1, 2, 1] asks for row 0 of type 1, row 1 of type 2 and row 2 of type
        // 1.
        MRNListView list = listManager.createView(9, context, props("dataViewTypeList", Arrays.asList(1, 2, 1)));
        // The items are added as types 2, 1, 1 with tags 20, 21, 22, an order unlike the rows.
        // Rows must therefore get items by type: row 1 (type 2) needs item 20.
        int[] types = {2, 1, 1};
        for (int i = 0; i < types.length; i++) {
            listManager.addView(list, itemManager.createView(20 + i, context, props("viewType", types[i])), i);
        }
        activity.setContentView(list);
        // Advances the main looper clock by 150 ms twice, so tasks posted with a delay up to that,
        // and the tasks they post in turn, can run.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);

        RecyclerView rows = (RecyclerView) list.getRefreshableView();
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Each row child is a placeholder view that holds the item view assigned to it.
            MRNListItemView item = ((MRNListItemPlaceholderView) rows.getChildAt(i)).getItemView();
            // The types expected follow dataViewTypeList: 1, 2, 1.
            assertEquals(i == 1 ? 2 : 1, item.getViewType());
        }
        // containsAll ignores order and extra events; the message prints every event recorded when
        // the check fails.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("onUpdateItemPosition@20", "onUpdateItemPosition@21",
                "onUpdateItemPosition@22", "reinforceViewList@9")));

        // Cleared so that only the events caused by the pull remain.
        events.clear();
        // The pull is turned on first; without enablePullRefresh the gesture below would not be
        // expected to send anything.
        listManager.updateProperties(list, props("enablePullRefresh", true));
        long now = SystemClock.uptimeMillis();
        // A down at y 0, a move to y 600 and an up at y 600 make one downward pull of 600 pixels
        // from the top, all stamped with the same time.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 600, 0));
        // Exactly one event is expected: onPullRefresh for the list's tag 9.
        assertEquals(Collections.singletonList("onPullRefresh@9"), events);
        assertTrue(list.isRefreshing());
        // Only the prop set to false ends the refresh state that the pull started.
        listManager.updateProperties(list, props("refreshing", false));
        assertFalse(list.isRefreshing());
        // A page that removes the prop sends null: the update goes through, the list not refreshing.
        listManager.updateProperties(list, props("refreshing", null));
        assertFalse(list.isRefreshing());
    }
}
