/*
 * Builds a NaviLaneInfo holding a single NaviSingleLaneInfo and passes it to
 * NaviLaneHelper.populateLanes with a bare LinearLayout. The test expects a true result and one
 * child view. The application context is given to AppProxy and to Navigator's common data editor
 * before the call.
 */
package com.meituan.sankuai.navisdk_ui.guide.lane;

import android.app.Application;
import android.widget.LinearLayout;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.tbt.model.NaviLaneInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviSingleLaneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The lane bar of the guidance panel, filled from the engine's lane info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviLaneHelperTest {

    @Test
    public void laneWithUnknownBackgroundAndAnArrowIsShown() {
        AppProxy.setContext(RuntimeEnvironment.getApplication());
        // Navigator's common data editor also gets the application context, as well as AppProxy.
        Navigator.getInstance().getCommonDataEditor().setApplicationContext(RuntimeEnvironment.getApplication());
        LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
        NaviSingleLaneInfo lane = new NaviSingleLaneInfo(-1, 1, 0, true);
        NaviLaneInfo laneInfo = new NaviLaneInfo(1, 0, 0, new NaviSingleLaneInfo[]{lane});

        // A true result together with one child shows that the single lane produced exactly one
        // view in the container.
        assertTrue(NaviLaneHelper.populateLanes(container, laneInfo, false));
        assertEquals(1, container.getChildCount());
    }
}
