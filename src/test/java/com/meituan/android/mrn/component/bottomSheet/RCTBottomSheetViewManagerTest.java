/*
 * setUp creates a new manager and a bare view for each test. The test calls the manager's setters
 * directly, as the bridge would for JS props, and reads values back through the view's getters.
 * Every refused value must throw JSApplicationIllegalArgumentException, and fail catches any value
 * that gets through.
 */
package com.meituan.android.mrn.component.bottomSheet;

import android.app.Application;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The bottom sheet's JS props: ratios must lie in (0, 1] and the drag mode in 0..2; a refused
 * value never reaches the view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RCTBottomSheetViewManagerTest {

    private RCTBottomSheetViewManager manager;
    private RCTBottomSheetView view;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        manager = new RCTBottomSheetViewManager();
        view = new RCTBottomSheetView(app);
    }

    @Test
    public void ratiosOutsideTheRangeAreRefused() {
        // 1.0 is the upper bound and is accepted, because the range is closed at 1.
        manager.setExpandedCloseHeightRatio(view, 1.0f);
        assertEquals(1.0f, view.getExpandedCloseHeightRatio(), 0f);
        // Sets a known value, so the check after the refused 1.2 proves the view kept it.
        manager.setExpandedCloseHeightRatio(view, 0.5f);
        try {
            manager.setExpandedCloseHeightRatio(view, 1.2f);
            fail("1.2 is above the range");
        } catch (JSApplicationIllegalArgumentException expected) {
            assertEquals(0.5f, view.getExpandedCloseHeightRatio(), 0f);
        }
        try {
            // 0 lies outside the range, which is open at its lower end.
            manager.setCloseHeightRatio(view, 0f);
            fail("0 is below the range");
        } catch (JSApplicationIllegalArgumentException expected) {
            // refused
        }
        try {
            // 3 is one past the last drag mode.
            manager.setDragMode(view, 3);
            fail("drag modes are 0, 1 and 2");
        } catch (JSApplicationIllegalArgumentException expected) {
            // refused
        }
    }
}
