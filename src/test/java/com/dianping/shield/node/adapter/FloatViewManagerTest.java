/*
 * A FloatViewManager is given a test hover layout that records where each child is placed, plus a
 * callback that only keeps the content-offset listener. The test passes sets of float nodes to
 * setFloatNodes and drains the main looper, because changes are only applied then. It checks which
 * containers are attached to the hover layout, which layer each sits in, the bind and float log, a
 * scroll offset, and that reset() drops a change still waiting to be applied.
 */
package com.dianping.shield.node.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.agentsdk.framework.AnchorViewLayoutParamInfo;
import com.dianping.shield.layoutcontrol.IHoverLayout;
import com.dianping.shield.layoutcontrol.ZLayoutChildInfo;
import com.dianping.shield.node.cellnode.NodePath;
import com.dianping.shield.node.cellnode.ShieldFloatViewDisplayNode;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;
import com.dianping.shield.node.itemcallbacks.LayoutParamCalAndContentYCallback;
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Shield's float views: the hover layout over the list kept in step with the page's float nodes
 * (new ones attached in a fresh container, gone ones taken out), and the ones that move with the
 * list following its content offset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FloatViewManagerTest {

    /** The hover layout: a frame over the list that keeps each child's placement. */
    static class Hover extends FrameLayout implements IHoverLayout {
        /**
         * Holds the latest ZLayoutChildInfo for each child, so the test can read its layer and
         * offset and see whether it was replaced.
         */
        final Map<View, ZLayoutChildInfo> placed = new HashMap<>();

        Hover(Context context) {
            super(context);
        }

        public boolean addChild(View child, ZLayoutChildInfo info) {
            addView(child);
            placed.put(child, info);
            return true;
        }

        public void updateChild(View child, ZLayoutChildInfo info) {
            placed.put(child, info);
        }

        /**
         * A child counts as hovering only while this layout is its direct parent.
         */
        public boolean isHoverChild(View view) {
            return view.getParent() == this;
        }

        public View getHostView() {
            return this;
        }
    }

    /**
     * Each node gets a 100 by 40 layout, top gravity and its text as data; binding a view sets the
     * text and logs "bound" plus the data.
     */
    private static ShieldFloatViewDisplayNode floatNode(String text, boolean followScroll, final List<String> log) {
        final ShieldFloatViewDisplayNode node = new ShieldFloatViewDisplayNode();
        node.data = text;
        node.followScroll = followScroll;
        node.gravity = Gravity.TOP;
        node.floatLayoutParams = new FrameLayout.LayoutParams(100, 40);
        node.viewProvider = new ViewPaintingCallback<ShieldViewHolder>() {
            @Override
            public ShieldViewHolder createViewHolder(Context context, ViewGroup parent, String viewType) {
                return new ShieldViewHolder(new TextView(context));
            }

            @Override
            public void bindViewHolder(ShieldViewHolder viewHolder, Object data, NodePath path) {
                ((TextView) viewHolder.contentView).setText((String) data);
                log.add("bound " + data);
            }
        };
        // node.data is read when the listener fires, so after the data changes, later messages
        // carry the new text.
        node.floatStateChangeListener = floating -> log.add(node.data + (floating ? " floats" : " stops floating"));
        return node;
    }

    @Test
    public void floatNodesAreAttachedAndTakenOutAsTheSetChangesAndScrollingOnesFollowTheList() {
        // the hover layout stands over the page's list in its activity's window
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity;
        Hover hover = new Hover(context);
        activity.setContentView(hover);
        // The manager hands over its offset listener through the callback, and this slot keeps it
        // so the test can send a scroll by hand.
        final ContentOffsetListener[] offsetListener = new ContentOffsetListener[1];
        FloatViewManager manager = new FloatViewManager(context);
        manager.setHoverLayout(hover);
        manager.setLayoutParamCallback(new LayoutParamCalAndContentYCallback() {
            public void setContentOffsetListener(ContentOffsetListener listener) { offsetListener[0] = listener; }
            public void addAnchorViewLayoutParamInfo(AnchorViewLayoutParamInfo info) { }
            public void removeLayoutParamCalFinishListener(AnchorViewLayoutParamInfo.LayoutParamCalFinishListener listener) { }
        });
        List<String> log = new ArrayList<>();
        ShieldFloatViewDisplayNode bar = floatNode("bar", false, log);
        ShieldFloatViewDisplayNode tag = floatNode("tag", true, log);

        manager.setFloatNodes(new HashSet<>(Arrays.asList(bar, tag)));
        // Right after setFloatNodes nothing is attached yet; the change runs only when the main
        // looper is drained.
        assertEquals(0, hover.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();

        // each node floats in its own container, fixed ones in the float layer, the other in the scroll layer
        assertEquals(2, hover.getChildCount());
        assertSame(bar, bar.floatContainer.getNode());
        assertEquals("bar", ((TextView) bar.floatContainer.getChildAt(0)).getText().toString());
        assertEquals(40, bar.floatContainer.getLayoutParams().height);
        assertEquals(ZLayoutChildInfo.HoverLayer.NORMAL_FLOATVIEW_LAYER, hover.placed.get(bar.floatContainer).hoverLayer);
        // bar does not follow scroll and lands in the normal float layer; tag follows scroll and
        // lands in the scroll layer.
        assertEquals(ZLayoutChildInfo.HoverLayer.SCROLL_FLOATVIEW_LAYER, hover.placed.get(tag.floatContainer).hoverLayer);
        assertEquals(true, log.containsAll(Arrays.asList("bar floats", "tag floats", "bound bar", "bound tag")));

        // the list scrolls 120 px: the scrolling node rises with it, the fixed one stays
        ZLayoutChildInfo barInfo = hover.placed.get(bar.floatContainer);
        // A content offset of 120 moves the scrolling node to offsetY -120, which is the negative
        // of the offset.
        offsetListener[0].onContentOffsetChanged(0, 120);
        assertEquals(-120, hover.placed.get(tag.floatContainer).offsetY);
        assertSame(barInfo, hover.placed.get(bar.floatContainer));

        // only the tag is left: it keeps its container and is bound again, the bar is taken out
        log.clear();
        DisplayNodeContainer tagContainer = tag.floatContainer;
        DisplayNodeContainer barContainer = bar.floatContainer;
        // Changing the data before the next set makes the rebind visible as "bound tag 2".
        tag.data = "tag 2";
        manager.setFloatNodes(new HashSet<>(Arrays.asList(tag)));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tagContainer, tag.floatContainer);
        assertEquals("tag 2", ((TextView) tag.floatContainer.getChildAt(0)).getText().toString());
        assertEquals(0, barContainer.getChildCount());
        assertEquals(1, hover.getChildCount());
        // The exact order matters: tag is rebound first, then bar stops floating, and no other
        // calls happen.
        assertEquals(Arrays.asList("bound tag 2", "bar stops floating"), log);

        // after a reset nothing pending is applied
        manager.setFloatNodes(new HashSet<>(Arrays.asList(bar)));
        manager.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("bound tag 2", "bar stops floating"), log);
    }
}
