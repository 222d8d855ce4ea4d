/*
 * Checks that JsonUtils serialises an object holding a Bundle field to only its other fields, and
 * that parsing JSON with an extras object still fills name.
 */
package com.meituan.banma.base.common.utils;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilsTest {

    /**
     * The Bundle field is the one toJson leaves out, given the expected output.
     */
    static class Item {
        Bundle extras = new Bundle();
        String name = "tea";
    }

    @Test
    public void anObjectHoldingABundleRoundTripsItsOtherFields() throws Exception {
        assertEquals("{\"name\":\"tea\"}", JsonUtils.toJson(new Item()));
        // The extras object in the input does not stop parsing; name is still read as "milk".
        assertEquals("milk", JsonUtils.parseString("{\"extras\":{\"a\":1},\"name\":\"milk\"}", Item.class).name);
    }
}
