/*
 * Adds two floats to the frame through addChild with layer and index info, then one plain child
 * through addView. It then reads getZIndexMappedChildIndex for each drawing position. That order
 * puts the React child first, then the fixed-layer float, then the scrolling-layer float.
 * updateChild moves a float into another layer and sets its offsetY as translationY. The next
 * layout places the float by its gravity and size.
 */
package com.dianping.gcmrnmodule.contentview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.shield.layoutcontrol.ZLayoutChildInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * The module's z-index frame draws its React children under the floats, the fixed floats under
 * those that move with the list; a float it takes is placed by its gravity.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNModuleZFrameLayoutTest {

    /**
     * Every float here has gravity BOTTOM, which decides where layout puts it.
     */
    private static ZLayoutChildInfo info(ZLayoutChildInfo.HoverLayer layer, int index) {
        ZLayoutChildInfo info = new ZLayoutChildInfo();
        info.hoverLayer = layer;
        info.index = index;
        info.gravity = Gravity.BOTTOM;
        return info;
    }

    @Test
    public void floatsDrawAboveReactChildrenByLayerAndIndexAndAreLaidOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRNModuleZFrameLayout frame = new MRNModuleZFrameLayout(activity);
        activity.setContentView(frame);
        // Idling lets the activity attach the frame before children are added.
        shadowOf(Looper.getMainLooper()).idle();

        View scrolling = new View(frame.getContext());
        View fixed = new View(frame.getContext());
        fixed.setLayoutParams(new FrameLayout.LayoutParams(50, 30));
        View reactChild = new View(frame.getContext());
        frame.addChild(scrolling, info(ZLayoutChildInfo.HoverLayer.SCROLL_FLOATVIEW_LAYER, 1));
        frame.addChild(fixed, info(ZLayoutChildInfo.HoverLayer.NORMAL_FLOATVIEW_LAYER, 0));
        frame.addView(reactChild);
        // Adding a view the frame already holds returns false.
        assertEquals(false, frame.addChild(fixed, info(ZLayoutChildInfo.HoverLayer.NORMAL_FLOATVIEW_LAYER, 0)));

        // By add order, child 0 is the scrolling float, child 1 the fixed float and child 2 the
        // React child. Positions 0, 1, 2 map to 2, 1, 0, so the React child is drawn first and the
        // scrolling float last.
        assertEquals(2, frame.getZIndexMappedChildIndex(0));
        assertEquals(1, frame.getZIndexMappedChildIndex(1));
        assertEquals(0, frame.getZIndexMappedChildIndex(2));

        // The fixed float joins the moving layer at a higher index and moves with the list
        ZLayoutChildInfo moved = info(ZLayoutChildInfo.HoverLayer.SCROLL_FLOATVIEW_LAYER, 2);
        // This offset becomes the view's translationY, checked below as -120.
        moved.offsetY = -120;
        frame.updateChild(fixed, moved);
        // Both floats are now in the scrolling layer. Index 2 outranks index 1, so the former
        // fixed float, child 1, is now drawn last.
        assertEquals(0, frame.getZIndexMappedChildIndex(1));
        assertEquals(1, frame.getZIndexMappedChildIndex(2));
        assertEquals(-120f, fixed.getTranslationY(), 0f);

        shadowOf(Looper.getMainLooper()).idle();
        // BOTTOM gravity with a height of 30 puts the top 30 pixels above the frame's bottom, and
        // translation does not change getTop. The width of 50 comes from the layout params.
        assertEquals(frame.getHeight() - 30, fixed.getTop());
        assertEquals(50, fixed.getWidth());
    }
}
