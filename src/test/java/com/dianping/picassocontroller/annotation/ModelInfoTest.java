/*
 * The helper archive turns a JSON value into the Unarchived form, and
 * PicassoModuleUtil.decodeObject fills a new Model from it by matching members to public fields.
 * Model has one field for each case the tests check: strings, an int, a boolean, a renamed field,
 * an ignored field, an int array, a nested string array, a child model and an array of models.
 */
package com.dianping.picassocontroller.annotation;

import android.app.Application;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picassocontroller.debug.ValueBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Models decoded from the JS side's tagged values (built here by the debugger's ValueBuilder) through
 * their fields: a field's name or its PCSField name picks the member, PCSIgnored fields and unknown
 * members are skipped, arrays of arrays and of models are read element by element, and a value of the
 * wrong type stops the decode with the members read before it kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelInfoTest {

    /**
     * A nested model with one field, used both as a single member and as array elements.
     */
    public static class Child {
        public String name;
    }

    public static class Model {
        public String title;
        public int count;
        public boolean on;
        /**
         * Filled from the member sub_title, not from subTitle.
         */
        @PCSField(name = "sub_title")
        public String subTitle;
        /**
         * Stays null even though the input carries a secret member.
         */
        @PCSIgnored
        public String secret;
        public int[] sizes;
        public String[][] rows;
        public Child child;
        public Child[] children;
    }

    private static Unarchived archive(Object value) {
        return new ValueBuilder(value).toValue().getUnarchived();
    }

    @Test
    public void membersFillTheirFields() throws Exception {
        // extra has no matching field and holds an object with an array inside, so skipping it
        // means passing over nested content while the other members still land.
        JSONObject json = new JSONObject().put("title", "card").put("count", 3).put("on", true)
                .put("sub_title", "renamed").put("secret", "kept out")
                .put("extra", new JSONObject().put("deep", new JSONArray().put(1)))
                .put("sizes", new JSONArray().put(10).put(20))
                .put("rows", new JSONArray().put(new JSONArray().put("a").put("b")).put(new JSONArray().put("c")))
                .put("child", new JSONObject().put("name", "one"))
                .put("children", new JSONArray().put(new JSONObject().put("name", "x")).put(new JSONObject().put("name", "y")));

        Model model = PicassoModuleUtil.decodeObject(archive(json), Model.class);

        assertEquals("card", model.title);
        assertEquals(3, model.count);
        assertTrue(model.on);
        assertEquals("renamed", model.subTitle);
        assertNull(model.secret);
        assertArrayEquals(new int[]{10, 20}, model.sizes);
        assertEquals(2, model.rows.length);
        assertArrayEquals(new String[]{"a", "b"}, model.rows[0]);
        assertArrayEquals(new String[]{"c"}, model.rows[1]);
        assertEquals("one", model.child.name);
        assertEquals(2, model.children.length);
        assertEquals("x", model.children[0].name);
        assertEquals("y", model.children[1].name);
    }

    @Test
    public void wrongTypesStopTheDecode() throws Exception {
        // child holds a string where a model is expected. Decoding stops there, so title before it
        // is set, while child and count keep their defaults of null and 0.
        JSONObject json = new JSONObject().put("title", "card").put("child", "not a model").put("count", 3);
        Model model = PicassoModuleUtil.decodeObject(archive(json), Model.class);
        assertEquals("card", model.title);
        assertNull(model.child);
        assertEquals(0, model.count);

        // A null archive gives a null model, not an empty one.
        assertNull(PicassoModuleUtil.decodeObject(archive(null), Model.class));
        try {
            // A top-level string is not an object, so decodeObject throws ArchiveException instead
            // of returning a model.
            PicassoModuleUtil.decodeObject(archive("text"), Model.class);
            fail("a string is no model");
        } catch (ArchiveException expected) {
        }
    }
}
