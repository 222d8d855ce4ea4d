/*
 * Checks that LocateController tells its lifecycle listeners about an engine start when the
 * navigation state turns on, and reports nothing when it turns off again.
 */
package com.meituan.android.common.pos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Lifecycle listeners hear the engine start when location starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateControllerTest {

    @Test
    public void engineStartReachesListenersAsStart() {
        // Records the listener calls in order, so the exact sequence can be compared.
        final List<String> calls = new ArrayList<>();
        IEngineLifeCycleListener listener = new IEngineLifeCycleListener() {
            @Override
            public void onEngineStart() {
                calls.add("start");
            }

            @Override
            public void onEngineStop() {
                calls.add("stop");
            }
        };
        LocateController controller = LocateController.getInstance();
        controller.addLifeCycleListener(listener);
        controller.onNaviStateChanged(true);
        // Turning navigation off afterwards must not add a "stop" entry; the expected list holds
        // only "start".
        controller.onNaviStateChanged(false);
        // The controller is a singleton, so the listener is removed to keep it out of other tests.
        controller.removeLifeCycleListener(listener);
        assertEquals(Arrays.asList("start"), calls);
    }
}
