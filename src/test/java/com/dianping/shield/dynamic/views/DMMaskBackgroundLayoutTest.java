/*
 * Checks that a DMMaskBackgroundLayout, once measured, gives its DMWrapperView child the layout
 * size of the first child that is not a wrapper.
 */
package com.dianping.shield.dynamic.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DMMaskBackgroundLayoutTest {

    /** A wrapper takes the size of the first child that is not a wrapper, even when it comes first. */
    @Test
    public void wrapperTakesFirstContentChildSize() {
        DMMaskBackgroundLayout layout = new DMMaskBackgroundLayout(RuntimeEnvironment.getApplication());
        DMWrapperView wrapper = new DMWrapperView(RuntimeEnvironment.getApplication());
        // The wrapper is added first, at match-parent by 10, so its size can only come from a
        // later sibling.
        layout.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        layout.addView(new View(RuntimeEnvironment.getApplication()), new FrameLayout.LayoutParams(120, 40));
        // The second plain view, 300 by 90, must be ignored, because only the first plain view
        // counts.
        layout.addView(new View(RuntimeEnvironment.getApplication()), new FrameLayout.LayoutParams(300, 90));

        int spec = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        // Measuring at an exact 500 by 500 makes the layout fit the wrapper to the 120 by 40 view.
        layout.measure(spec, spec);

        assertEquals(120, wrapper.getLayoutParams().width);
        assertEquals(40, wrapper.getLayoutParams().height);
    }
}
