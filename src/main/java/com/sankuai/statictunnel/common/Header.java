package com.sankuai.statictunnel.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header property
 */
public class Header {

    /**
     * Store header information
     */
    private Map<String, List<String>> headers = new HashMap<>();

    /**
     * Provide interface for obtaining internal headers mapping
     *
     * @see Traveler
     */
    public interface Traveler {
        void visit(String key, String value);
    }


    /**
     * Adds all given headers; an existing entry with the same key is replaced
     *
     * @param headers header information
     */
    public void putAll(Map<String, List<String>> headers) {
        // Null or empty input is ignored. Otherwise whole lists replace existing lists for the
        // same keys.
        if (headers != null && headers.size() > 0) {
            this.headers.putAll(headers);
        }
    }


    /**
     * Adding header information
     *
     * @param key   key
     * @param value value
     */
    public void add(String key, String value) {
        // Appends to any existing list, which may be a list the caller handed to putAll or addAll.
        List<String> values = headers.get(key);
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(value);
        headers.put(key, values);
    }


    /**
     * add all
     *
     * @param key   key
     * @param value value
     */
    public void addAll(String key, List<String> value) {
        // When the key is new, the caller's list itself is stored, so later adds on this key
        // change the caller's list.
        List<String> values = headers.get(key);
        if (values == null) {
            headers.put(key, value);
            return;
        }
        values.addAll(value);
        headers.put(key, values);
    }


    /**
     * Accessor, the caller obtains all the headers through the interface methods
     *
     * @param traveler accessor
     */
    public void travel(Traveler traveler) {
        // Iteration order follows the HashMap and is unspecified. Null lists are skipped.
        for (String key : headers.keySet()) {
            List<String> values = headers.get(key);
            if (values == null) {
                continue;
            }
            for (String value : values) {
                traveler.visit(key, value);
            }
        }
    }

    @Override
    public String toString() {
        // Example: key a with values 1 and 2 gives "a:1 / a:2 / ".
        final StringBuilder builder = new StringBuilder();
        travel(new Traveler() {
            @Override
            public void visit(String key, String value) {
                builder.append(key).append(":").append(value).append(" / ");
            }
        });
        return builder.toString();
    }


    /**
     * Obtain specified header information
     *
     * @param key key
     * @return value
     */
    public List<String> get(String key) {
        return headers.get(key);
    }

}
