/*
 * Feeds zoom levels to DoorConfigInfo and BuildingConfigInfo through onZoomChanged and reads the
 * strategy field after each call. A recommended door is hidden at 14 and moves at 16 and 18. A
 * non-recommended door is hidden at 16 and moves at 18. A building is hidden at 16, moves at 18
 * and is always shown at 19.5. For the recommended door, isMovable separates 16 from 18 although
 * both report move.
 */
package com.meituan.sankuai.navisdk_ui.map.custom;

import android.app.Application;

import com.meituan.sankuai.navisdk_ui.map.custom.inner.DoorAnnotationTrafficStatus;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerDealStrategy;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Door and building markers of the navigation map: which zoom bands hide them, move them with
 * avoidance or always show them, and when a door shows its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkerZoomRulesTest {

    /**
     * One fixed position serves every marker; the tests vary only the type and the zoom.
     */
    private static final LatLng POS = new LatLng(39.9, 116.4);

    private DoorConfigInfo door(int type) {
        // Only the door type varies; every other argument is fixed, with the first
        // DoorAnnotationTrafficStatus constant.
        return new DoorConfigInfo(DoorAnnotationTrafficStatus.values()[0], type, null, "东门", POS, 0.5f, 1f);
    }

    @Test
    public void recommendedDoorIsHiddenThenMovedThenShownWithText() {
        DoorConfigInfo door = door(DoorConfigInfo.TYPE_RECOMMEND);
        door.onZoomChanged(14f);
        assertEquals(MarkerDealStrategy.hidden, door.strategy);

        door.onZoomChanged(16f);
        assertEquals(MarkerDealStrategy.move, door.strategy);
        // At 16 the door has no text, so a strategy of move lets it be moved.
        assertTrue("without text the marker may be moved", door.isMovable());

        door.onZoomChanged(18f);
        assertEquals(MarkerDealStrategy.move, door.strategy);
        // At 18 the strategy is still move, but the door now shows its text and isMovable turns
        // false.
        assertFalse("with text the marker stays fixed", door.isMovable());
    }

    @Test
    public void otherDoorShowsOnlyAtHighZoom() {
        DoorConfigInfo door = door(DoorConfigInfo.TYPE_NON_RECOMMEND);
        door.onZoomChanged(16f);
        // At 16 the non-recommended door is still hidden, while the recommended one is already
        // moving at that zoom.
        assertEquals(MarkerDealStrategy.hidden, door.strategy);
        door.onZoomChanged(18f);
        assertEquals(MarkerDealStrategy.move, door.strategy);
    }

    @Test
    public void buildingIsHiddenMovedOrAlwaysShown() {
        BuildingConfigInfo building = new BuildingConfigInfo("3号楼", POS);
        building.onZoomChanged(16f);
        assertEquals(MarkerDealStrategy.hidden, building.strategy);
        building.onZoomChanged(18f);
        assertEquals(MarkerDealStrategy.move, building.strategy);
        building.onZoomChanged(19.5f);
        // At 19.5 the building goes past move to alwaysShow, a band above the door cases checked
        // here.
        assertEquals(MarkerDealStrategy.alwaysShow, building.strategy);
    }
}
