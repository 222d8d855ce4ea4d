/*
 * Holds an immutable name-value pair in which the name must be non-null and the value may be null.
 * equals, hashCode and toString each handle a null value as its own case.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.io.Serializable;

public class BasicNameValuePair implements NameValuePair, Cloneable, Serializable {
    public static final int HASH_SEED = 17;
    public static final int HASH_MULTIPLIER = 37;

    private static final long serialVersionUID = -6437800749411518984L;

    private final String name;

    private final String value;

    public BasicNameValuePair(String name, String value) {
        super();
        // Rejecting null here lets equals, hashCode and toString call methods on name without
        // checking it first.
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof BasicNameValuePair) {
            BasicNameValuePair that = (BasicNameValuePair) object;
            // Names are compared with equals directly because neither can be null. Values go
            // through objectsEqual, so two null values count as equal.
            return this.name.equals(that.name) && objectsEqual(this.value, that.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash starts at 17 and each field is folded in as hash*37 + fieldHash, with null
        // counting as 0. For example, a name hash of 5 with a null value gives (17*37+5)*37 + 0 =
        // 634*37 = 23458.
        int hash = HASH_SEED;
        hash = appendHash(hash, name);
        hash = appendHash(hash, value);
        return hash;
    }

    /**
     * Returns &quot;<em>name</em>=<em>value</em>&quot; unless the value is {@code null}. In that case, the
     * <em>name</em> is returned.
     */
    @Override
    public String toString() {
        if (value == null) {
            return name;
        } else {
            // The capacity is exactly the length of name plus "=" plus value, so the builder never
            // needs to grow.
            final int capacity = name.length() + 1 + value.length();
            StringBuilder sb = new StringBuilder(capacity);
            sb.append(name).append("=").append(value);
            return sb.toString();
        }
    }

    private int combineHash(int hash, int newHashCode) {
        return (hash * HASH_MULTIPLIER) + newHashCode;
    }

    private int appendHash(int hash, Object object) {
        return combineHash(hash, object != null ? object.hashCode() : 0);
    }

    public boolean objectsEqual(Object object1, Object object2) {
        return object1 == null ? object2 == null : object1.equals(object2);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy whose final fields refer to the same immutable
        // Strings.
        return super.clone();
    }

}
