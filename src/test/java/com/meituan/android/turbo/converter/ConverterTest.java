/*
 * Checks MapConverter on a Map<Integer, List<Long>> type. Reading JSON text from a stream turns
 * the string keys into Integer keys and the arrays into List<Long>. A parsed tree that is not an
 * object gives an empty map, and writing gives back the same JSON form. Asking for a SortedMap
 * fails with a JsonParseException that names that type.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The JSON converters the generated *_TurboTool readers call: maps read their keys with the key
 * type's converter, collections their elements with the element type's, both from a tree and from
 * a stream.
 */
public class ConverterTest {

    /**
     * The anonymous TypeToken subclass keeps the full generic type that erasure would drop, so the
     * converter can find the Integer key type and the List<Long> value type.
     */
    private static final Type INT_KEYED = new TypeToken<Map<Integer, List<Long>>>() { }.getType();

    @Test
    public void mapKeysAndListValuesAreConvertedFromAStream() throws Exception {
        // The keys "12" and "7" arrive as JSON strings and come out as Integer 12 and 7. The array
        // [1,2] becomes a list of longs, so get(1) is 2L and [] is an empty list.
        Map<Integer, List<Long>> map = MapConverter.INSTANCE.readValue(INT_KEYED,
                new JsonReader(new StringReader("{\"12\":[1,2],\"7\":[]}")));
        assertEquals(2, map.size());
        assertEquals(Long.valueOf(2L), map.get(12).get(1));
        assertTrue(map.get(7).isEmpty());
    }

    @Test
    public void aTreeThatIsNoObjectGivesAnEmptyMapAndWritingRoundTrips() throws Exception {
        // "[1]" parses to an array, not an object, so no entries are read and no exception is
        // thrown.
        Map<Integer, List<Long>> empty = MapConverter.INSTANCE.fromElement(INT_KEYED, JsonParser.parseString("[1]"));
        assertTrue(empty.isEmpty());

        StringWriter out = new StringWriter();
        // The Integer key 3 is written as the JSON string "3", the same form the reader accepts.
        MapConverter.INSTANCE.writeValue(Collections.singletonMap(3, Collections.singletonList(4L)), new JsonWriter(out));
        assertEquals("{\"3\":[4]}", out.toString());
    }

    @Test
    public void anInterfaceMapOtherThanMapCannotBeCreated() throws Exception {
        Type sorted = new TypeToken<SortedMap<String, String>>() { }.getType();
        try {
            MapConverter.INSTANCE.fromElement(sorted, JsonParser.parseString("{}"));
            // This is reached only if fromElement returned instead of throwing.
            fail();
        } catch (JsonParseException expected) {
            // The message has to name the requested interface, here SortedMap.
            assertTrue(expected.getMessage().contains("SortedMap"));
        }
    }
}
