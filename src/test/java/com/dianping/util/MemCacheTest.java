package com.dianping.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A cache bounded by weight: a value too heavy to keep drops the one cached under its key, and
 * later puts still trim the least recently used entries.
 */
public class MemCacheTest {

    @Test(timeout = 10000)
    public void aTooHeavyValueDropsTheCachedOneAndTrimmingGoesOn() {
        MemCache<String, String> cache = new MemCache<String, String>(10, 0) {
            @Override
            protected int weigh(Object value) {
                return ((String) value).length();
            }
        };
        cache.put("a", "aaa");
        // heavier than half of 10: not kept, and the old value goes
        assertEquals("aaa", cache.put("a", "aaaaaaaa"));
        assertNull(cache.get("a"));

        cache.put("b", "bbbb");
        cache.put("c", "ccccc");
        cache.put("d", "d");
        // weight 10 reached: the least recently used entry is trimmed
        assertFalse(cache.containsKey("b"));
        assertTrue(cache.containsKey("c") && cache.containsKey("d"));
        assertEquals(6, cache.getWeight());
    }
}
