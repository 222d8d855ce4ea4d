/*
 * The helper commands builds the Value from a JSONArray, so each test writes its commands as JSON.
 * Each test wraps such a Value, a null, or raw bytes in CommandValue, then checks the
 * CommandInfoModel array that array returns for a given list of factories.
 */
package com.dianping.picasso.view.command;

import android.app.Application;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picassocontroller.debug.ValueBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * View commands as the JS side hands them over (tagged values, built here by the debugger's ValueBuilder):
 * each element decodes with its own command factory, a missing factory leaves its slot empty, a null value
 * gives no array, and a value cut short keeps the members read before the cut.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandValueTest {

    private static Value commands(JSONArray array) {
        return new ValueBuilder(array).toValue();
    }

    @Test
    public void eachCommandDecodesWithItsFactoryAndRepeatedReadsStartOver() throws Exception {
        // sdOffsetY is left out, so the decoded model keeps it null. sdOffsetX is the integer 2
        // here, yet it reads back as the float 2.
        JSONObject shadow = new JSONObject().put("shadowRadius", 4.5).put("shadowOpacity", 0.25)
                .put("sdOffsetX", 2).put("shadowColor", "#FF0000");
        // The second element has only a viewId, and the null factory at index 1 turns it into a
        // null slot.
        JSONArray array = new JSONArray()
                .put(new JSONObject().put("viewId", "card").put("extra", new JSONArray().put(1).put("x"))
                        .put("commandSet", shadow).put("tag", "main"))
                .put(new JSONObject().put("viewId", "skipped"));
        CommandValue value = new CommandValue(commands(array));
        DecodingFactory[] factories = {ShadowModel.PICASSO_DECODER, null};

        // Both rounds run on the same CommandValue, so the second array call must decode from the
        // start again, not from where the first call stopped.
        for (int round = 0; round < 2; round++) {
            CommandInfoModel[] infos = value.array(factories);
            assertEquals(2, infos.length);
            assertEquals("card", infos[0].viewId);
            assertEquals("main", infos[0].tag);
            ShadowModel model = (ShadowModel) infos[0].commandSet;
            assertEquals(4.5f, model.shadowRadius, 0f);
            assertEquals(0.25f, model.shadowOpacity, 0f);
            assertEquals(2f, model.sdOffsetX, 0f);
            assertNull(model.sdOffsetY);
            assertEquals("#FF0000", model.shadowColor);
            assertNull(infos[1]);
        }
    }

    @Test
    public void nullOrEmptyValueGivesNoArray() throws Exception {
        DecodingFactory[] factories = {ShadowModel.PICASSO_DECODER};
        assertNull(new CommandValue(null).array(factories));
        // An empty byte array and a ValueBuilder over null both give null, just as a null Value
        // does.
        assertNull(new CommandValue(new Value(new byte[0])).array(factories));
        assertNull(new CommandValue(new ValueBuilder(null).toValue()).array(factories));
    }

    @Test
    public void aValueCutShortKeepsWhatWasRead() throws Exception {
        JSONArray array = new JSONArray().put(new JSONObject().put("viewId", "card")
                .put("commandSet", new JSONObject().put("shadowRadius", 3).put("shadowColor", "#00FF00")));
        // rawData is the encoded byte form. Dropping its last 12 bytes cuts the value short, and
        // the assertions below expect the cut to fall after shadowRadius and before shadowColor is
        // complete.
        byte[] whole = commands(array).getUnarchived().rawData();
        byte[] cut = Arrays.copyOf(whole, whole.length - 12);

        CommandInfoModel[] infos = new CommandValue(new Value(cut))
                .array(new DecodingFactory[]{ShadowModel.PICASSO_DECODER});
        assertEquals("card", infos[0].viewId);
        ShadowModel model = (ShadowModel) infos[0].commandSet;
        assertEquals(3f, model.shadowRadius, 0f);
        assertNull(model.shadowColor);
    }
}
