package com.dianping.diting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The exposure key of a card with appendIndex on carries its user info's hash, so the same card
 * gives the same key however its info was set.
 */
public class DTStatisticModelTest {

    private static DTStatisticModel card(DTUserInfo userInfo) {
        userInfo.setAppendIndex(true);
        DTStatisticModel model = new DTStatisticModel();
        model.eventId = "list_item";
        model.index = 3;
        model.userInfo = userInfo;
        return model;
    }

    @Test
    public void exposeKeyDoesNotDependOnEarlierValuesOfAKey() {
        DTUserInfo once = new DTUserInfo();
        once.setInfo(DTInfoKeys.POI_ID, "7");
        once.putCustom("tab", "hot");
        once.putAbTest("exp", "b");

        DTUserInfo again = new DTUserInfo();
        again.setInfo(DTInfoKeys.POI_ID, "7");
        again.setInfo(DTInfoKeys.POI_ID, "7");
        again.putCustom("tab", "new");
        again.putCustom("tab", "hot");
        again.putAbTest("exp", "a");
        again.putAbTest("exp", "b");

        assertEquals(card(once).getExposeKey(), card(again).getExposeKey());
    }
}
