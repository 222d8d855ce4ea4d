package com.meituan.sankuai.navisdk_playback.base;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The exported task summary names the recorded route mode: codes 1, 2 and 3 are driving, walking
 * and riding; any other code is unknown.
 */
public class TaskInfoDataTest {

    @Test
    public void routeModeCodesBecomeNames() {
        assertEquals("Driving", TaskInfoData.convertNavRouteMode(1));
        assertEquals("Walking", TaskInfoData.convertNavRouteMode(2));
        assertEquals("Riding", TaskInfoData.convertNavRouteMode(3));
    }

    @Test
    public void otherCodesAreUnknown() {
        assertEquals("Unknown", TaskInfoData.convertNavRouteMode(0));
        assertEquals("Unknown", TaskInfoData.convertNavRouteMode(-1));
    }
}
