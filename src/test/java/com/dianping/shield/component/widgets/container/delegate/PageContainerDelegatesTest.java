/*
 * Each test builds a page with the `page` helper: a CommonPageContainer with a cell manager, one
 * agent of 20 rows 100 px tall, shown and laid out at 480 by 450. Touch events sent to the
 * refreshable view test pulling to refresh. Scrolling the list by fixed amounts tests the
 * visible-position getters, the content-offset listeners and a background anchor that moves with
 * the list. Nothing is shared between tests: each one makes its own activity and container.
 */
package com.dianping.shield.component.widgets.container.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.manager.ShieldNodeCellManager;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A Shield page container's delegates: pulling the list down at its top calls the page's refresh
 * until the page shows its content, the list's rows in sight come through FuncDelegate, and the
 * page's header view and content-offset listeners through CustomFuncDelegate, its background
 * layers through BgMaskFuncDelegate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageContainerDelegatesTest {

    /**
     * Twenty rows of 100 px give 2000 px of content, far more than the 450 px page, so the list
     * can scroll.
     */
    static class RowsAgent implements AgentInterface, SectionCellInterface {
        public String getAgentName() { return "rows"; }
        public SectionCellInterface getSectionCellInterface() { return this; }
        public int getSectionCount() { return 1; }
        public int getRowCount(int section) { return 20; }
        public int getViewType(int section, int row) { return 0; }
        public View onCreateView(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setHeight(100);
            return view;
        }
        public void updateView(View view, int section, int row, ViewGroup parent) { ((TextView) view).setText("row " + row); }
    }

    private CommonPageContainer page(Activity activity) {
        CommonPageContainer container = new CommonPageContainer(activity);
        View root = container.onCreateView(LayoutInflater.from(activity), null, null);
        activity.setContentView(root);
        ShieldNodeCellManager cellManager = new ShieldNodeCellManager(activity);
        cellManager.attachContainer(container.getAgentContainerView());
        cellManager.addAgent(new RowsAgent());
        container.showSuccess();
        // Laying out the root at a fixed 480 by 450 decides which rows exist for the position and
        // scroll checks.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 450);
        return container;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is fixed at 100, and only y varies; the event
        // is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingTheListDownRefreshesThePageUntilItShowsItsContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPageContainer container = page(activity);
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        int[] refreshes = {0};
        container.setRefreshListener(refreshView -> refreshes[0]++);

        View pullView = container.getRefreshableView();
        // a short pull springs back without a refresh
        touch(pullView, MotionEvent.ACTION_DOWN, 10);
        touch(pullView, MotionEvent.ACTION_MOVE, 40);
        touch(pullView, MotionEvent.ACTION_MOVE, 60);
        touch(pullView, MotionEvent.ACTION_UP, 60);
        assertEquals(0, refreshes[0]);

        // This pull goes from 10 to 400, 390 px, which is far enough to call the listener once and
        // leave the view refreshing.
        touch(pullView, MotionEvent.ACTION_DOWN, 10);
        touch(pullView, MotionEvent.ACTION_MOVE, 40);
        touch(pullView, MotionEvent.ACTION_MOVE, 400);
        touch(pullView, MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshes[0]);
        assertTrue(container.getRefreshableView().isRefreshing());

        // showSuccess is what ends the refreshing state the pull started.
        container.showSuccess();
        assertFalse(container.getRefreshableView().isRefreshing());
    }

    @Test
    public void theRowsInSightComeUnderTheirOwnNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPageContainer container = page(activity);
        container.getAgentContainerView().scrollBy(0, 130);
        // After scrolling, the root is laid out again so the positions below reflect the new
        // offset.
        View root = (View) container.getAgentContainerView().getRootView();
        root.layout(0, 0, 480, 450);

        // rows of 100px in a list about 450px tall, scrolled by 130px: rows 1 and 5 are cut at the edges
        assertEquals(1, container.getFirstVisiblePosition());
        assertEquals(2, container.getFirstCompletelyVisiblePosition());
        // The last position is read rather than fixed, because the list's real height depends on
        // what the container puts around it; the last row is the cut one, so the last complete row
        // is the one before it.
        int last = container.getLastVisiblePosition();
        assertEquals(last - 1, container.getLastCompletelyVisiblePosition());
    }

    @Test
    public void thePagesOffsetListenersHearTheListScrollAndItsHeaderSitsOverTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPageContainer container = page(activity);
        // -1 marks that the listener has not been called yet.
        int[] offset = {-1};
        ContentOffsetListener listener = (x, y) -> offset[0] = y;
        container.addContentOffsetListener(listener);
        TextView header = new TextView(activity);
        container.setHeaderView(header);
        // The header becomes a sibling of the refreshable view, under the same parent, rather than
        // a child of the list.
        assertTrue(header.getParent() == container.getRefreshableView().getParent());

        container.getAgentContainerView().scrollBy(0, 130);
        // The listener gets y equal to the whole 130 px scrolled.
        assertEquals(130, offset[0]);
        container.removeContentOffsetListener(listener);
        container.getAgentContainerView().scrollBy(0, 50);
        // After removal the extra 50 px is not reported, so the value stays at 130.
        assertEquals(130, offset[0]);
    }

    @Test
    public void aBackgroundShowsInItsLayerAndAPairsAnchorFollowsTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPageContainer container = page(activity);
        View pageBg = new View(activity);
        // A single background view goes into the page background layer, and that layer is shown.
        container.addBackgroundView(pageBg, new FrameLayout.LayoutParams(480, 200));
        ViewGroup pageBgLayer = (ViewGroup) pageBg.getParent();
        assertEquals(com.dianping.shield.component.R.id.page_bg_layout, pageBgLayer.getId());
        assertEquals(View.VISIBLE, pageBgLayer.getVisibility());

        View rvBg = new View(activity);
        View anchor = new View(activity);
        // In a pair, the background goes into the list's background layer, while the anchor is
        // moved against the scroll.
        container.addBackgroundViewPair(rvBg, anchor, new FrameLayout.LayoutParams(480, 200));
        assertEquals(com.dianping.shield.component.R.id.rv_bg_layout, ((View) rvBg.getParent()).getId());
        container.getAgentContainerView().scrollBy(0, 130);
        // A scroll of 130 px down moves the anchor up by the same amount, to -130.
        assertEquals(-130f, anchor.getTranslationY(), 0f);
    }
}
